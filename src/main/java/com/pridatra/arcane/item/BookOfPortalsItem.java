/*
 * Handles using the portal book on a block. Only frame blocks are considered, and the code
 * searches six start positions, each on the X axis and then the Z axis, for a valid portal shape.
 * The first match is lit on the server, along with a sound, one point of wear and the portal_lit
 * trigger, and both sides return SUCCESS. If nothing matches, the server player gets an
 * invalid-portal message and the result is FAIL.
 */
package com.pridatra.arcane.item;

import com.pridatra.arcane.portal.ArcanePortalShape;
import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.registry.ModTriggers;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Lights a portal in a frame it is used on. The book takes one point of damage for each portal it
 * lights; a frame with no valid shape is refused with a message.
 */
public class BookOfPortalsItem extends Item {
    public BookOfPortalsItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos clicked = context.getClickedPos();
        BlockState state = level.getBlockState(clicked);
        // Non-frame blocks return PASS so other use handling may still run.
        if (!ArcanePortalShape.isFrame(state)) {
            return InteractionResult.PASS;
        }
        // Try the space beside the clicked face first, then the blocks around the clicked one.
        BlockPos[] candidates = new BlockPos[] {
                clicked.relative(context.getClickedFace()),
                clicked.above(), clicked.east(), clicked.west(), clicked.north(), clicked.south()
        };
        // Up to twelve lookups are made, six starts times two axes. The first non-empty shape ends
        // the search, so this order decides which portal lights when more than one would fit.
        for (BlockPos start : candidates) {
            for (Direction.Axis axis : new Direction.Axis[] {Direction.Axis.X, Direction.Axis.Z}) {
                Optional<ArcanePortalShape> shape = ArcanePortalShape.find(level, start, axis);
                if (shape.isEmpty()) {
                    continue;
                }
                // The client returns SUCCESS without lighting anything, leaving the world change
                // and the wear to the server.
                if (!level.isClientSide()) {
                    shape.get().light(level);
                    level.playSound(null, start, ModSounds.PORTAL_TRAVEL.get(),
                            SoundSource.BLOCKS, 1.0f, 1.0f);
                    if (context.getPlayer() instanceof ServerPlayer sp) {
                        // The break callback is empty, so nothing extra happens when the book
                        // breaks.
                        context.getItemInHand().hurtAndBreak(1, sp.level(), sp,
                                item -> {});
                        ModTriggers.ARCANE.get().trigger(sp, "portal_lit");
                    }
                }
                return InteractionResult.SUCCESS;
            }
        }
        // Reached only when all twelve lookups came back empty.
        if (!level.isClientSide() && context.getPlayer() instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable("message.arcane.portal.invalid"));
        }
        return InteractionResult.FAIL;
    }
}
