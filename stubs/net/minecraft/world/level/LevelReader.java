package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Stand-in for Minecraft's LevelReader: reads blocks, heights and light.
 */
public interface LevelReader extends BlockGetter {

    DimensionType dimensionType();

    int getHeight(Heightmap.Types type, int x, int z);

    int getBrightness(LightLayer layer, BlockPos pos);

    default int getMinY() {
        return dimensionType().minY();
    }

    default int getHeight() {
        return dimensionType().height();
    }

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }
}
