package net.minecraft.world.level.levelgen;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Stand-in for Minecraft's FlatLevelSource: the stand-in's overworld, a superflat of bedrock,
 * two layers of dirt and grass (top at y -61).
 */
public class FlatLevelSource extends ChunkGenerator {

    /**
     * Encoding writes nothing and decoding always throws, unlike Minecraft's codec, which
     * round-trips the flat settings.
     */
    public static final MapCodec<FlatLevelSource> CODEC = new MapCodec<>() {
        @Override public void encode(FlatLevelSource value, JsonObject out) { }
        @Override public FlatLevelSource decode(JsonObject in) { throw new UnsupportedOperationException(); }
    };

    public FlatLevelSource(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    public MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public void fillFromNoise(WorldGenLevel level, ChunkAccess chunk) {
        int minY = chunk.getMinY();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                int wx = chunk.getPos().getMinBlockX() + x, wz = chunk.getPos().getMinBlockZ() + z;
                chunk.setBlockState(new BlockPos(wx, minY, wz), Blocks.BEDROCK.defaultBlockState());
                chunk.setBlockState(new BlockPos(wx, minY + 1, wz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(wx, minY + 2, wz), Blocks.DIRT.defaultBlockState());
                chunk.setBlockState(new BlockPos(wx, minY + 3, wz), Blocks.GRASS_BLOCK.defaultBlockState());
            }
        }
    }
}
