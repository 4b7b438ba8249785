package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;

/**
 * Stand-in for Minecraft's SpawnPlacementType: where a natural spawn may stand.
 */
public interface SpawnPlacementType {

    boolean isSpawnPositionOk(LevelReader level, BlockPos pos, EntityType<?> type);
}
