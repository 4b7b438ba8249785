/*
 * A portal block that fills the opening of a gate frame and records the gate's plane as the X or Z
 * axis. When a neighbour in that plane changes, it re-checks the frame through
 * ArcanePortalShape.find and turns to air if nothing is found. Entities touching it are marked as
 * inside this portal. The game then asks it for a transition time, taken from ArcaneConfig, and
 * for a destination, taken from PortalTravel.
 */
package com.pridatra.arcane.block;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.portal.ArcanePortalShape;
import com.pridatra.arcane.portal.PortalTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.portal.TeleportTransition;

import org.jspecify.annotations.Nullable;

/**
 * The lit opening of a library gate. An entity standing in it for the configured delay travels
 * through {@link PortalTravel#destination}; the block goes when its frame is no longer complete.
 */
public class LibraryPortalBlock extends Block implements Portal {

    /**
     * Only X or Z, the horizontal axis the gate's opening spans.
     */
    public static final EnumProperty<Direction.Axis> HORIZONTAL_AXIS = BlockStateProperties.HORIZONTAL_AXIS;

    public LibraryPortalBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(HORIZONTAL_AXIS, Direction.Axis.X));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(HORIZONTAL_AXIS);
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        Direction.Axis axis = state.getValue(HORIZONTAL_AXIS);
        // Only neighbours in the gate's own plane belong to its frame.
        boolean inPlane = direction.getAxis() == axis || direction.getAxis() == Direction.Axis.Y;
        // Example: a gate on axis X re-checks when its east, west, upper or lower neighbour
        // changes, and keeps its state when the change comes from the north or south. An empty
        // find result replaces the block with air.
        return inPlane && ArcanePortalShape.find(level, pos, axis).isEmpty() ? Blocks.AIR.defaultBlockState() : state;
    }

    @Override
    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Entities that cannot use a portal at this moment are skipped, so they are never marked
        // as inside it.
        if (entity.canUsePortal(false)) {
            entity.setAsInsidePortal(this, pos);
        }
    }

    @Override
    public int getPortalTransitionTime(ServerLevel level, Entity entity) {
        // The ticks an entity must stay inside before travelling come from ArcaneConfig, not from
        // a fixed number in this class.
        return ArcaneConfig.portalDelay();
    }

    @Override
    public @Nullable TeleportTransition getPortalDestination(ServerLevel level, Entity entity, BlockPos pos) {
        // The result may be null, as the annotation allows.
        return PortalTravel.destination(level, entity, pos);
    }
}
