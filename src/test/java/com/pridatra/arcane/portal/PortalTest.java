/*
 * Drives the portal through a live test server: bricks are placed, the book is used as a player
 * would use it, and ticks are run so travel happens. A helper builds frames at widely spaced x
 * columns so the tests never share blocks. The tests cover lighting and its refusal, the height
 * limit of an opening, the round trip between a frame and a gate hall in the library dimension,
 * and the exit for a player with no stored return point, which builds a frame at the respawn
 * position.
 */
package com.pridatra.arcane.portal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.advancement.ArcaneTrigger;
import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModTriggers;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.predicates.MinMaxBounds;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class PortalTest {

    /** Builds a frame of inscribed bricks on the X axis around a w x h opening whose bottom left is {@code bl}. */
    private static void frame(ServerLevel level, BlockPos bl, int w, int h) {
        // Only the ring around the opening is placed, corners included: w = 2, h = 3 gives 4 x 5 =
        // 20 positions minus the 6 inside, so 14 bricks.
        for (int dx = -1; dx <= w; dx++) {
            for (int dy = -1; dy <= h; dy++) {
                if (dx == -1 || dx == w || dy == -1 || dy == h) {
                    level.setBlockAndUpdate(bl.offset(dx, dy, 0), ModBlocks.INSCRIBED_BRICKS.get().defaultBlockState());
                }
            }
        }
    }

    private static InteractionResult useBook(ServerPlayer player, BlockPos on) {
        ItemStack book = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Goes through the server game mode so the item's use-on-block handling runs as for a real
        // click on the block's top face.
        return player.gameMode.useItemOn(player, player.level(), book, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(on), Direction.UP, on, false));
    }

    private static boolean portal(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).is(ModBlocks.LIBRARY_PORTAL.get());
    }

    @Test
    void theBookLightsAFrameOnceAndRefusesAnyOther() {
        ServerPlayer player = TestGame.player();
        ServerLevel level = player.level();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BOOK_OF_PORTALS.get()));
        List<String> fired = new ArrayList<>();
        // Records each firing of the arcane trigger for event portal_lit with any value, so the
        // test can count them.
        ModTriggers.ARCANE.get().addPlayerListener(player, new CriterionTrigger.Listener<>(
                new ArcaneTrigger.Instance(Optional.empty(), "portal_lit", MinMaxBounds.Ints.ANY), p -> fired.add("portal_lit")));
        BlockPos bl = new BlockPos(6001, -59, 6000);
        frame(level, bl, 2, 3);
        // Clicking the frame's bottom brick under the opening lights it.
        assertEquals(InteractionResult.SUCCESS, useBook(player, bl.below()));
        // Opposite corners of the 2 x 3 opening are checked, so the whole opening was filled.
        assertTrue(portal(level, bl) && portal(level, bl.offset(1, 2, 0)));
        // Lighting costs the book one point of durability.
        assertEquals(1, player.getMainHandItem().getDamageValue());
        assertEquals(List.of("portal_lit"), fired);

        BlockPos lone = new BlockPos(6010, -60, 6000);
        level.setBlockAndUpdate(lone, ModBlocks.CHISELED_INSCRIBED_BRICKS.get().defaultBlockState());
        assertEquals(InteractionResult.FAIL, useBook(player, lone));
        // The refusal reaches the player as an action bar message, read from the last packet sent
        // on the test connection.
        assertEquals("message.arcane.portal.invalid", ((TranslatableContents) ((ClientboundSetActionBarTextPacket) player.connection.sent()
                .getLast()).text().getContents()).getKey());
        // A failed use leaves the durability at 1.
        assertEquals(1, player.getMainHandItem().getDamageValue());
    }

    @Test
    void anOpeningMayBeTwentyOneTallButNotTwentyTwo() {
        ServerLevel level = TestGame.server().overworld();
        BlockPos bl = new BlockPos(6020, -60, 6000);
        // The 22-tall frame is rejected; a top row added one lower on the same spot then closes a
        // 21-tall opening, and the leftover bricks above do not disturb it.
        frame(level, bl, 2, 22);
        assertFalse(ArcanePortalShape.find(level, bl, Direction.Axis.X).isPresent());
        frame(level, bl, 2, 21);
        assertEquals(21, ArcanePortalShape.find(level, bl, Direction.Axis.X).orElseThrow().height());
    }

    @Test
    void travelGoesToTheGateHallAndBackToTheSameFrame() {
        ServerPlayer player = TestGame.player();
        ServerLevel overworld = player.level();
        BlockPos bl = new BlockPos(6041, -60, 6000);
        frame(overworld, bl, 2, 3);
        ArcanePortalShape shape = ArcanePortalShape.find(overworld, bl, Direction.Axis.X).orElseThrow();
        // Lit directly rather than with the book, so no durability or trigger is involved.
        shape.light(overworld);
        // Puts the player in the bottom-left cell of the opening; two ticks let the portal carry
        // it across.
        player.teleportTo(6041.5, -60, 6000.5);
        TestGame.tick(2);
        ServerLevel library = player.server.getLevel(PortalTravel.LIBRARY);
        assertSame(library, player.level());
        int[] gate = LibraryLayout.nearestGate(6041, 6000);
        // The destination is the arrival point of the gate nearest the frame's x and z, and must
        // match to the block.
        int[] arrival = LibraryLayout.gateArrival(gate[0], gate[1]);
        assertEquals(new BlockPos(arrival[0], arrival[1], arrival[2]), player.blockPosition());
        // Travel stores a return point for the player, which must name a portal block in the
        // overworld.
        GlobalPos ticket = Services.PLATFORM.portalReturn(player).orElseThrow();
        assertTrue(ticket.dimension().equals(Level.OVERWORLD) && portal(overworld, ticket.pos()), ticket.toString());

        // The gate hall's own portal leads back to the frame the player came through.
        player.setPortalCooldown(0);
        // The cooldown is cleared so the player can re-enter at once; the position is the centre
        // of the block three north of the arrival point, since arrival z - 2.5 = (z - 3) + 0.5.
        player.teleportTo(arrival[0] + 0.5, arrival[1], arrival[2] - 2.5);
        TestGame.tick(2);
        assertSame(overworld, player.level());
        // The return lands exactly at the bottom centre of the original frame, not at a new one.
        assertEquals(PortalTravel.bottomCentre(shape), player.position());

        // Breaking a post puts the portal out.
        player.gameMode.destroyBlock(bl.west());
        // The post just west of the bottom-left opening cell is broken; both corners must then
        // lose their portal blocks.
        assertFalse(portal(overworld, bl) || portal(overworld, bl.offset(1, 2, 0)));
    }

    @Test
    void aPlayerWithNoReturnPointLeavesForItsRespawnPointThroughABuiltGate() {
        ServerPlayer player = TestGame.player();
        BlockPos home = new BlockPos(6060, -60, 6000);
        // A fresh player has no stored return point, so only this respawn position can guide the
        // exit.
        player.setRespawnPosition(new ServerPlayer.RespawnConfig(
                new LevelData.RespawnData(GlobalPos.of(Level.OVERWORLD, home), 0, 0), false), false);
        // Into the portal of the gate hall at cell 0, 0.
        player.teleportTo(player.server.getLevel(PortalTravel.LIBRARY), 14.5, 9, 10.5, Set.of(), 0, 0, false);
        // The player was placed into the gate hall portal of library cell 0, 0; two ticks let it
        // travel.
        TestGame.tick(2);
        assertSame(player.server.overworld(), player.level());
        // A 2 x 3 frame is built and lit at the respawn point.
        assertTrue(portal(player.level(), home) && portal(player.level(), home.offset(1, 2, 0)));
        // Arrival is the bottom centre of that opening: x 6060 plus half its 2-block width gives
        // 6061, and z 6000 plus 0.5 centres the one-block depth.
        assertEquals(new Vec3(6061, -60, 6000.5), player.position());
    }
}
