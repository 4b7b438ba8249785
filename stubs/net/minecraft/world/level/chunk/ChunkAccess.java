package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's ChunkAccess: the blocks and block entities of one chunk column.
 */
public class ChunkAccess {

    private final ChunkPos pos;
    private final int minY;
    private final int height;
    private final BlockState[] states;
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();

    public ChunkAccess(ChunkPos pos, int minY, int height) {
        this.pos = pos;
        this.minY = minY;
        this.height = height;
        this.states = new BlockState[16 * 16 * height];
    }

    public ChunkPos getPos() { return pos; }
    public int getMinY() { return minY; }
    public int getHeight() { return height; }

    private int index(BlockPos p) {
        int y = p.getY() - minY;
        if (y < 0 || y >= height) return -1;
        return (y * 16 + (p.getZ() & 15)) * 16 + (p.getX() & 15);
    }

    public BlockState getBlockState(BlockPos p) {
        int i = index(p);
        BlockState s = i < 0 ? null : states[i];
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    /** Returns the previous state, or null when the position is outside the chunk's height. */
    public BlockState setBlockState(BlockPos p, BlockState state) {
        int i = index(p);
        if (i < 0) return null;
        BlockState old = getBlockState(p);
        states[i] = state;
        return old;
    }

    public BlockEntity getBlockEntity(BlockPos p) {
        return blockEntities.get(p);
    }

    public void setBlockEntity(BlockEntity entity) {
        blockEntities.put(entity.getBlockPos(), entity);
    }

    public void removeBlockEntity(BlockPos p) {
        BlockEntity removed = blockEntities.remove(p);
        if (removed != null) removed.setRemoved();
    }
}
