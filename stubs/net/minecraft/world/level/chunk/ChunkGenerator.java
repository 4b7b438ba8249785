package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;

/**
 * Stand-in for Minecraft's ChunkGenerator: fills a new chunk's blocks, then decorates it with
 * what needs the level (block entities, creatures). Called once per chunk, in that order.
 */
public abstract class ChunkGenerator {

    protected final BiomeSource biomeSource;

    protected ChunkGenerator(BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    public abstract MapCodec<? extends ChunkGenerator> codec();

    public abstract void fillFromNoise(WorldGenLevel level, ChunkAccess chunk);

    /** The nearest of the structures; null, as the stand-in places no structures. */
    public com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>>
            findNearestMapStructure(net.minecraft.server.level.ServerLevel level,
            net.minecraft.core.HolderSet<net.minecraft.world.level.levelgen.structure.Structure> structures, net.minecraft.core.BlockPos pos,
            int searchRadius, boolean skipKnown) {
        return null;
    }

    /**
     * Empty body, so nothing is decorated here, unlike Minecraft, where this step places the
     * biome's features in the chunk.
     */
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk) {
    }
}
