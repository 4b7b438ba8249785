package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockEntity: extra state kept at one block position.
 */
public abstract class BlockEntity {

    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private boolean removed;

    protected BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public Level getLevel() { return level; }
    public boolean hasLevel() { return level != null; }
    public boolean isRemoved() { return removed; }

    public void setLevel(Level level) {
        this.level = level;
    }

    public void setBlockState(BlockState state) {
        this.blockState = state;
    }

    public void setRemoved() {
        removed = true;
    }

    /**
     * The body is empty in this stub, while in Minecraft it marks the chunk for saving and updates
     * comparator output around the block.
     */
    public void setChanged() {
    }
}
