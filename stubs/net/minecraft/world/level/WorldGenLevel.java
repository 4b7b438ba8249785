package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's WorldGenLevel: what a chunk generator writes to.
 */
public interface WorldGenLevel extends ServerLevelAccessor {

    long getSeed();
}
