package net.fabricmc.api;

/**
 * Stand-in for Fabric's ModInitializer: a mod's "main" entry point, called by the start.
 */
public interface ModInitializer {

    void onInitialize();
}
