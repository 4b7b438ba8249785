/*
 * Brushes a suspicious bookshelf once and lets the shared server run 100 ticks, then checks three
 * results: the shelf has become a library bookshelf, exactly one item from the shelf's loot list
 * lies on top of it, and the finder got the action-bar message with the expected translation key.
 */
package com.pridatra.arcane.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class SuspiciousBookshelfTest {

    @Test
    void brushingToTheEndGivesTheShelfLootAndTellsTheFinder() {
        ServerPlayer player = TestGame.player();
        ServerLevel level = player.level();
        // A spot far from the other tests' positions, so blocks and dropped items from other tests
        // cannot land in the boxes checked here.
        BlockPos shelf = new BlockPos(6300, -60, 6000);
        level.setBlockAndUpdate(shelf, ModBlocks.SUSPICIOUS_BOOKSHELF.get().defaultBlockState());
        // The player stands one block east of the shelf, within reach, at block centre.
        player.teleportTo(6301.5, -60, 6000.5);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BRUSH));
        // A single use with the brush; the test relies on 100 server ticks after it being enough
        // for brushing to reach the end.
        player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(shelf), Direction.UP, shelf, false));
        TestGame.tick(100);
        assertTrue(level.getBlockState(shelf).is(ModBlocks.LIBRARY_BOOKSHELF.get()));
        // Only items inside the one-block box above the shelf are counted, so the drop must land
        // there.
        List<ItemEntity> found = level.getEntitiesOfClass(ItemEntity.class, new AABB(shelf.above()));
        assertEquals(1, found.size());
        List<Item> loot = List.of(ModItems.TOME_GLIMPSED.get(), ModItems.TOME_STUDIED.get(), ModItems.LUMEN_DUST.get(),
                ModItems.INK_VIAL.get());
        assertTrue(loot.contains(found.get(0).getItem().getItem()), found.get(0).getItem().toString());
        // The first action-bar packet sent to this player is taken; with none, orElseThrow fails
        // the test, and a non-translatable text fails the cast.
        TranslatableContents message = (TranslatableContents) player.connection.sent().stream()
                .filter(p -> p instanceof ClientboundSetActionBarTextPacket).map(p -> ((ClientboundSetActionBarTextPacket) p).text())
                .findFirst().orElseThrow().getContents();
        assertEquals("message.arcane.shelf.found", message.getKey());
    }
}
