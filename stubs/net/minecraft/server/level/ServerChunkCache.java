package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Stand-in for Minecraft's ServerChunkCache: only the level's generator.
 */
public class ServerChunkCache {

    private final ChunkGenerator generator;

    public ServerChunkCache(ChunkGenerator generator) {
        this.generator = generator;
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
