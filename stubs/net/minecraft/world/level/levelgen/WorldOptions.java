package net.minecraft.world.level.levelgen;

/**
 * Stand-in for Minecraft's WorldOptions: a new world's seed and structure settings.
 */
public record WorldOptions(long seed, boolean generateStructures, boolean generateBonusChest) {
}
