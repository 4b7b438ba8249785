/*
 * Builds the ordered list of capture steps that set up a test world, then drive the arcane
 * lectern, inventory tooltips, deconstruction table, codex, HUD study and bookshelf brushing
 * through real mouse, keyboard and key-mapping input. Each step pairs an optional shot name and a
 * wait with a callback. The steps run in the order they are appended, so each one relies on the
 * state the earlier ones left: the open menu, the GUI scale, the seeded player random, and the
 * shared flags ArcaneTooltips.forceDetail and ShotHarness.keepToasts, which later steps set and
 * reset in pairs. Server-side state is changed and checked inside ShotHarness.onServer, and every
 * failed expectation goes to ShotHarness.fail.
 */
package com.pridatra.arcane.client.shots;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;
import com.pridatra.arcane.client.ArcaneFeedback;
import com.pridatra.arcane.client.ArcaneLecternScreen;
import com.pridatra.arcane.client.ArcaneTooltips;
import com.pridatra.arcane.client.CodexScreen;
import com.pridatra.arcane.client.DeconstructionScreen;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.lectern.ArcaneLecternMenu;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.logic.Roll;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;

/**
 * The mouse half of the UI capture: drive the lectern, deconstruction table and
 * codex through {@code MouseHandler.onMove}/{@code onButton}, holding each GUI
 * state open across several ticks so animation phases can be shot, and shoot
 * the same states again at other GUI scales.
 */
final class UiScenario {

    /**
     * Only static helpers and the static build method, so no instances are made.
     */
    private UiScenario() {}

    /**
     * Parses a namespaced string such as "minecraft:sharpness" into the Identifier used for
     * knowledge and enchantment lookups.
     */
    private static Identifier id(String s) { return Identifier.parse(s); }

    /**
     * Appends one step. Append order is run order. In this scenario a null shot name marks a step
     * that only sets up state or runs checks.
     */
    private static void step(List<ShotHarness.Step> out, String shot, int wait, Consumer<Minecraft> setup) {
        out.add(new ShotHarness.Step(shot, wait, setup));
    }

    /** Move the real cursor to a scaled-screen position. */
    static void move(Minecraft mc, double gx, double gy) {
        // Callers work in GUI-scaled coordinates, so these are converted to window screen units.
        // At 1920 wide and GUI scale 3 the scaled width is 640, so gx 4 becomes 4 × 1920 / 640 =
        // 12.
        Window w = mc.getWindow();
        double sx = gx * w.getScreenWidth() / w.getGuiScaledWidth();
        double sy = gy * w.getScreenHeight() / w.getGuiScaledHeight();
        mc.mouseHandler.onMove(w.handle(), sx, sy, 0, 0);
    }

    /** Move there and click: press, then release. */
    static void click(Minecraft mc, double gx, double gy) {
        move(mc, gx, gy);
        // Button 0 with no modifiers is the left button. The action value 1 is a press and 0 is a
        // release, so the button is not left held.
        MouseButtonInfo left = new MouseButtonInfo(0, 0);
        mc.mouseHandler.onButton(mc.getWindow().handle(), left, 1);
        mc.mouseHandler.onButton(mc.getWindow().handle(), left, 0);
    }

    /**
     * Bounds arrays are {x, y, width, height}, and this clicks their centre. For example, {100,
     * 50, 20, 10} gives (110, 55).
     */
    static void click(Minecraft mc, int[] b) { click(mc, b[0] + b[2] / 2.0, b[1] + b[3] / 2.0); }

    /**
     * Same centring as click, but it only moves, so tooltips show without triggering the control.
     */
    static void hover(Minecraft mc, int[] b) { move(mc, b[0] + b[2] / 2.0, b[1] + b[3] / 2.0); }

    /** Send each character of the text as a typed character event. */
    static void type(Minecraft mc, String text) {
        // Iterates code points rather than chars, so a supplementary character is sent as one
        // event instead of two surrogate halves.
        text.codePoints().forEach(c -> mc.keyboardHandler.charTyped(mc.getWindow().handle(), new CharacterEvent(c)));
    }

    /**
     * Setting the option alone does not relayout the GUI. resizeGui applies the new scale, so
     * later coordinate conversions and widget bounds match what is drawn.
     */
    static void scale(Minecraft mc, int s) {
        mc.options.guiScale().set(s);
        mc.resizeGui();
    }

    /**
     * Every lectern interaction goes through here. The throw after fail means callers never get
     * null back, whether or not fail returns.
     */
    private static ArcaneLecternScreen lectern(Minecraft mc) {
        if (mc.gui.screen() instanceof ArcaneLecternScreen s) return s;
        ShotHarness.fail("lectern screen not open: " + mc.gui.screen());
        throw new IllegalStateException("lectern screen not open");
    }

    /**
     * Reads slot 1 of whatever menu is open, which in the lectern steps holds the lumen dust. Any
     * other item, or an empty slot, counts as 0.
     */
    private static int dust(ServerPlayer p) {
        ItemStack s = p.containerMenu.getSlot(1).getItem();
        return s.is(ModItems.LUMEN_DUST.get()) ? s.getCount() : 0;
    }

    static void build(List<ShotHarness.Step> out) {
        // Day, clear, paused — everything stays still and readable.
        step(out, null, 30, mc -> {
            // A fixed 1920x1080 window gives every shot at the same GUI scale identical pixel
            // layouts.
            mc.getWindow().setWindowed(1920, 1080);
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.cmd(mc, "time set day");
            ShotHarness.cmd(mc, "weather clear");
            // With time frozen and command feedback off, no daylight change or chat lines disturb
            // later shots.
            ShotHarness.cmd(mc, "gamerule advance_time false");
            ShotHarness.cmd(mc, "gamerule send_command_feedback false");
        });
        step(out, null, 20, mc -> {
            Window w = mc.getWindow();
            // Logs the window size and the scale that setting 0 would resolve to, so a missing
            // scale-4 layout can be explained from the log.
            ShotHarness.note("window " + w.getWidth() + "x" + w.getHeight()
                    + ", max gui scale " + w.calculateScale(0, false));
            // These offsets match the later BlockPos lookups: the lectern at (0, 0, 3) and the
            // table at (2, 0, 3), both three blocks ahead along +Z.
            ShotHarness.cmd(mc, "setblock ~ ~ ~3 arcane:arcane_lectern[facing=south]");
            ShotHarness.cmd(mc, "setblock ~2 ~ ~3 arcane:deconstruction_table");
            ShotHarness.onServer(mc, p -> {
                // Creative was only needed for the commands above. From here on the player is set
                // to survival on the server side.
                p.setGameMode(GameType.SURVIVAL);
                // Known powers at assorted tiers.
                for (String[] k : new String[][]{
                        {"sharpness", "2"}, {"unbreaking", "1"}, {"fire_aspect", "3"},
                        {"knockback", "1"}, {"looting", "2"}, {"sweeping_edge", "1"},
                        {"smite", "1"}, {"bane_of_arthropods", "1"},
                        {"mending", "3"}}) {
                    // Each row is {enchantment path, tier}. The tier string goes through
                    // Mastery.ofTier, so a malformed number would throw here.
                    KnowledgeManager.learn(p, id("minecraft:" + k[0]), Mastery.ofTier(Integer.parseInt(k[1])));
                }
                // These entries use named Mastery levels directly, including one arcane power and
                // efficiency at MASTERED, which the deepening toast later refers to.
                KnowledgeManager.learn(p, id("arcane:knowledge_leech"), Mastery.STUDIED);
                KnowledgeManager.learn(p, id("arcane:lumen_edge"), Mastery.GLIMPSED);
                KnowledgeManager.learn(p, id("minecraft:efficiency"), Mastery.MASTERED);
                KnowledgeManager.learn(p, id("minecraft:protection"), Mastery.GLIMPSED);
            });
            // Yaw 0 faces +Z, toward the placed blocks. Pitch 30 tilts the view down onto them.
            mc.player.setYRot(0.0F);
            mc.player.setXRot(30.0F);
        });
        // A separate step after the placement step gives the setblock commands a chance to land
        // before the lectern is looked up and its menu opened server-side.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            BlockPos pos = p.blockPosition().offset(0, 0, 3);
            if (!p.level().getBlockState(pos).is(ModBlocks.ARCANE_LECTERN.get())) {
                ShotHarness.fail("lectern not placed");
            }
            p.openMenu(p.level().getBlockState(pos).getMenuProvider(p.level(), pos));
        }));

        // === Arcane Lectern ===
        // Slots empty first.
        step(out, null, 4, mc -> scale(mc, 3));
        // Moving to (4, 4) parks the cursor in the corner so no widget is hovered. Many later
        // steps reuse this.
        step(out, "ui_lectern_s3_empty", 12, mc -> move(mc, 4, 4));
        // Then a sword and a little dust.
        step(out, null, 4, mc -> ShotHarness.onServer(mc, p -> {
            // Lectern slot layout as used throughout: 0 is the item, 1 is lumen dust, 2 is the
            // quill. Only 3 dust here sets up the cannot-afford state.
            p.containerMenu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
            p.containerMenu.getSlot(1).set(new ItemStack(ModItems.LUMEN_DUST.get(), 3));
        }));
        step(out, "ui_lectern_s3_item", 12, mc -> {});
        // Scroll the known list until Sharpness is visible.
        step(out, "ui_lectern_s3_scrolled", 8, mc -> scrollTo(mc, id("minecraft:sharpness")));
        // Select Sharpness, then try to inscribe with too little dust.
        step(out, null, 6, mc -> click(mc, lectern(mc).rowBounds(lectern(mc).visibleRowOf(id("minecraft:sharpness")))));
        step(out, "ui_lectern_s3_cant_afford", 12, mc -> hover(mc, lectern(mc).inscribeBounds()));
        step(out, null, 4, mc -> click(mc, lectern(mc).inscribeBounds())); // rejected — too little dust
        // Confirms the row click selected Sharpness and that no roll happened. Then it tops up to
        // 40 dust and adds a quill, so the seeded inscribe below can run with the quill bonus.
        step(out, null, 6, mc -> ShotHarness.onServer(mc, p -> {
            ArcaneLecternMenu m = (ArcaneLecternMenu) p.containerMenu;
            ShotHarness.note("selected " + m.selectedIndex() + " ("
                    + (m.selectedOption() == null ? "none" : m.selectedOption().id()) + "), pending " + m.pendingPower());
            if (m.selectedOption() == null || !m.selectedOption().id().equals(id("minecraft:sharpness"))) {
                ShotHarness.fail("row click did not select sharpness");
            }
            if (m.pendingPower() != 0) ShotHarness.fail("a roll happened without enough dust");
            // Plenty of dust, and a quill.
            p.containerMenu.getSlot(1).set(new ItemStack(ModItems.LUMEN_DUST.get(), 40));
            p.containerMenu.getSlot(2).set(new ItemStack(ModItems.QUILL_OF_INSIGHT.get()));
        }));
        // Hovers the third visible row to capture a row tooltip on a row other than the selected
        // one.
        step(out, "ui_lectern_s3_row_tooltip", 12, mc -> hover(mc, lectern(mc).rowBounds(2)));
        step(out, "ui_lectern_s3_selected", 8, mc -> move(mc, 4, 4));
        // Find a seed whose inscribe roll is 2 and whose refine lifts it to 4,
        // seed the player's random with it, then click inscribe in the same tick.
        step(out, null, 1, mc -> {
            ShotHarness.onServer(mc, p -> {
                // Tries seeds 0 to 19999. Each seed's inscribe and refine rolls are drawn in
                // sequence from one RandomSource with the same mastery, quill bonus and cap as the
                // menu is expected to use. The first seed giving 2 then 4 is set on the player's
                // random. If none matches, the random is left as it was, and the refine checks
                // below guard on power below 5.
                for (long seed = 0; seed < 20000; seed++) {
                    RandomSource r = RandomSource.create(seed);
                    int a = Roll.inscribe(r::nextInt, Mastery.STUDIED, ArcaneLecternMenu.QUILL_ROLL_BONUS, 5);
                    int b = Roll.refine(r::nextInt, a, Mastery.STUDIED, ArcaneLecternMenu.QUILL_ROLL_BONUS, 5);
                    if (a == 2 && b == 4) { p.getRandom().setSeed(seed); break; }
                }
            });
            // The click happens in the same step as the seeding, so nothing else can draw from the
            // player's random in between.
            click(mc, lectern(mc).inscribeBounds());
        });
        // Waits of 5 and then 13 more let two separate moments of the roll animation be captured.
        step(out, "ui_lectern_s3_spin", 5, mc -> move(mc, 4, 4));
        step(out, "ui_lectern_s3_reveal", 13, mc -> {});
        step(out, "ui_lectern_s3_rolled", 30, mc -> ShotHarness.onServer(mc, p -> {
            ArcaneLecternMenu m = (ArcaneLecternMenu) p.containerMenu;
            ShotHarness.note("rolled power " + m.pendingPower() + ", dust left " + dust(p));
            if (m.pendingPower() <= 0) ShotHarness.fail("inscribe click did not roll");
            // Expected dust after inscribe: 40 − 4 = 36.
            if (dust(p) != 36) ShotHarness.fail("inscribe should cost 4 dust (40 -> 36), have " + dust(p));
        }));
        step(out, "ui_lectern_s3_refine_tooltip", 10, mc -> hover(mc, lectern(mc).refineBounds()));
        step(out, null, 2, mc -> click(mc, lectern(mc).refineBounds()));
        step(out, "ui_lectern_s3_refined", 40, mc -> move(mc, 4, 4));
        step(out, null, 4, mc -> ShotHarness.onServer(mc, p -> {
            ArcaneLecternMenu m = (ArcaneLecternMenu) p.containerMenu;
            ShotHarness.note("after refine: power " + m.pendingPower() + ", refines "
                    + m.refinesUsed() + ", dust " + dust(p));
            // Only checked while the power stayed below 5.
            if (m.pendingPower() < 5) {
                if (m.refinesUsed() != 1) ShotHarness.fail("refine click did not refine (refines used " + m.refinesUsed() + ")");
                if (dust(p) != 34) ShotHarness.fail("refine should cost 2 dust (36 -> 34), have " + dust(p));
            }
        }));
        // Hover Accept.
        step(out, "ui_lectern_s3_accept_tooltip", 10, mc -> hover(mc, lectern(mc).acceptBounds()));
        // The same revealed lectern state is re-shot at scales 2 and 4. Each iteration's lambda
        // captures that iteration's own s.
        for (int s : new int[]{2, 4}) {
            step(out, null, 4, mc -> scale(mc, s));
            // Revealed state and a row tooltip at the other scales.
            step(out, "ui_lectern_s" + s + "_rolled", 10, mc -> move(mc, 4, 4));
            step(out, "ui_lectern_s" + s + "_row_tooltip", 10, mc -> hover(mc, lectern(mc).rowBounds(1)));
        }
        // Goes back to scale 3 so the accepted and nothing-fits shots match the earlier scale-3
        // set.
        step(out, null, 4, mc -> scale(mc, 3));
        // Accept enchants the sword.
        step(out, null, 2, mc -> click(mc, lectern(mc).acceptBounds()));
        step(out, "ui_lectern_s3_accepted", 12, mc -> {
            move(mc, 4, 4);
            ShotHarness.onServer(mc, p -> {
                ItemStack sword = p.containerMenu.getSlot(0).getItem();
                ItemEnchantments ench = EnchantmentHelper.getEnchantmentsForCrafting(sword);
                ShotHarness.note("sword after accept: " + ench);
                // Exactly one enchantment is expected, the accepted pending power on a sword that
                // started unenchanted.
                if (ench.size() != 1) ShotHarness.fail("accept click: expected 1 enchantment on the sword, got " + ench.size());
            });
        });
        // Nothing fits: a fishing rod in the lectern.
        step(out, null, 4, mc -> ShotHarness.onServer(mc, p -> {
            // Empties all three lectern slots and puts a diamond sword in inventory index 9 before
            // the fishing rod goes in.
            p.containerMenu.getSlot(0).set(ItemStack.EMPTY);
            p.containerMenu.getSlot(1).set(ItemStack.EMPTY);
            p.containerMenu.getSlot(2).set(ItemStack.EMPTY);
            p.getInventory().setItem(9, new ItemStack(Items.DIAMOND_SWORD));
        }));
        step(out, "ui_lectern_s3_nothing_fits", 10, mc -> ShotHarness.onServer(mc, p ->
                p.containerMenu.getSlot(0).set(new ItemStack(Items.FISHING_ROD))));
        step(out, null, 4, mc -> ShotHarness.onServer(mc, p -> {
            // The slot is emptied before closing the container.
            p.containerMenu.getSlot(0).set(ItemStack.EMPTY);
            p.closeContainer();
        }));

        // === Inventory tooltips: two tomes and enchanted gear, hovered plain
        // and with forced detail.
        step(out, null, 6, mc -> ShotHarness.onServer(mc, p -> {
            // Starts from an empty inventory so the hovered indices 9 to 11 hold exactly these
            // stacks.
            p.getInventory().clearContent();
            p.getInventory().setItem(9, TomeItem.create(ModItems.TOME_MASTERED.get(), id("minecraft:sharpness")));
            p.getInventory().setItem(10, TomeItem.create(ModItems.TOME_GLIMPSED.get(), id("minecraft:sharpness")));
            ItemStack sword = new ItemStack(Items.IRON_SWORD);
            // Enchantments come from the level's registry. getOrThrow fails loudly on an unknown
            // id rather than enchanting with nothing.
            Registry<Enchantment> reg = p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
            sword.enchant(reg.getOrThrow(ResourceKey.create(
                    Registries.ENCHANTMENT, id("minecraft:sharpness"))), 3);
            sword.enchant(reg.getOrThrow(ResourceKey.create(
                    Registries.ENCHANTMENT, id("minecraft:fortune"))), 2);
            p.getInventory().setItem(11, sword);
        }));
        // The inventory screen is opened client-side only. hoverInventorySlot finds the slots
        // through its menu.
        step(out, null, 6, mc -> mc.gui.setScreen(new InventoryScreen(mc.player)));
        step(out, "ui_tooltip_tome_raise", 10, mc -> hoverInventorySlot(mc, 9));
        step(out, "ui_tooltip_tome_nothing", 10, mc -> hoverInventorySlot(mc, 10));
        step(out, "ui_tooltip_gear", 10, mc -> hoverInventorySlot(mc, 11));
        step(out, "ui_tooltip_gear_shift", 10, mc -> {
            ArcaneTooltips.forceDetail = true; // as if shift were held
            hoverInventorySlot(mc, 11);
        });
        // Resets forceDetail so tooltips in later sections render in their normal, non-detailed
        // form.
        step(out, null, 4, mc -> { ArcaneTooltips.forceDetail = false; mc.gui.setScreen(null); });

        // === Deconstruction Table ===================================================
        for (int s : new int[]{3, 2, 4}) {
            // Closing before reopening leaves exactly one table menu open, whatever was open
            // before.
            step(out, null, 6, mc -> {
                scale(mc, s);
                ShotHarness.onServer(mc, p -> {
                    p.closeContainer();
                    BlockPos pos = p.blockPosition().offset(2, 0, 3);
                    p.openMenu(p.level().getBlockState(pos).getMenuProvider(p.level(), pos));
                });
            });
            if (s == 3) step(out, "ui_decon_s3_empty", 10, mc -> move(mc, 4, 4));
            // A sword with five enchantments; Unbreaking III should deepen Glimpsed to Studied.
            step(out, null, 4, mc -> ShotHarness.onServer(mc, p -> {
                ItemStack sword = new ItemStack(Items.DIAMOND_SWORD);
                Registry<Enchantment> reg = p.level().registryAccess().lookupOrThrow(
                        Registries.ENCHANTMENT);
                sword.enchant(reg.getOrThrow(ResourceKey.create(
                        Registries.ENCHANTMENT, id("minecraft:sharpness"))), 4);
                sword.enchant(reg.getOrThrow(ResourceKey.create(
                        Registries.ENCHANTMENT, id("minecraft:looting"))), 3);
                sword.enchant(reg.getOrThrow(ResourceKey.create(
                        Registries.ENCHANTMENT, id("minecraft:unbreaking"))), 3);
                sword.enchant(reg.getOrThrow(ResourceKey.create(
                        Registries.ENCHANTMENT, id("minecraft:fire_aspect"))), 1);
                sword.enchant(reg.getOrThrow(ResourceKey.create(
                        Registries.ENCHANTMENT, id("minecraft:sweeping_edge"))), 3);
                p.containerMenu.getSlot(0).set(sword);
            }));
            step(out, "ui_decon_s" + s + "_preview", 10, mc -> move(mc, 4, 4));
            if (s == 3) {
                step(out, "ui_decon_s3_more_tooltip", 10, mc -> {
                    DeconstructionScreen ds = (DeconstructionScreen) mc.gui.screen();
                    int[] b = ds.buttonBounds();
                    move(mc, b[0] + 30, b[1] - 40); // over the previews, not the button
                });
                // The button's tooltip, hovered; then click for the toasts.
                step(out, "ui_decon_s3_button_tooltip", 10, mc -> hover(mc, ((DeconstructionScreen) mc.gui.screen()).buttonBounds()));
                step(out, null, 2, mc -> { ShotHarness.keepToasts = true; click(mc, ((DeconstructionScreen) mc.gui.screen()).buttonBounds()); });
                step(out, "ui_decon_s3_done_toasts", 30, mc -> {
                    move(mc, 4, 4);
                    ShotHarness.onServer(mc, p -> {
                        // A non-empty slot 0 after the click means the deconstruct did not take
                        // the sword.
                        if (!p.containerMenu.getSlot(0).getItem().isEmpty()) {
                            ShotHarness.fail("deconstruct click did not consume the item");
                        }
                        if (KnowledgeManager.mastery(p, id("minecraft:unbreaking")) != Mastery.STUDIED) {
                            ShotHarness.fail("unbreaking III should deepen Glimpsed to Studied");
                        }
                    });
                });
                step(out, null, 2, mc -> ShotHarness.keepToasts = false);
            } else {
                // At scales 2 and 4 the sword is removed rather than deconstructed, so the next
                // iteration reopens an empty table.
                step(out, null, 2, mc -> ShotHarness.onServer(mc, p ->
                        p.containerMenu.getSlot(0).set(ItemStack.EMPTY)));
            }
        }
        step(out, null, 4, mc -> ShotHarness.onServer(mc, ServerPlayer::closeContainer));

        // === Codex ==================================================================
        for (int s : new int[]{3, 2, 4}) {
            // A new CodexScreen for each scale, so every page-1 shot starts unselected and
            // unfiltered.
            step(out, null, 6, mc -> { scale(mc, s); mc.gui.setScreen(new CodexScreen()); });
            step(out, "ui_codex_s" + s + "_page1", 10, mc -> move(mc, 4, 4));
            if (s == 3) {
                step(out, null, 2, mc -> click(mc, ((CodexScreen) mc.gui.screen()).rowBounds(2)));
                step(out, "ui_codex_s3_selected", 8, mc -> move(mc, 4, 4));
                step(out, null, 1, mc -> click(mc, ((CodexScreen) mc.gui.screen()).forwardBounds()));
                // Only a short wait after the forward click, so the page flip is captured
                // mid-turn. The next shot waits until it has settled.
                step(out, "ui_codex_s3_turning", 2, mc -> {});       // mid-flip
                step(out, "ui_codex_s3_page2", 12, mc -> move(mc, 4, 4));
                // Filter to Mastered, then clear the filter again.
                step(out, null, 2, mc -> click(mc, ((CodexScreen) mc.gui.screen()).chipBounds(3)));
                step(out, "ui_codex_s3_filter_mastered", 8, mc -> hover(mc, ((CodexScreen) mc.gui.screen()).chipBounds(3)));
                step(out, null, 2, mc -> click(mc, ((CodexScreen) mc.gui.screen()).chipBounds(0)));
                // Search: click the field, type, watch the list narrow.
                step(out, null, 2, mc -> { CodexScreen cs = (CodexScreen) mc.gui.screen(); int[] b = cs.chipBounds(0); click(mc, b[0] + 30, b[1] - 13); type(mc, "ing"); });
                step(out, "ui_codex_s3_search", 8, mc -> {
                    move(mc, 4, 4);
                    String v = ((CodexScreen) mc.gui.screen()).searchBox().getValue();
                    ShotHarness.note("codex search field: '" + v + "'");
                    // Confirms the characters reached the field's value and not some other widget.
                    if (!v.equals("ing")) ShotHarness.fail("typing did not reach the codex search field: '" + v + "'");
                });
            }
        }
        step(out, null, 4, mc -> mc.gui.setScreen(null));

        // === HUD: the study progress over live gameplay, then the learned toast ======
        step(out, null, 6, mc -> {
            scale(mc, 3);
            ShotHarness.onServer(mc, p -> {
                p.getInventory().clearContent();
                // Respiration is not among the powers learned earlier, so studying this tome is
                // the only way it can reach STUDIED.
                p.getInventory().setItem(0, TomeItem.create(ModItems.TOME_STUDIED.get(), id("minecraft:respiration")));
            });
            // Selects hotbar slot 0 on the client, so the use key acts on the tome.
            mc.player.getInventory().setSelectedSlot(0);
            mc.player.setXRot(10.0F);
        });
        step(out, null, 4, mc -> {
            ShotHarness.keepToasts = true; // keep the learned toast for the shot
            KeyMapping.click(InputConstants.getKey(mc.options.keyUse.saveString()));
            mc.options.keyUse.setDown(true); // held until released below
        });
        // Shot partway through the hold to catch the study progress. The next 34 waits let the
        // study complete before the toast shot.
        step(out, "ui_hud_studying", 26, mc -> {});
        step(out, null, 34, mc -> {});
        step(out, "ui_hud_learned_toast", 20, mc -> {
            mc.options.keyUse.setDown(false);
            ShotHarness.onServer(mc, p -> {
                Mastery m = KnowledgeManager.mastery(p, id("minecraft:respiration"));
                ShotHarness.note("respiration after study: " + m);
                if (m != Mastery.STUDIED) ShotHarness.fail("holding use on a Studied tome did not teach Studied (" + m + ")");
            });
        });
        // A deepening toast.
        step(out, "ui_toast_deepened", 24, mc -> ArcaneFeedback.announceForTest(id("minecraft:efficiency"), 2, 3));
        // Toasts are cleared once keepToasts is off, so none carry over into the bookshelf shots.
        step(out, null, 4, mc -> { ShotHarness.keepToasts = false; mc.gui.toastManager().clear(); });

        // === Hidden treasure — brushing a suspicious bookshelf ===
        step(out, null, 10, mc -> { // a pocket of bookshelves around one suspicious shelf
            // The suspicious shelf sits at head height, four blocks ahead, framed by ordinary
            // bookshelves to its sides and below.
            ShotHarness.cmd(mc, "setblock ~ ~1 ~4 arcane:suspicious_bookshelf");
            ShotHarness.cmd(mc, "setblock ~-1 ~1 ~4 minecraft:bookshelf");
            ShotHarness.cmd(mc, "setblock ~1 ~1 ~4 minecraft:bookshelf");
            ShotHarness.cmd(mc, "setblock ~ ~ ~4 minecraft:bookshelf");
            ShotHarness.cmd(mc, "setblock ~-1 ~ ~4 minecraft:bookshelf");
            ShotHarness.cmd(mc, "setblock ~1 ~ ~4 minecraft:bookshelf");
            mc.player.setYRot(0.0F);
            mc.player.setXRot(5.0F);
        });
        step(out, "ui_shelf_found", 12, mc -> ShotHarness.onServer(mc, p -> {
            // Same offset as the setblock above. The block entity must be brushable, or the step
            // fails with "no shelf".
            BlockPos pos = p.blockPosition().offset(0, 1, 4);
            if (p.level().getBlockEntity(pos) instanceof BrushableBlockEntity be) {
                // Brush repeatedly, ten ticks apart, until it finishes.
                boolean done = false;
                // Up to 40 brush calls. Each passes a time 10 ticks later than the last, so
                // progress can advance within one step instead of across real ticks. NORTH is the
                // face toward the player, who stands on the −Z side.
                for (int i = 0; i < 40 && !done; i++) {
                    done = be.brush(p.level().getGameTime() + i * 10L, p.level(), p, Direction.NORTH,
                            new ItemStack(Items.BRUSH));
                }
                if (!done) ShotHarness.fail("brushing never finished");
            } else {
                ShotHarness.fail("no shelf");
            }
        }));

        step(out, null, 4, mc -> scale(mc, 3)); // back to scale 3
    }

    /** Wheel the known list down until {@code id} is visible. */
    private static void scrollTo(Minecraft mc, Identifier id) {
        // Hovers inside the third row so wheel events reach the list. It then scrolls down one
        // notch at a time, up to 20 notches, stopping as soon as the target has a visible row.
        ArcaneLecternScreen s = lectern(mc);
        int[] r = s.rowBounds(2);
        move(mc, r[0] + 20, r[1] + 4);
        for (int i = 0; i < 20 && s.visibleRowOf(id) < 0; i++) {
            mc.mouseHandler.onScroll(mc.getWindow().handle(), 0, -1);
        }
        if (s.visibleRowOf(id) < 0) ShotHarness.fail(id + " never became visible in the lectern list");
        move(mc, 4, 4); // leave the hover spot
    }

    /** Hover the inventory-screen slot showing a given player-inventory index. */
    private static void hoverInventorySlot(Minecraft mc, int invIndex) {
        // Positions the slot relative to the screen's centred panel, using the vanilla inventory
        // background of 176x166. Slots are matched by container and container index, because menu
        // slot numbers differ from player-inventory indices. slot.x and slot.y are a slot's
        // top-left, so adding 8 hits the centre of the 16-pixel slot.
        AbstractContainerScreen<?> screen =
                (AbstractContainerScreen<?>) mc.gui.screen();
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        for (Slot slot : screen.getMenu().slots) {
            if (slot.container == mc.player.getInventory() && slot.getContainerSlot() == invIndex) {
                move(mc, left + slot.x + 8, top + slot.y + 8); // slot center
                return;
            }
        }
        ShotHarness.fail("inventory slot " + invIndex + " not found");
    }
}
