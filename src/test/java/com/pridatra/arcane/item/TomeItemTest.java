/*
 * Exercises tomes, which TomeItem.create builds from a tome item and an enchantment id. Using a
 * tome for fifty ticks passes the item's mastery tier to the player through KnowledgeManager and
 * shows the outcome as an action-bar key. The tome is spent only when the player's mastery
 * actually rose. A single player is reused within each test, so every read sees what earlier reads
 * taught. The second test checks the hover name, the tooltip lines, and that a tome without an id
 * cannot be used at all.
 */
package com.pridatra.arcane.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TranslatableContents;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.TooltipDisplay;

import org.junit.jupiter.api.Test;

class TomeItemTest {

    private static final Identifier SHARPNESS = Identifier.withDefaultNamespace("sharpness");

    /**
     * Assumes the component is translatable; any other kind fails the cast.
     */
    private static String key(Component c) {
        return ((TranslatableContents) c.getContents()).getKey();
    }

    /** Holds the tome in the main hand, uses it, waits the given ticks; the last overlay message's key. */
    private static String read(ServerPlayer p, ItemStack tome, int ticks) {
        p.setItemInHand(InteractionHand.MAIN_HAND, tome);
        // CONSUME from useItem means the read has started and is now held for the given ticks.
        assertSame(InteractionResult.CONSUME, p.gameMode.useItem(p, p.level(), tome, InteractionHand.MAIN_HAND));
        TestGame.tick(ticks);
        return overlay(p);
    }

    private static String overlay(ServerPlayer p) {
        // Searches backwards through everything the connection sent and returns the newest
        // action-bar key, or null if none was shown. Other packets may follow that message.
        return p.connection.sent().reversed().stream().filter(ClientboundSetActionBarTextPacket.class::isInstance)
                .map(bar -> key(((ClientboundSetActionBarTextPacket) bar).text())).findFirst().orElse(null);
    }

    @Test
    void readingForFiftyTicksTeachesAndSpendsTheTomeOnlyWhenSomethingIsLearned() {
        ServerPlayer p = TestGame.player();
        ItemStack studied = TomeItem.create(ModItems.TOME_STUDIED.get(), SHARPNESS);
        // After 49 ticks there is no message and nothing is learned, so the read needs the 50th
        // tick.
        assertNull(read(p, studied, 49));
        assertEquals(Mastery.NONE, KnowledgeManager.mastery(p, SHARPNESS));
        TestGame.tick(1);
        // The 50th tick completes the read: studied is learned, the tome leaves the hand and the
        // learned message is shown.
        assertEquals(Mastery.STUDIED, KnowledgeManager.mastery(p, SHARPNESS));
        assertTrue(p.getMainHandItem().isEmpty());
        assertEquals("message.arcane.tome.learned", overlay(p));

        ItemStack glimpsed = TomeItem.create(ModItems.TOME_GLIMPSED.get(), SHARPNESS);
        // Glimpsed ranks below the studied level already held, so the read reports known and the
        // tome is kept.
        assertEquals("message.arcane.tome.known", read(p, glimpsed, 50));
        assertEquals(1, glimpsed.getCount());
        ItemStack unknown = TomeItem.create(ModItems.TOME_MASTERED.get(), Identifier.fromNamespaceAndPath("arcane", "no_such"));
        // An id that matches no enchantment gives the unknown message and leaves the tome unspent.
        assertEquals("message.arcane.tome.unknown", read(p, unknown, 50));
        assertEquals(1, unknown.getCount());
        // Mastered ranks above studied, so the read deepens the player's knowledge and the tome is
        // used up.
        assertEquals("message.arcane.tome.deepened", read(p, TomeItem.create(ModItems.TOME_MASTERED.get(), SHARPNESS), 50));
        assertEquals(Mastery.MASTERED, KnowledgeManager.mastery(p, SHARPNESS));
        assertTrue(p.getMainHandItem().isEmpty());
    }

    @Test
    void namesAndTooltipLinesAndABlankTomeCannotBeRead() {
        ServerPlayer p = TestGame.player();
        TomeItem item = ModItems.TOME_STUDIED.get();
        ItemStack tome = TomeItem.create(item, SHARPNESS);
        ItemStack blank = new ItemStack(item);
        Component name = tome.getHoverName();
        assertEquals("item.arcane.tome", key(name));
        // The tome's name is item.arcane.tome with the enchantment's translation key as its first
        // argument. A blank tome gets its own key instead.
        assertEquals("enchantment.minecraft.sharpness", key((Component) ((TranslatableContents) name.getContents()).getArgs()[0]));
        assertEquals("item.arcane.tome.blank", key(blank.getHoverName()));

        List<Component> lines = new ArrayList<>();
        // The blank tome goes in first but adds no lines, so both collected lines belong to the
        // sharpness tome.
        item.appendHoverText(blank, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, () -> false);
        item.appendHoverText(tome, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, () -> false);
        assertEquals(List.of("tooltip.arcane.tome.teaches", "tooltip.arcane.tome.use"), lines.stream().map(TomeItemTest::key).toList());
        // The first argument of the teaches line is the tier key of the studied tome, numbered 2,
        // inside the 1..3 range that KnowledgeTest shows for the codec.
        assertEquals("mastery.arcane.2", key((Component) ((TranslatableContents) lines.get(0).getContents()).getArgs()[0]));

        p.setItemInHand(InteractionHand.MAIN_HAND, blank);
        // A blank tome is refused outright and never starts a use.
        assertSame(InteractionResult.FAIL, p.gameMode.useItem(p, p.level(), blank, InteractionHand.MAIN_HAND));
        assertFalse(p.isUsingItem());
    }
}
