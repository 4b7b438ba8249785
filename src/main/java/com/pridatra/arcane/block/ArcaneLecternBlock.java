/*
 * A horizontal-facing block that opens the lectern menu from the server when used with an empty
 * hand. When it is placed, the front turns toward the player. That direction is stored in FACING,
 * which the state definition registers so that both the default and the placed states can carry
 * it. getMenuProvider ties every new menu to this block's level and position through
 * ContainerLevelAccess.
 */
package com.pridatra.arcane.block;

import com.pridatra.arcane.lectern.ArcaneLecternMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Arcane Lectern: faces the player who placed it, and opens the lectern menu when used.
 */
public class ArcaneLecternBlock extends Block {

    /**
     * Reuses the vanilla horizontal facing property, so only the four horizontal directions are
     * valid values.
     */
    public static final EnumProperty<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    private static final Component TITLE = Component.translatable("container.arcane.arcane_lectern");

    public ArcaneLecternBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The state definition is built during super(), so FACING already exists here. NORTH is
        // only the value before getStateForPlacement chooses one.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The player's look direction is reversed, so a player looking north places a block facing
        // south, toward them.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu. The client still returns SUCCESS, so both sides treat
        // the use as handled.
        if (!level.isClientSide()) {
            player.openMenu(state.getMenuProvider(level, pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // Each call builds a new provider whose factory carries this level and position into the
        // menu.
        return new SimpleMenuProvider((id, inventory, player) ->
                new ArcaneLecternMenu(id, inventory, ContainerLevelAccess.create(level, pos)), TITLE);
    }
}
