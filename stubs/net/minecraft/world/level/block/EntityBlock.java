package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's EntityBlock: a block whose positions hold a block entity.
 */
public interface EntityBlock {

    /**
     * Minecraft's interface also has default ticker and game-event listener methods, which this
     * stub lacks.
     */
    @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state);
}
