package com.pridatra.arcane.event;

import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModParticles;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/**
 * When an item entity spawns next to a fully dusted suspicious bookshelf whose block entity no longer holds an
 * item, the nearby finder is told what turned up, with sounds and particles at the shelf.
 */
public final class ShelfFeedback {

    private ShelfFeedback() {}

    public static void onSpawn(Entity entity, Level world) {
        if (!(entity instanceof ItemEntity item) || !(world instanceof ServerLevel level)) return;
        BlockPos at = item.blockPosition();
        // All six neighbours are checked, and the first matching shelf wins, so an item triggers
        // at most one reveal.
        for (Direction d : Direction.values()) {
            BlockPos shelf = at.relative(d);
            BlockState state = level.getBlockState(shelf);
            if (!state.is(ModBlocks.SUSPICIOUS_BOOKSHELF.get())) continue;
            if (state.getValue(BlockStateProperties.DUSTED) < 3) continue; // not fully dusted
            // An emptied block entity shows that the shelf has already given up its item.
            if (!(level.getBlockEntity(shelf) instanceof BrushableBlockEntity be) || !be.getItem().isEmpty()) continue;
            // The opposite direction is the shelf face toward the item; it places the particles.
            reveal(level, shelf, d.getOpposite(), item);
            return;
        }
    }

    private static void reveal(ServerLevel level, BlockPos shelf, Direction face, ItemEntity item) {
        // The message goes to one player within 8 blocks; the sounds reach everyone in range.
        ServerPlayer finder = null;
        // 64 is 8 blocks squared, because the distances compared are squared.
        double best = 64.0;
        for (ServerPlayer p : level.players()) {
            double d = p.distanceToSqr(shelf.getX() + 0.5, shelf.getY() + 0.5, shelf.getZ() + 0.5);
            boolean brushing = p.isUsingItem() && p.getUseItem().is(Items.BRUSH);
            if (d < best || (brushing && d < 64.0)) { // a player using a brush takes precedence
                // A best of -1 means no later non-brushing player can take over, however close.
                // Among several brushing players in range, the last one listed wins.
                best = brushing ? -1 : d;
                finder = p;
            }
        }
        if (finder != null) {
            finder.sendOverlayMessage(Component
                    .translatable("message.arcane.shelf.found", item.getItem().getHoverName())
                    .withStyle(ChatFormatting.LIGHT_PURPLE));
        }
        level.playSound(null, shelf, SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.BLOCKS, 1f, 1.2f);
        level.playSound(null, shelf, SoundEvents.BOOK_PAGE_TURN, SoundSource.BLOCKS, 1f, 1f);
        // Particles start 0.7 blocks from the shelf centre on the item's side, just outside that
        // face.
        level.sendParticles(ModParticles.PORTAL_GLYPH.get(),
                shelf.getX() + 0.5 + face.getStepX() * 0.7, shelf.getY() + 0.6, shelf.getZ() + 0.5 + face.getStepZ() * 0.7,
                24, 0.3, 0.3, 0.3, 0.4);
    }
}
