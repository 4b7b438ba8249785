/*
 * Uses the bookmark item through the server game mode. A sneaking use on a block stores, in the
 * item, the position above that block together with its dimension. A later use from the library
 * dimension, held for USE_TICKS, carries the player back to that mark and puts the item on
 * cooldown.
 */
package com.pridatra.arcane.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModItems;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ArchivistsBookmarkItemTest {

    @Test
    void sneakUseMarksTheBlockAboveAndUsingItThroughReturnsThere() {
        ServerLevel overworld = TestGame.server().overworld();
        ServerPlayer p = TestGame.player();
        // The player stands at y -60, on top of the floor block at y -61 used below.
        p.teleportTo(overworld, 7000.5, -60, 7400.5, Set.of(), 0, 0, false);
        ItemStack book = new ItemStack(ModItems.ARCHIVISTS_BOOKMARK.get());
        p.setItemInHand(InteractionHand.MAIN_HAND, book);
        BlockPos floor = new BlockPos(7000, -61, 7400);
        p.setShiftKeyDown(true);
        // The hit point is the centre of the floor block's top face.
        p.gameMode.useItemOn(p, overworld, book, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
        // Shift is released before the second use so that it travels instead of marking again.
        p.setShiftKeyDown(false);
        // The stored mark is the overworld plus the block above the floor, (7000, -60, 7400),
        // where the player was standing.
        assertEquals(Optional.of(GlobalPos.of(overworld.dimension(), floor.above())), ArchivistsBookmarkItem.mark(book));

        // Used through from the Library, it brings the player back to the mark.
        p.teleportTo(TestGame.server().getLevel(PortalTravel.LIBRARY), 6987.5, 9, 7020.5, Set.of(), 0, 0, false);
        p.gameMode.useItem(p, p.level(), book, InteractionHand.MAIN_HAND);
        // Ticking for USE_TICKS finishes the held use. The player must then land at the bottom
        // centre of the marked block, (7000.5, -60, 7400.5), back in the overworld.
        TestGame.tick(ArchivistsBookmarkItem.USE_TICKS);
        assertEquals(overworld, p.level());
        assertEquals(Vec3.atBottomCenterOf(floor.above()), p.position());
        assertTrue(p.getCooldowns().isOnCooldown(book));
    }
}
