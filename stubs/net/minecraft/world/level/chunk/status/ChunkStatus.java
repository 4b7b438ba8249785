package net.minecraft.world.level.chunk.status;

/**
 * Stand-in for Minecraft's ChunkStatus: the stand-in makes chunks whole at once.
 */
public enum ChunkStatus {
    EMPTY, FULL
}
