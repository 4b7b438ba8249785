package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Stand-in for Minecraft's ServerChunkCache: only the level's generator.
 */
public class ServerChunkCache {

    private final ChunkGenerator generator;
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level, ChunkGenerator generator) {
        this.level = level;
        this.generator = generator;
    }

    /** Chunks are made whole at once, whatever status is asked for. */
    public net.minecraft.world.level.chunk.ChunkAccess getChunk(int x, int z, net.minecraft.world.level.chunk.status.ChunkStatus status,
                                                                boolean create) {
        // create is ignored; the game gives null here for unloaded chunks when it is false.
        return level.getChunk(x, z);
    }

    public ChunkGenerator getGenerator() {
        return generator;
    }
}
