package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataAccessor: the key of one synced entity field.
 */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
