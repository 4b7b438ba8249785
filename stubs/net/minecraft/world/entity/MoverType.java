package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's MoverType: what moves an entity.
 */
public enum MoverType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}
