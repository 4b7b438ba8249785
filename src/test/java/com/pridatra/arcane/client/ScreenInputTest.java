/*
 * Drives the client's screens with synthetic mouse, wheel and keyboard events sent to the real
 * window handle, then reads what a freshly extracted frame shows. Helpers turn GUI coordinates
 * into window pixels, click the centre of a widget's bounds, press keys and open a block's screen
 * by right-clicking it at a spot chosen per test. Every enchantment is made Glimpsed once before
 * the tests, so later steps can raise one enchantment and see the change. Each test closes its
 * screen at the end so the next starts with none.
 */
package com.pridatra.arcane.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.entity.Archivist;
import com.pridatra.arcane.entity.ArchivistPattern;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.lectern.ArcaneLecternMenu;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModSounds;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Musics;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The client's screens, HUD, toast, tooltips and music, driven by its own mouse and keyboard events; the
 * client player knows every enchantment (Glimpsed).
 */
class ScreenInputTest {

    /**
     * Loading the class boots the shared client, so the window handle below already exists.
     */
    private static final Minecraft MC = TestGame.client();
    private static final long W = MC.getWindow().handle();

    @BeforeAll
    static void glimpseEverything() {
        MC.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).listElements()
                .forEach(h -> KnowledgeManager.learn(MC.player, KnowledgeManager.idOf(h), Mastery.GLIMPSED));
    }

    /**
     * Positions are in GUI units and the handler expects window pixels, so both are scaled; at
     * scale 2, GUI point (10, 20) is sent as (20, 40).
     */
    private static void move(double x, double y) {
        MC.mouseHandler.onMove(W, x * MC.getWindow().getGuiScale(), y * MC.getWindow().getGuiScale(), 0, 0);
    }

    /** A left click at the centre of bounds {x, y, w, h}. */
    private static void click(int[] b) {
        move(b[0] + b[2] / 2.0, b[1] + b[3] / 2.0);
        // Button 0 pressed (action 1) then released (action 0), with no modifiers.
        MC.mouseHandler.onButton(W, new MouseButtonInfo(0, 0), 1);
        MC.mouseHandler.onButton(W, new MouseButtonInfo(0, 0), 0);
    }

    private static void key(int key) {
        // Only the press is sent, with no release.
        MC.keyboardHandler.keyPress(W, 1, new KeyEvent(key, 0, 0));
    }

    private static List<String> texts() {
        // A new frame is extracted on each call, so the texts reflect the screen as it is now.
        return MC.extractFrame().texts();
    }

    /** The use key, with no screen open. */
    private static void use() {
        // With no screen open the key goes to the game; the click queues one press of the key
        // bound to use, and the tick processes it.
        MC.gui.setScreen(null);
        KeyMapping.click(InputConstants.getKey(MC.options.keyUse.saveString()));
        MC.tick();
    }

    /** Right-clicks the block, placed for the test at x, and gives the screen that opened. */
    private static Screen open(Supplier<? extends Block> block, int x) {
        // All blocks share y -60 and z 9000 and differ by x, so tests using different x values do
        // not overwrite each other; the player stands one block east, at block centre.
        BlockPos pos = new BlockPos(x, -60, 9000);
        MC.player.level().setBlockAndUpdate(pos, block.get().defaultBlockState());
        MC.player.teleportTo(x + 1.5, -60, 9000.5);
        MC.gameMode.useItemOn(MC.player, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        // This is whatever screen the click opened, or null if none did.
        return MC.gui.screen();
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) MC.tick();
    }

    private static Holder<Enchantment> holder(String id) {
        // orElseThrow fails fast if the id is not registered.
        return MC.player.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).get(ArcaneMod.id(id)).orElseThrow();
    }

    private static List<String> strings(List<Component> lines) {
        return lines.stream().map(Component::getString).toList();
    }

    @Test
    void lecternRowsButtonsKeysAndWheelSendTheirIdsAndTheRevealFollowsTheRoll() {
        ArcaneLecternScreen s = assertInstanceOf(ArcaneLecternScreen.class, open(ModBlocks.ARCANE_LECTERN, 9000));
        ArcaneLecternMenu menu = s.getMenu();
        // The sword goes straight into the menu's slot 0, without going through the inventory.
        menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
        // The pointer is put over the list before scrolling, so the wheel reaches the rows; one
        // step down shifts the list by one, so option index 3 shows in visible row 2, and clicking
        // row 2 below selects index 3.
        move(s.rowBounds(0)[0] + 4, s.rowBounds(0)[1] + 4);
        MC.mouseHandler.onScroll(W, 0, -1);
        assertEquals(2, s.visibleRowOf(ArcaneMod.id("page_turn"))); // the fourth option, by id
        click(s.rowBounds(2));
        assertEquals(3, menu.selectedIndex());
        // Down and up arrows move the selection by one, 3 to 4 and back.
        key(InputConstants.KEY_DOWN);
        assertEquals(4, menu.selectedIndex());
        key(InputConstants.KEY_UP);
        assertEquals(3, menu.selectedIndex());

        MC.player.getRandom().setSeed(2); // rolls I, then III on the refine
        click(s.inscribeBounds());
        // One tick starts the reveal before the screen is read.
        MC.tick();
        // While the roll is revealed, Refine is blocked with its reason and a click on it sends nothing.
        assertTrue(texts().contains("Rolling..."));
        move(s.refineBounds()[0] + 4, s.refineBounds()[1] + 4);
        assertTrue(strings(MC.extractFrame().tooltip()).contains("Still rolling."));
        click(s.refineBounds());
        // A refine count still at 0 shows the blocked click sent nothing to the menu.
        assertEquals(0, menu.refinesUsed());
        // Twenty ticks let the first roll finish showing; the refine after it gets 25 ticks for
        // its own reveal.
        tick(20);
        assertTrue(texts().contains("Page Turn I"));
        click(s.refineBounds());
        tick(25);
        assertTrue(texts().containsAll(List.of("Page Turn III", "Full power!")));
        click(s.acceptBounds());
        // Accepting writes the refined level 3 onto the item in the menu.
        assertEquals(3, EnchantmentHelper.getEnchantmentsForCrafting(menu.targetItem()).getLevel(holder("page_turn")));
        MC.gui.setScreen(null);
    }

    @Test
    void deconstructionShowsLessonsYieldAndItemTooltipsAndItsButtonSendsZero() {
        DeconstructionScreen s = assertInstanceOf(DeconstructionScreen.class, open(ModBlocks.DECONSTRUCTION_TABLE, 9010));
        ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
        sword.enchant(holder("knowledge_leech"), 3);
        s.getMenu().getSlot(0).set(sword);
        Slot slot = s.getMenu().getSlot(0);
        // The slot's position is relative to the centred panel, so the panel's offset is added;
        // the extra 8 puts the pointer inside the slot rather than on its corner.
        move((s.width - DeconstructionScreen.W) / 2 + slot.x + 8, (s.height - DeconstructionScreen.H) / 2 + slot.y + 8);
        GuiGraphicsExtractor g = MC.extractFrame();
        // The yield is read from the menu, so the text checked follows whatever amount the menu
        // computes.
        assertTrue(g.texts().containsAll(List.of("Teaches:", "Knowledge Leech", "x " + s.getMenu().dustYield())), g.texts().toString());
        assertTrue(strings(g.tooltip()).containsAll(List.of("You know 1 of 1 enchantments here", "Hold Shift for details")));
        // Knowledge Leech was Glimpsed from the setup; the button takes the item and raises it to
        // Studied.
        click(s.buttonBounds());
        assertTrue(s.getMenu().item().isEmpty());
        assertEquals(Mastery.STUDIED, KnowledgeManager.mastery(MC.player, ArcaneMod.id("knowledge_leech")));
        MC.gui.setScreen(null);
    }

    private static String page() {
        // An empty string when no "n / m" text is shown, so the startsWith checks then fail with
        // an empty message.
        return texts().stream().filter(t -> t.matches("\\d+ / \\d+")).findFirst().orElse("");
    }

    @Test
    void codexOpensFromItsItemAndTakesTypingChipsRowsArrowsWheelAndKeys() {
        // Only Lumen Step is Mastered; every other enchantment stays Glimpsed from the setup,
        // which is what the chip filters below tell apart.
        KnowledgeManager.learn(MC.player, ArcaneMod.id("lumen_step"), Mastery.MASTERED);
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CODEX.get()));
        use();
        CodexScreen s = assertInstanceOf(CodexScreen.class, MC.gui.screen());
        // An 8 by 8 box at the field's corner, so the click lands 4 pixels inside and focuses it.
        click(new int[] {s.searchBox().getX(), s.searchBox().getY(), 8, 8});
        "lumen".codePoints().forEach(c -> MC.keyboardHandler.charTyped(W, new CharacterEvent(c)));
        List<String> found = texts();
        assertTrue(found.containsAll(List.of("Lumen Step", "Lumen Edge")) && !found.contains("Page Turn"), found.toString());
        // With chip 3 the list keeps Lumen Step but drops Lumen Edge; chip 0 brings Lumen Edge
        // back into row 1.
        click(s.chipBounds(3));
        click(s.rowBounds(0));
        List<String> mastered = texts();
        assertTrue(mastered.contains("Mastered") && !mastered.contains("Lumen Edge"), mastered.toString()); // Lumen Step's detail
        click(s.chipBounds(0));
        click(s.rowBounds(1));
        assertTrue(texts().contains("Glimpsed")); // Lumen Edge's

        // Five backspaces erase the five typed letters, clearing the filter while the field keeps
        // focus.
        for (int i = 0; i < 5; i++) key(InputConstants.KEY_BACKSPACE);
        key(78); // N, typed into the focused field, turns no page
        assertTrue(page().startsWith("1 /"), page());
        // Clicking away unfocuses the field, so the letter keys after this turn pages instead of
        // typing.
        click(new int[] {0, 0, 1, 1}); // off the field
        click(s.forwardBounds());
        assertTrue(page().startsWith("2 /"), page());
        key(InputConstants.KEY_RIGHT);
        assertTrue(page().startsWith("3 /"), page());
        // A wheel step up goes back one page, 3 to 2.
        MC.mouseHandler.onScroll(W, 0, 1);
        assertTrue(page().startsWith("2 /"), page());
        key(75); // K
        assertTrue(page().startsWith("1 /"), page());
        key(78); // N
        assertTrue(page().startsWith("2 /"), page());
        MC.gui.setScreen(null);
    }

    @Test
    void readingATomeShowsTheStudyBarThenAToastAndTooltipsTellWhatATomeTeaches() {
        Identifier ward = ArcaneMod.id("arcane_ward");
        MC.player.setItemInHand(InteractionHand.MAIN_HAND, TomeItem.create(ModItems.TOME_STUDIED.get(), ward));
        // The key is held across the ticks, since studying runs for STUDY_TICKS while use is held;
        // it is released once they have passed.
        MC.options.keyUse.setDown(true);
        use();
        assertTrue(texts().contains("Studying Arcane Ward"));
        tick(TomeItem.STUDY_TICKS);
        MC.options.keyUse.setDown(false);
        assertEquals(Mastery.STUDIED, KnowledgeManager.mastery(MC.player, ward));
        assertTrue(texts().containsAll(List.of("Knowledge deepened", "Arcane Ward (Studied)")));

        // The player knows Arcane Ward at Studied now, so a Mastered tome tells both the current
        // level and the one reading gives.
        List<String> tome = strings(TomeItem.create(ModItems.TOME_MASTERED.get(), ward)
                .getTooltipLines(Item.TooltipContext.EMPTY, MC.player, TooltipFlag.NORMAL));
        assertTrue(tome.containsAll(List.of("You know it: Studied", "Reading raises it to Mastered")), tome.toString());
        // An item the mod adds nothing to shows only its name.
        assertEquals(List.of("Ink Vial"), strings(new ItemStack(ModItems.INK_VIAL.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, MC.player, TooltipFlag.NORMAL)));
    }

    @Test
    void aFightingArchivistNearbyGivesItsMusicElseTheGameChooses() {
        // A spot far from the other tests, where the game's own music is the baseline.
        MC.player.teleportTo(9400.5, -60, 9400.5);
        assertSame(Musics.GAME, MC.getSituationalMusic());
        Archivist a = ModEntities.ARCHIVIST.get().create(MC.player.level(), EntitySpawnReason.MOB_SUMMONED);
        a.snapTo(9410.5, -60, 9400.5, 0, 0);
        // A non-autonomous archivist does not act on its own, so after one tick the music must
        // still be the game's; only the forced slam makes it fight and switch the music.
        a.setAutonomous(false);
        MC.player.level().addFreshEntity(a);
        MC.tick();
        assertSame(Musics.GAME, MC.getSituationalMusic());
        a.forceMove(ArchivistPattern.Move.SLAM, MC.player);
        MC.tick();
        assertEquals(ModSounds.ARCHIVIST_MUSIC.holder(), MC.getSituationalMusic().event());
        // Once discarded, the next query falls back to the game's music with no tick in between.
        a.discard();
        assertSame(Musics.GAME, MC.getSituationalMusic());
    }
}
