package net.fabricmc.api;

/**
 * Stand-in for Fabric's ClientModInitializer: a mod's "client" entry point, called by the start
 * in client mode.
 */
public interface ClientModInitializer {

    void onInitializeClient();
}
