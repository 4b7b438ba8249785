package net.minecraft.network.protocol;

/**
 * Stand-in for Minecraft's Packet: something the server sends a client.
 */
public interface Packet<T> {
}
