/*
 * Drives the mod's server-side event hooks through a real player from TestGame. The tests cover
 * the ink-bound enchantment repairing an inventory item on a schedule, the vanilla enchanting
 * table being refused while the config disables it, a keys-variant vault ward locking a nearby
 * chest, and a chest opened in the library dimension angering silent librarians close to it.
 * rightClick places a block and uses the player's main hand on its top face. overlay reads the
 * translation key of the action-bar message just sent. spawn adds a mob at z 0.5. Each test works
 * at its own distant x so its blocks and mobs stay apart from the others'.
 */
package com.pridatra.arcane.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.entity.SilentLibrarian;
import com.pridatra.arcane.entity.VaultWard;
import com.pridatra.arcane.event.ArcaneEvents;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class EventsTest {

    /**
     * Implements ArcaneConfig.Source through its record accessors, so a whole config can be
     * swapped in with ArcaneConfig.use.
     */
    private record Config(boolean disableVanillaTable, int inkBoundInterval, int portalDelay) implements ArcaneConfig.Source {
    }

    /** Places the block at x, y 100 and has the player, standing beside it in that level, right-click it. */
    private static InteractionResult rightClick(ServerPlayer p, ServerLevel level, Block block, int x) {
        BlockPos pos = new BlockPos(x, 100, 0);
        level.setBlockAndUpdate(pos, block.defaultBlockState());
        // The player is moved into the same level, one block east of the block's centre line (x +
        // 1.5 against the centre at x + 0.5). That keeps the block within reach, and it also
        // carries the player across dimensions when the level differs.
        p.teleportTo(level, x + 1.5, 100, 0.5, Set.of(), 0, 0, false);
        // The hit names the block's top face at its centre, as a click from above would.
        return p.gameMode.useItemOn(p, level, p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static String overlay(ServerPlayer p) {
        // This only works right after the action that shows the message. The cast assumes the very
        // last packet sent is an action-bar packet, and anything sent afterwards makes it throw.
        ClientboundSetActionBarTextPacket bar = (ClientboundSetActionBarTextPacket) p.connection.sent().getLast();
        return ((TranslatableContents) bar.text().getContents()).getKey();
    }

    private static <T extends Mob> T spawn(EntityType<T> type, ServerLevel level, double x, double y) {
        T mob = type.create(level, EntitySpawnReason.COMMAND);
        // The mob is given its position, z 0.5 and no rotation, before it is added to the level.
        mob.snapTo(x, y, 0.5, 0, 0);
        level.addFreshEntity(mob);
        return mob;
    }

    @Test
    void inkBoundMendsItsLevelOnThePlayerTickEveryTwentyTicksStaggeredById() {
        ServerPlayer p = TestGame.player();
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        sword.enchant(p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(ArcaneEvents.INK_BOUND).orElseThrow(), 2);
        sword.setDamageValue(10);
        // Slot 20 is outside the hotbar, so the repair must reach items that are neither held nor
        // equipped.
        p.getInventory().setItem(20, sword);
        List<Long> mended = new ArrayList<>();
        // Forty ticks cover two full 20-tick periods, so the item must be repaired exactly twice.
        for (int i = 0; i < 40; i++) {
            int before = sword.getDamageValue();
            TestGame.tick(1);
            if (sword.getDamageValue() != before) {
                // Each repair takes 2 damage off the level-2 item, so damage goes 10, 8, 6.
                assertEquals(before - 2, sword.getDamageValue());
                // Records the phase of game time plus the player's entity id, modulo 20. Both
                // phases being 0 shows the repair runs when that sum is a multiple of 20; with id
                // 7, for example, it fires at game times 13, 33, 53.
                mended.add((p.level().getGameTime() + p.getId()) % 20);
            }
        }
        assertEquals(List.of(0L, 0L), mended);
    }

    @Test
    void theVanillaTableIsRefusedWhileTheConfigDisablesIt() {
        ServerPlayer p = TestGame.player();
        // With the startup config disabling the table, the click is consumed on the server and the
        // player gets the vanilla_table message.
        assertSame(InteractionResult.SUCCESS_SERVER, rightClick(p, p.level(), Blocks.ENCHANTING_TABLE, 5100));
        assertEquals("message.arcane.vanilla_table", overlay(p));
        // The current interval and delay are kept so that the swapped config changes only the
        // table flag.
        int interval = ArcaneConfig.inkBoundInterval(), delay = ArcaneConfig.portalDelay();
        ArcaneConfig.use(new Config(false, interval, delay));
        try {
            assertSame(InteractionResult.PASS, rightClick(p, p.level(), Blocks.ENCHANTING_TABLE, 5100));
        } finally {
            // The finally block puts the flag back to true even if the assertion fails.
            // ArcaneConfig is shared by every test in the run.
            ArcaneConfig.use(new Config(true, interval, delay));
        }
    }

    @Test
    void aKeysWardLocksTheContainersAroundIt() {
        ServerPlayer p = TestGame.player();
        // The ward stands at x 5112.5, two blocks from the chest's centre at 5110.5.
        VaultWard ward = spawn(ModEntities.VAULT_WARD.get(), p.level(), 5112.5, 100).setVariant(VaultWard.Variant.KEYS);
        assertSame(InteractionResult.FAIL, rightClick(p, p.level(), Blocks.CHEST, 5110));
        assertEquals("message.arcane.vault_ward.locked", overlay(p));
        // The player's menu is still the inventory, so the FAIL result opened no chest.
        assertSame(p.inventoryMenu, p.containerMenu);
        ward.discard();
        // With the ward discarded, the same chest opens normally, showing the lock came from the
        // ward alone.
        assertTrue(rightClick(p, p.level(), Blocks.CHEST, 5110).consumesAction());
        assertInstanceOf(ChestMenu.class, p.containerMenu);
    }

    @Test
    void openingAChestInTheLibraryProvokesEveryLibrarianWithin12By4() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        ServerPlayer p = TestGame.player();
        // Measured from the chest's centre at x 5200.5 and y 100, this librarian is exactly 12
        // blocks away along x, at the edge of the range.
        SilentLibrarian near = spawn(ModEntities.SILENT_LIBRARIAN.get(), library, 5212.5, 100);
        // This one is 15 blocks away along x, outside the horizontal range.
        SilentLibrarian far = spawn(ModEntities.SILENT_LIBRARIAN.get(), library, 5215.5, 100);
        // This one is only 3 blocks away along x but 6 blocks up, outside the vertical range.
        SilentLibrarian above = spawn(ModEntities.SILENT_LIBRARIAN.get(), library, 5203.5, 106);
        // rightClick moves the player into the library before clicking, so the chest is opened in
        // that level.
        rightClick(p, library, Blocks.CHEST, 5200);
        assertInstanceOf(ChestMenu.class, p.containerMenu);
        assertTrue(near.isAngry());
        assertSame(p, near.getTarget());
        assertFalse(far.isAngry());
        assertFalse(above.isAngry());
        // The librarians are removed so they do not stay in the shared library level for later
        // tests.
        List.of(near, far, above).forEach(SilentLibrarian::discard);
    }
}
