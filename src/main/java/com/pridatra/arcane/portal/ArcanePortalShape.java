package com.pridatra.arcane.portal;

import com.pridatra.arcane.registry.ModBlocks;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * The library gate: a doorway framed by inscribed or chiseled inscribed bricks, lit by filling the
 * opening with portal blocks. The opening is 2-21 wide and 3-21 tall.
 */
public record ArcanePortalShape(BlockPos bottomLeft, Direction.Axis axis, int width, int height) {

    /**
     * These bounds cover the opening only, not the frame around it.
     */
    public static final int MIN_W = 2;
    public static final int MAX_W = 21;
    public static final int MIN_H = 3;
    public static final int MAX_H = 21;

    public static boolean isFrame(BlockState state) {
        return state.is(ModBlocks.INSCRIBED_BRICKS.get()) || state.is(ModBlocks.CHISELED_INSCRIBED_BRICKS.get());
    }

    private static boolean isEmpty(BlockState state) {
        // Portal blocks count as empty so an already lit gate can be found again.
        return state.isAir() || state.is(ModBlocks.LIBRARY_PORTAL.get());
    }

    // The direction from a door block toward the frame's "right edge".
    private static Direction positive(Direction.Axis axis) {
        // An X-axis gate runs east-west, a Z-axis gate north-south.
        return axis == Direction.Axis.X ? Direction.EAST : Direction.SOUTH;
    }

    /**
     * Resolves the frame around {@code start} (an empty or portal block) on {@code axis}, if it is
     * complete and legal.
     */
    public static Optional<ArcanePortalShape> find(BlockGetter level, BlockPos start, Direction.Axis axis) {
        Direction pos = positive(axis);
        Direction neg = pos.getOpposite();
        if (!isEmpty(level.getBlockState(start))) {
            return Optional.empty();
        }
        // Down to the sill.
        BlockPos p = start;
        // Walks down at most MAX_H steps and ends on the lowest empty block, which must sit on the
        // sill.
        for (int i = 0; isEmpty(level.getBlockState(p.below())) && i++ < MAX_H; ) {
            p = p.below();
        }
        if (!isFrame(level.getBlockState(p.below()))) {
            return Optional.empty();
        }
        BlockPos left = p;
        // Moves toward the negative side while the opening continues over frame, at most MAX_W
        // steps.
        for (int i = 0; isEmpty(level.getBlockState(left.relative(neg))) && isFrame(level.getBlockState(left.relative(neg).below())) && i++ < MAX_W; ) {
            left = left.relative(neg);
        }
        // The block past the left end must be the left post.
        if (!isFrame(level.getBlockState(left.relative(neg)))) {
            return Optional.empty();
        }
        int width = 0;
        BlockPos right = left;
        // Counting stops at MAX_W + 1, so an overlong row is rejected below rather than scanned
        // further.
        while (isEmpty(level.getBlockState(right)) && isFrame(level.getBlockState(right.below())) && width <= MAX_W) {
            width++;
            right = right.relative(pos);
        }
        // right is the first block past the opening and must be the right post.
        if (width < MIN_W || width > MAX_W || !isFrame(level.getBlockState(right))) {
            return Optional.empty();
        }
        // Row 0 is the bottom row of the opening, so it can never be the lintel.
        for (int h = 0; h <= MAX_H; h++) {
            BlockPos row = left.above(h);
            if (allFrame(level, row, pos, width)) {
                // A full frame row is the lintel; h is the height of the opening below it.
                return h >= MIN_H ? Optional.of(new ArcanePortalShape(left, axis, width, h)) : Optional.empty();
            }
            for (int i = 0; i < width; i++) {
                // Any solid block inside the opening rejects the frame.
                if (!isEmpty(level.getBlockState(row.relative(pos, i)))) {
                    return Optional.empty();
                }
            }
            // Every row of the opening needs a post on both sides.
            if (!isFrame(level.getBlockState(row.relative(neg))) || !isFrame(level.getBlockState(row.relative(pos, width)))) {
                return Optional.empty();
            }
        }
        return Optional.empty(); // too tall
    }

    private static boolean allFrame(BlockGetter level, BlockPos row, Direction pos, int width) {
        for (int i = 0; i < width; i++) {
            if (!isFrame(level.getBlockState(row.relative(pos, i)))) {
                return false;
            }
        }
        return true;
    }

    /** Fills the opening with portal blocks. */
    public void light(LevelAccessor level) {
        Direction pos = positive(axis);
        BlockState portal = ModBlocks.LIBRARY_PORTAL.get().defaultBlockState()
                .setValue(BlockStateProperties.HORIZONTAL_AXIS, axis);
        for (int w = 0; w < width; w++) {
            for (int h = 0; h < height; h++) {
                // The flags send the change to clients but, lacking UPDATE_NEIGHBORS and with
                // UPDATE_KNOWN_SHAPE, trigger no neighbour or shape updates.
                level.setBlock(bottomLeft.relative(pos, w).above(h), portal, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            }
        }
    }

    /** Re-validates the shape: true when the frame is still complete with the same size. */
    public boolean isComplete(BlockGetter level) {
        // Searches from bottomLeft, so that block must still be empty or portal, and the size must
        // match exactly.
        return find(level, bottomLeft, axis).map(s -> s.width == width && s.height == height).orElse(false);
    }
}
