/*
 * Drives the arcane lectern and the deconstruction table through their server-side menus, pressing
 * buttons with clickMenuButton as a client would. A fresh player right-clicks the block to open
 * its menu, is taught enchantments through KnowledgeManager, and has the input slots filled
 * directly. In the lectern, numbered buttons pick a known enchantment, and BTN_INSCRIBE,
 * BTN_REFINE and BTN_ACCEPT then roll, improve and apply it. The tests cover the lumen dust cost
 * and quill wear, creative play paying nothing, and the inputs returning when the menu closes.
 * Criterion listeners built from JSON record which arcane events fire.
 */
package com.pridatra.arcane.lectern;

import static com.pridatra.arcane.lectern.ArcaneLecternMenu.BTN_ACCEPT;
import static com.pridatra.arcane.lectern.ArcaneLecternMenu.BTN_INSCRIBE;
import static com.pridatra.arcane.lectern.ArcaneLecternMenu.BTN_REFINE;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModTriggers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class LecternAndTableTest {

    private static final Identifier SHARPNESS = Identifier.withDefaultNamespace("sharpness");
    private static final Identifier UNBREAKING = Identifier.withDefaultNamespace("unbreaking");
    private static final Identifier MENDING = Identifier.withDefaultNamespace("mending");

    /** A new player who right-clicks the block, placed for the test at x, y 100. */
    private static ServerPlayer rightClick(Supplier<? extends Block> block, int x) {
        ServerPlayer p = TestGame.player();
        BlockPos pos = new BlockPos(x, 100, 0);
        p.level().setBlockAndUpdate(pos, block.get().defaultBlockState());
        // All blocks here are in the player's own level, so the player is moved one block east of
        // the block's centre line, within reach.
        p.teleportTo(x + 1.5, 100, 0.5);
        p.gameMode.useItemOn(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        return p;
    }

    /** The events of the arcane:event criteria (built from JSON) that fire for the player. */
    private static List<String> listen(ServerPlayer p, String... events) {
        List<String> fired = new ArrayList<>();
        for (String event : events) {
            // Each event name becomes a criterion decoded by the trigger's own codec from
            // {"event": name}. The returned list fills with the name whenever that criterion fires
            // for this player.
            ModTriggers.ARCANE.get().addPlayerListener(p, new CriterionTrigger.Listener<>(ModTriggers.ARCANE.get().codec()
                    .decode(JsonParser.parseString("{\"event\": \"" + event + "\"}")), q -> fired.add(event)));
        }
        return fired;
    }

    private static Holder<Enchantment> holder(ServerPlayer p, Identifier id) {
        return p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(id).orElseThrow();
    }

    private static int count(ServerPlayer p, Item item) {
        // Sums the stack counts across the player's non-equipment slots, so one item split over
        // several stacks still counts in full.
        return p.getInventory().getNonEquipmentItems().stream().filter(s -> s.is(item)).mapToInt(ItemStack::getCount).sum();
    }

    @Test
    void selectInscribeRefineAndAcceptPayDustWearTheQuillAndFireTheTrigger() {
        ServerPlayer p = rightClick(ModBlocks.ARCANE_LECTERN, 5000);
        ArcaneLecternMenu menu = (ArcaneLecternMenu) p.containerMenu;
        KnowledgeManager.learn(p, SHARPNESS, Mastery.GLIMPSED);
        List<String> fired = listen(p, "inscribed", "inscribed_max");
        // Slot 0 holds the target book, slot 1 the lumen dust and slot 2 the quill.
        menu.getSlot(0).set(new ItemStack(Items.BOOK));
        menu.getSlot(1).set(new ItemStack(ModItems.LUMEN_DUST.get(), 20));
        menu.getSlot(2).set(new ItemStack(ModItems.QUILL_OF_INSIGHT.get()));
        p.getRandom().setSeed(3); // rolls that stay below sharpness V, so both refines are allowed

        // Sharpness is the only known enchantment, so only index 0 is a valid choice.
        assertFalse(menu.clickMenuButton(p, 1)); // sharpness is the only option
        assertTrue(menu.clickMenuButton(p, 0));
        assertTrue(menu.clickMenuButton(p, BTN_INSCRIBE)); // 2 + 5 / 2 = 4 dust
        // A second inscribe is refused once a roll is pending.
        assertFalse(menu.clickMenuButton(p, BTN_INSCRIBE));
        // The first roll is kept so the refines can be checked never to lower it.
        int rolled = menu.pendingPower();
        assertTrue(menu.clickMenuButton(p, BTN_REFINE)); // 2 dust
        assertTrue(menu.clickMenuButton(p, BTN_REFINE)); // 3 dust, the quill's extra refine
        assertFalse(menu.clickMenuButton(p, BTN_REFINE));
        // The 20 dust pays 4, then 2, then 3, leaving 11.
        assertEquals(20 - 4 - 2 - 3, menu.dustCount());
        // After one inscribe and two refines the quill carries 3 damage.
        assertEquals(3, menu.quill().getDamageValue());
        int level = menu.pendingPower();
        assertTrue(level >= rolled && level < 5, rolled + " -> " + level);

        // Accepting turns the book into an enchanted book at the pending level. That level is
        // below sharpness V, so only inscribed fires, not inscribed_max.
        assertTrue(menu.clickMenuButton(p, BTN_ACCEPT));
        assertTrue(menu.targetItem().is(Items.ENCHANTED_BOOK));
        assertEquals(level, EnchantmentHelper.getEnchantmentsForCrafting(menu.targetItem()).getLevel(holder(p, SHARPNESS)));
        assertEquals(List.of("inscribed"), fired);
    }

    @Test
    void tooLittleDustIsRefusedInfiniteMaterialsPayNothingAndClosingReturnsTheInputs() {
        ServerPlayer p = rightClick(ModBlocks.ARCANE_LECTERN, 5010);
        ArcaneLecternMenu menu = (ArcaneLecternMenu) p.containerMenu;
        KnowledgeManager.learn(p, MENDING, Mastery.GLIMPSED);
        List<String> fired = listen(p, "inscribed", "inscribed_max");
        menu.getSlot(0).set(new ItemStack(Items.BOOK));
        menu.getSlot(1).set(new ItemStack(ModItems.LUMEN_DUST.get(), 3)); // mending costs 2 + 2 for its rarity
        menu.getSlot(2).set(new ItemStack(ModItems.QUILL_OF_INSIGHT.get()));

        assertTrue(menu.clickMenuButton(p, 0));
        // Three dust falls short of the cost of four, so a survival player cannot inscribe.
        assertFalse(menu.clickMenuButton(p, BTN_INSCRIBE));
        p.setGameMode(GameType.CREATIVE);
        // The same inscribe succeeds once the player is in creative, although the dust is still
        // short.
        assertTrue(menu.clickMenuButton(p, BTN_INSCRIBE));
        assertFalse(menu.clickMenuButton(p, BTN_REFINE)); // already at mending's only level
        assertTrue(menu.clickMenuButton(p, BTN_ACCEPT));
        // Creative play leaves the dust at 3 and the quill undamaged.
        assertEquals(3, menu.dustCount());
        assertEquals(0, menu.quill().getDamageValue());
        // The result is at mending's only level, so inscribed_max fires instead of inscribed.
        assertEquals(List.of("inscribed_max"), fired);

        // Closing the menu hands everything in the slots back to the player: the enchanted book,
        // all 3 dust and the quill.
        p.closeContainer();
        assertEquals(1, count(p, Items.ENCHANTED_BOOK));
        assertEquals(3, count(p, ModItems.LUMEN_DUST.get()));
        assertEquals(1, count(p, ModItems.QUILL_OF_INSIGHT.get()));
    }

    @Test
    void deconstructingTeachesEachEnchantmentDestroysTheItemAndGivesDust() {
        ServerPlayer p = rightClick(ModBlocks.DECONSTRUCTION_TABLE, 5020);
        DeconstructionMenu menu = (DeconstructionMenu) p.containerMenu;
        KnowledgeManager.learn(p, SHARPNESS, Mastery.GLIMPSED);
        List<String> fired = listen(p, "deconstructed");
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        // An unenchanted sword cannot be placed, and with the slot empty, button 0 is refused.
        assertFalse(menu.getSlot(0).mayPlace(sword));
        assertFalse(menu.clickMenuButton(p, 0));

        sword.enchant(holder(p, SHARPNESS), 3);
        sword.enchant(holder(p, UNBREAKING), 1);
        // The enchanted sword is set straight into the slot, which does not go through mayPlace.
        menu.getSlot(0).set(sword);
        assertTrue(menu.clickMenuButton(p, 0));
        // Sharpness, already glimpsed, rises to studied; unbreaking, unknown before, becomes
        // glimpsed.
        assertEquals(Mastery.STUDIED, KnowledgeManager.mastery(p, SHARPNESS));
        assertEquals(Mastery.GLIMPSED, KnowledgeManager.mastery(p, UNBREAKING));
        assertTrue(menu.item().isEmpty());
        // The sword is gone, and 12 lumen dust lands in the player's inventory.
        assertEquals(3 * 4, count(p, ModItems.LUMEN_DUST.get()));
        assertEquals(List.of("deconstructed"), fired);
    }
}
