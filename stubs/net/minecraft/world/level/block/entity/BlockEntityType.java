package net.minecraft.world.level.block.entity;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockEntityType: makes a block entity, for the blocks it is valid for.
 */
public class BlockEntityType<T extends BlockEntity> implements FabricBlockEntityType {

    private final Factory<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(Factory<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = new HashSet<>(validBlocks);
    }

    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    @Override
    public void addValidBlock(Block block) {
        validBlocks.add(block);
    }

    public interface Factory<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
