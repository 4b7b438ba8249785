/*
 * A plain block whose only behaviour is opening the deconstruction menu. On the server, a use asks
 * the state for its menu provider, which builds a DeconstructionMenu tied to this block's level
 * and position under a translatable title.
 */
package com.pridatra.arcane.block;

import com.pridatra.arcane.lectern.DeconstructionMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Deconstruction table: opens the deconstruction menu when used.
 */
public class DeconstructionTableBlock extends Block {

    private static final Component TITLE = Component.translatable("container.arcane.deconstruction_table");

    public DeconstructionTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only the server opens the menu. The client also returns SUCCESS, so both sides agree the
        // use was handled.
        if (!level.isClientSide()) {
            player.openMenu(state.getMenuProvider(level, pos));
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        // A new provider per call; ContainerLevelAccess carries this level and position into the
        // menu it builds.
        return new SimpleMenuProvider((id, inventory, player) ->
                new DeconstructionMenu(id, inventory, ContainerLevelAccess.create(level, pos)), TITLE);
    }
}
