package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's SpawnPlacementTypes: on solid ground with room above, or anywhere.
 */
public final class SpawnPlacementTypes {

    private SpawnPlacementTypes() {}

    public static final SpawnPlacementType NO_RESTRICTIONS = (level, pos, type) -> true;

    /**
     * Solidity only, while the game also checks the world border, fluids and the block's own spawn
     * rule.
     */
    public static final SpawnPlacementType ON_GROUND = (level, pos, type) ->
            level.getBlockState(pos.below()).isSolid() && !level.getBlockState(pos).isSolid() && !level.getBlockState(pos.above()).isSolid();
}
