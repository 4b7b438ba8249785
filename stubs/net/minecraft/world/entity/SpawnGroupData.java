package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's SpawnGroupData: data shared by a group spawned together.
 */
public interface SpawnGroupData {
}
