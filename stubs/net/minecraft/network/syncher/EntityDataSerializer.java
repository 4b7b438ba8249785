package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataSerializer: the type of a synced entity field.
 */
public record EntityDataSerializer<T>(Class<T> type) {
}
