/*
 * Draws the client side of a lectern container where the player picks an enchantment option,
 * inscribes it to roll a power, refines the roll, and accepts it. The menu owns the real state:
 * options, selection, pending power, roll counter, dust, refines and free mode. The screen reads
 * that state every tick and frame, and sends choices back as button ids through
 * handleInventoryButtonClick: a row index selects an option, 1000 inscribes, 1001 refines and 1002
 * accepts. containerTick watches the roll counter to start a RollReveal, which drawDetails plays
 * back in tick-plus-partial time. One set of blocked-reason methods decides button enabling, click
 * handling and tooltip reasons.
 */
package com.pridatra.arcane.client;

import com.pridatra.arcane.lectern.ArcaneLecternMenu;
import com.pridatra.arcane.lectern.LecternOptions;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.logic.Roll;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Every layout constant below is an offset from leftPos/topPos in GUI pixels.
 */
public class ArcaneLecternScreen extends AbstractContainerScreen<ArcaneLecternMenu> {
    //  Texture
    static final int W = 270;
    /**
     * W and H are passed to super as the image size, so leftPos/topPos centre this 270x226 area.
     * They are also the drawn size of the background, which comes from a 512x256 sheet.
     */
    static final int H = 226;

    // Options list
    static final int LIST_X = 43;
    static final int LIST_Y = 17;
    /**
     * Rows are this wide. Names are fitted to LIST_W - 19 because the tier marker sits at +6 and
     * the text starts at +15.
     */
    static final int LIST_W = 104;
    static final int ROW_H = 18;
    /**
     * Visible row count. The list scrolls one option at a time, so maxScroll is options.size() -
     * ROWS.
     */
    static final int ROWS = 6;
    /**
     * The scroll thumb is drawn at leftPos + SCROLL_X, just right of the list. mouseScrolled
     * widens the list area by 14 so the wheel also works over the thumb.
     */
    static final int SCROLL_X = 150; // relative

    // Detail panel
    static final int DETAIL_X = 159;
    static final int DETAIL_Y = 17;
    static final int DETAIL_W = 103;
    static final int DETAIL_H = 82;

    static final int BTN_X = 158;
    static final int BTN_Y = 103;
    static final int BTN_W = 105;
    static final int BTN_H = 20;
    static final int BTN_GAP = 3;
    /**
     * Refine takes HALF_W of the 105-pixel strip. Accept gets the rest after BTN_GAP: 105 - 58 - 3
     * = 44 pixels, starting at BTN_X + 61.
     */
    static final int HALF_W = 58;

    /**
     * Index of the first visible option. Wheel and key input can push it out of range; drawList
     * clamps it on the next frame.
     */
    private int scroll;

    // time in ticks
    private int ticks;
    /**
     * Roll counter seen on the previous tick. A change means the menu performed a new roll.
     */
    private int lastRollCounter;
    /**
     * Power shown before the current roll, used as the reveal's start value. It only advances when
     * no reveal is running, so during an animation it still holds the old value.
     */
    private int lastPending;

    /**
     * Animation of the latest roll, or null when the panel shows the menu's pending power
     * directly.
     */
    private RollReveal reveal;
    /**
     * Tick the reveal started. It is a float so it combines with the partial tick in animTime.
     */
    private float revealStart;
    /**
     * Highest lit-pip count already chimed for, so each pip sounds once per reveal.
     */
    private int chimed;

    /**
     * Label offsets are in the screen's local coordinates, as extractLabels draws them.
     */
    public ArcaneLecternScreen(ArcaneLecternMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, W, H);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 54;
        this.inventoryLabelY = 131;
    }

    /**
     * Runs once per client tick. It advances ticks, which drives both animation time and the
     * ghost-icon cycle.
     */
    @Override
    public void containerTick() {
        super.containerTick();
        this.ticks++;

        // Both values come from the menu, so a change here reflects the roll result the menu now
        // holds.
        int rc = this.menu.rollCounter();
        int pending = this.menu.pendingPower();

        // New roll: start the reveal
        if (rc != this.lastRollCounter) {
            LecternOptions.Option o = this.menu.selectedOption();
            // A reveal starts only when the counter increased, an option is selected and power is
            // positive. Any other counter change just resyncs. The last argument is a long built
            // from counter and tick: rc 3 at tick 200 gives 3 * 31 + 200 = 293.
            if (rc > this.lastRollCounter && o != null && pending > 0) {
                this.reveal = new RollReveal(this.lastPending, pending, o.maxLevel(), rc * 31L + this.ticks);
                this.revealStart = this.ticks;
                this.chimed = 0;
            }
            // Updated whether or not a reveal started, so one change is handled only once.
            this.lastRollCounter = rc;
        }

        // If the menu's power no longer matches what the reveal is heading to, for example after
        // it resets to 0, the animation is dropped and the real value is shown.
        if (this.reveal != null && pending != this.reveal.target()) {
            // The roll was abandoned before it landed: settle on the truth
            this.reveal = null;
        }

        // lastPending catches up only when idle or when the reveal is done. This keeps the value
        // the player last saw as the next roll's starting point.
        if (this.reveal == null || this.reveal.done(this.ticks - this.revealStart)) {
            this.lastPending = pending;
        }
    }
    /**
     * Elapsed reveal time in ticks including the partial tick. It is Float.MAX_VALUE when there is
     * no reveal.
     */
    private float animTime(float partial) {
        return this.reveal == null ? Float.MAX_VALUE : this.ticks - this.revealStart + partial;
    }

    /**
     * True while a reveal exists and has not yet shown its result. Click and tooltip code call it
     * with partial 0, so their answer moves at whole-tick steps.
     */
    private boolean animating(float partial) {
        return this.reveal != null && !this.reveal.revealed(animTime(partial));
    }

    /** Why inscribing is unavailable, or null if it's ready. */
    private Component inscribeBlocked(LecternOptions.Option o) {
        if (o == null)
            return Component.translatable("screen.arcane.lectern.reason.choose");
        // Free mode skips the dust check. The message gets both the cost and the current count,
        // e.g. cost 4 with 2 held.
        int cost = this.menu.inscribeCost(o);
        if (!this.menu.freeMode() && this.menu.dustCount() < cost)
            return Component.translatable("screen.arcane.lectern.reason.dust", cost, this.menu.dustCount());
        return null;
    }

    /**
     * Callers only pass a non-null option. The check order decides which single reason is shown:
     * rolling, then already at max, then no refines left, then not enough dust.
     */
    private Component refineBlocked(LecternOptions.Option o) {
        if (animating(0)) return Component.translatable("screen.arcane.lectern.reason.rolling");
        if (this.menu.pendingPower() >= o.maxLevel())
            return Component.translatable("screen.arcane.lectern.reason.max");
        if (this.menu.refinesUsed() >= this.menu.maxRefines(o))
            return Component.translatable("screen.arcane.lectern.reason.norefines");
        int cost = this.menu.refineCost();
        if (!this.menu.freeMode() && this.menu.dustCount() < cost)
            return Component.translatable("screen.arcane.lectern.reason.dust", cost, this.menu.dustCount());
        return null;
    }

    /**
     * Accepting needs the pending power to beat the item's current level. For example, current III
     * with pending III is blocked, and the reason names III.
     */
    private Component acceptBlocked(LecternOptions.Option o) {
        if (animating(0)) return Component.translatable("screen.arcane.lectern.reason.rolling");
        if (this.menu.pendingPower() <= o.currentLevel())
            return Component.translatable("screen.arcane.lectern.reason.notbetter", ArcaneUi.roman(o.currentLevel()));
        return null;
    }

    /**
     * Returns screen-space {x, y, w, h} for a visible row. Row 2, for example, starts at topPos +
     * 17 + 36.
     */
    public int[] rowBounds(int visibleRow) {
        return new int[]{this.leftPos + LIST_X, this.topPos + LIST_Y + visibleRow * ROW_H, LIST_W, ROW_H};
    }

    /**
     * Searches only the visible rows under the current scroll. It returns -1 when the id is
     * scrolled out of view or not in the list.
     */
    public int visibleRowOf(Identifier id) {
        List<LecternOptions.Option> options = this.menu.options();
        for (int r = 0; r < ROWS && this.scroll + r < options.size(); r++)
            if (options.get(this.scroll + r).id().equals(id)) return r;
        return -1;
    }

    /**
     * The inscribe button uses the full strip width, because it is shown only when refine and
     * accept are not.
     */
    public int[] inscribeBounds() {
        return new int[]{this.leftPos + BTN_X, this.topPos + BTN_Y, BTN_W, BTN_H};
    }

    public int[] refineBounds() {
        return new int[]{this.leftPos + BTN_X, this.topPos + BTN_Y, HALF_W, BTN_H};
    }
    /**
     * Accept starts after the refine half and the gap, at leftPos + 219, and is 44 pixels wide.
     */
    public int[] acceptBounds() {
        return new int[]{this.leftPos + BTN_X + HALF_W + BTN_GAP, this.topPos + BTN_Y, BTN_W - HALF_W - BTN_GAP, BTN_H};
    }

    /**
     * Right-aligned 8 pixels from the panel edge. The width is a 9-pixel icon, a 2-pixel gap and
     * the text: a count 11 pixels wide gives w 22 and x = leftPos + 240.
     */
    private int[] dustBounds() {
        String count = dustText();
        int w = 11 + this.font.width(count);
        return new int[]{this.leftPos + W - 8 - w, this.topPos + 4, w, 10};
    }

    /**
     * b is an {x, y, w, h} array, as returned by the bounds methods.
     */
    private static boolean in(double mx, double my, int[] b) {
        return ArcaneUi.inside(mx, my, b[0], b[1], b[2], b[3]);
    }
    /**
     * Free mode shows "-" instead of a count.
     */
    private String dustText() {
        return this.menu.freeMode() ? "-" : Integer.toString(this.menu.dustCount());
    }

    /**
     * Draw order is layer order: background first, then ghosts, dust counter, list, details and
     * buttons on top.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partial) {
        super.extractBackground(g, mx, my, partial);
        int x = this.leftPos;
        int y = this.topPos;

        ArcaneUi.background(g, ArcaneUi.LECTERN_BG, x, y, W, H, 512, 256);

        drawGhosts(g);
        drawDust(g);
        drawList(g, mx, my);
        drawDetails(g, partial);
        drawButtons(g, mx, my, partial);
    }

    /**
     * Slots 0, 1 and 2 are read as the item, dust and quill inputs. tooltips uses the same index
     * order.
     */
    private void drawGhosts(GuiGraphicsExtractor g) {
        Slot item = this.menu.getSlot(0);
        Slot dust = this.menu.getSlot(1);
        Slot quill = this.menu.getSlot(2);

        if (!item.hasItem()) {
            Identifier[] ghosts = {
                    Identifier.withDefaultNamespace("container/slot/sword"),
                    Identifier.withDefaultNamespace("container/slot/pickaxe"),
                    Identifier.withDefaultNamespace("container/slot/chestplate"),
                    ArcaneUi.GHOST_BOOK
            };
            // Ghost icons cycle every 30 ticks through four entries: at tick 95, 95 / 30 = 3
            // selects the book.
            ArcaneUi.sprite(g, ghosts[(this.ticks / 30) % ghosts.length], this.leftPos + item.x, this.topPos + item.y, 16, 16);
        }

        if (!dust.hasItem())
            ArcaneUi.sprite(g, ArcaneUi.GHOST_DUST, this.leftPos + dust.x, this.topPos + dust.y, 16, 16);

        if (!quill.hasItem())
            ArcaneUi.sprite(g, ArcaneUi.GHOST_QUILL, this.leftPos + quill.x, this.topPos + quill.y, 16, 16);
    }
    /**
     * The counter turns red when the next action cannot be afforded. That action is inscribe if
     * nothing is pending, otherwise refine.
     */
    private void drawDust(GuiGraphicsExtractor g) {
        int[] b = dustBounds();
        LecternOptions.Option o = this.menu.selectedOption();
        int next = o == null ? 0
                : this.menu.pendingPower() == 0 ? this.menu.inscribeCost(o) : this.menu.refineCost();
        boolean lacking = !this.menu.freeMode() && o != null && this.menu.dustCount() < next;

        // The empty-dust icon appears at zero dust, except in free mode.
        ArcaneUi.sprite(g, this.menu.dustCount() <= 0 && !this.menu.freeMode()
                ? ArcaneUi.DUST_OFF : ArcaneUi.DUST, b[0], b[1], 9, 9);
        g.text(this.font, dustText(), b[0] + 11, b[1] + 1,
                lacking ? 0xFF931D2A : ArcaneUi.LABEL, false);
    }

    //  Options list

    private void drawList(GuiGraphicsExtractor g, int mx, int my) {
        // Recomputed every frame, so the option list can change size between frames.
        List<LecternOptions.Option> options = this.menu.options();
        int maxScroll = Math.max(0, options.size() - ROWS);
        // Clamping happens here rather than where scroll changes. With 9 options, maxScroll is 3
        // and any value outside 0 to 3 is pulled back.
        this.scroll = Math.max(0, Math.min(maxScroll, this.scroll));
        int lx = this.leftPos + LIST_X;
        int ly = this.topPos + LIST_Y;

        // The message depends on whether an item is present. The row loop below then draws
        // nothing.
        if (options.isEmpty()) {
            Component msg = this.menu.targetItem().isEmpty()
                    ? Component.translatable("screen.arcane.lectern.empty.noitem")
                    : Component.translatable("screen.arcane.lectern.empty.none");
            g.textWithWordWrap(this.font, msg, lx + 6, ly + 8, LIST_W - 12, ArcaneUi.WELL_BROWN_TEXT, false);
        }

        int sel = this.menu.selectedIndex();
        for (int r = 0; r < ROWS; r++) {
            int idx = this.scroll + r;
            if (idx >= options.size()) break;
            LecternOptions.Option o = options.get(idx);
            int rx = lx;
            int ry = ly + r * ROW_H;
            boolean selected = idx == sel;
            // Hover highlighting applies only to rows that aren't selected, so the selected style
            // wins.
            boolean hover = !selected && ArcaneUi.inside(mx, my, rx, ry, LIST_W, ROW_H);

            ArcaneUi.sprite(g, selected ? ArcaneUi.ROW_SELECTED : hover ? ArcaneUi.ROW_HOVER : ArcaneUi.ROW,
                    rx, ry, LIST_W, ROW_H);
            ArcaneUi.sprite(g, ArcaneUi.tierV(o.mastery().tier()), rx + 6, ry + 2, 5, 15);
            // The name is cut to fit after the tier marker, leaving 19 pixels for the marker and
            // padding.
            String name = ArcaneUi.fit(this.font, o.holder().value().description().getString(), LIST_W - 19);
            int color = selected ? ArcaneUi.ROW_TEXT_SELECTED : hover ? ArcaneUi.ROW_TEXT_HOVER : ArcaneUi.ROW_TEXT;
            g.text(this.font, name, rx + 15, ry + 5, color, selected);
        }

        if (maxScroll > 0) {
            int trackH = ROWS * ROW_H;
            // The thumb height is proportional but at least 15. With 12 options: trackH 108,
            // thumbH max(15, 54) = 54, maxScroll 6, and scroll 3 places the thumb at ly + 27.
            int thumbH = Math.max(15, trackH * ROWS / options.size());
            int thumbY = ly + ((trackH - thumbH) * this.scroll) / maxScroll;
            ArcaneUi.sprite(g, ArcaneUi.SCROLLER, this.leftPos + SCROLL_X, thumbY, 6, thumbH);
        }
    }

    //  Detail panel
    private void drawDetails(GuiGraphicsExtractor g, float partial) {
        // Content is inset 4 pixels on each side of the panel.
        int dx = this.leftPos + DETAIL_X + 4;
        int dy = this.topPos + DETAIL_Y;
        int dw = DETAIL_W - 8;

        LecternOptions.Option o = this.menu.selectedOption();
        // With no selection the panel shows three how-to steps instead. Step 1 is highlighted only
        // once an item with options is present; otherwise step is 0 and no line is highlighted.
        if (o == null) {
            int step = (!this.menu.targetItem().isEmpty() && !this.menu.options().isEmpty()) ? 1 : 0;
            int ly = dy + 6;
            for (int i = 1; i <= 3; i++) {
                boolean current = i == step;
                ArcaneUi.sprite(g, ArcaneUi.pip(current ? "max" : "full", true), dx, ly + 1, 7, 7);
                // Each step wraps to dw - 10 with 10-pixel lines, and steps are 4 pixels apart.
                for (FormattedCharSequence line : this.font.split(
                        Component.translatable("screen.arcane.lectern.howto." + i), dw - 10)) {
                    g.text(this.font, line, dx + 10, ly, current ? ArcaneUi.GOLD : ArcaneUi.WELL_MUTED, false);
                    ly += 10;
                }
                ly += 4;
            }
            return;
        }

        int tier = o.mastery().tier();

        // Name
        g.text(this.font, ArcaneUi.fit(this.font, o.holder().value().description().getString(), dw),
                dx, dy + 4, ArcaneUi.WELL_TEXT, true);

        // Mastery plate + name
        ArcaneUi.sprite(g, ArcaneUi.tierH(tier), dx, dy + 17, 15, 5);
        g.text(this.font, ArcaneUi.masteryName(tier),
                dx + 18, dy + 15, ArcaneUi.tierColor(tier), false);

        ArcaneUi.rule(g, dx, dy + 27, dw, ArcaneUi.WELL_LINE);

        float t = animTime(partial);
        int pending = this.menu.pendingPower();
        int max = o.maxLevel();
        // At most 10 pips are drawn. Above 6 they shrink to 7 pixels with a 2-pixel gap. For max
        // 5: pipsW = 5 * 11 + 4 * 3 = 67, centred at px = leftPos + 159 + 18.
        int count = Math.min(max, 10);
        boolean small = count > 6;
        int pip = small ? 7 : 11;
        int gap = small ? 2 : 3;
        int pipsW = count * pip + (count - 1) * gap;
        int px = this.leftPos + DETAIL_X + (DETAIL_W - pipsW) / 2;
        int py = dy + 33 + (small ? 2 : 0);

        boolean spinning = this.reveal != null && this.reveal.spinning(t);
        // Lit count comes from the menu when idle, from the spin while spinning, and from the
        // reveal's landing progress otherwise.
        int lit = this.reveal == null ? pending : spinning ? this.reveal.spinValue(t) : this.reveal.litPips(t);
        boolean revealedNow = this.reveal == null || this.reveal.revealed(t);

        // Each newly lit pip after the spin plays a chime whose pitch rises with progress. For
        // example, 3 of 5 lit gives 0.7 + 0.9 * 0.6 = 1.24.
        if (this.reveal != null && !spinning && lit > this.chimed) {
            this.chimed = lit;
            ArcaneUi.play(SoundEvents.AMETHYST_BLOCK_CHIME, 0.7F + 0.9F * lit / Math.max(1, max), 0.6F);
        }
        // Max styling waits until the result is revealed, so the gold look does not appear before
        // the roll lands.
        boolean atMax = pending >= max && revealedNow;

        for (int i = 0; i < count; i++) {
            int x = px + i * (pip + gap);
            String kind = i < lit ? (spinning ? "flicker" : atMax ? "max" : "full") : "empty";
            ArcaneUi.sprite(g, ArcaneUi.pip(kind, small), x, py, pip, pip);
            // Pips below the item's current level get an outline 1 pixel larger on every side.
            if (i < o.currentLevel())
                ArcaneUi.sprite(g, ArcaneUi.pip("current", small), x - 1, py - 1, pip + 2, pip + 2);
        }
        // Four 1-pixel lines frame the lit pips, with alpha up to 140 scaled by glow. Glow 0.5
        // gives alpha 70. Gold is used at max, violet otherwise.
        float glow = this.reveal == null ? 0 : this.reveal.glow(t);
        if (glow > 0.02F && lit > 0) {
            int alpha = (int) (glow * 140);
            int col = (alpha << 24) | (atMax ? 0xFFD36B : 0xB69CFF);
            int gx0 = px - 3;
            int gx1 = px + lit * (pip + gap) - gap + 3;
            g.fill(gx0, py - 3, gx1, py - 2, col);
            g.fill(gx0, py + pip + 2, gx1, py + pip + 3, col);
            g.fill(gx0 - 1, py - 2, gx0, py + pip + 2, col);
            g.fill(gx1, py - 2, gx1 + 1, py + pip + 2, col);
        }

        int cx = this.leftPos + DETAIL_X + DETAIL_W / 2;
        int resultY = dy + 50;
        // While a reveal is unfinished the text reads "rolling". Otherwise it shows the
        // enchantment name at the pending power, or the possible range when nothing is pending.
        if (spinning || (this.reveal != null && !revealedNow)) {
            g.centeredText(this.font, Component.translatable("screen.arcane.lectern.rolling"), cx, resultY, ArcaneUi.WELL_MUTED);
        } else if (pending > 0) {
            Component name = Enchantment.getFullname(o.holder(), pending);
            String s = ArcaneUi.fit(this.font, name.getString(), dw);
            g.centeredText(this.font, Component.literal(s), cx, resultY, atMax ? ArcaneUi.GOLD : ArcaneUi.WELL_TEXT);
        } else {
            g.centeredText(this.font,
                    Component.translatable("screen.arcane.lectern.range", ArcaneUi.roman(max)),
                    cx, resultY, ArcaneUi.WELL_MUTED);
        }

        int infoColor = ArcaneUi.WELL_MUTED;
        Component info;
        // The info line is chosen in order: chance of full power when nothing is pending, nothing
        // while unrevealed, full power at max, kept or improved after a refine, and chance again
        // otherwise. A chance of 0.375 shows as 38.
        if (pending == 0) {
            int pct = (int) Math.round(100.0 * Roll.chanceAtLeast(max, o.mastery(),
                    this.menu.quillBonus(), max));
            info = Component.translatable("screen.arcane.lectern.chance.full", pct);
        } else if (!revealedNow) {
            info = null;
        } else if (atMax) {
            info = Component.translatable("screen.arcane.lectern.fullpower");
            infoColor = ArcaneUi.GOLD;
        } else if (this.reveal != null && this.reveal.refine() && !this.reveal.improved()) {
            info = Component.translatable("screen.arcane.lectern.kept", ArcaneUi.roman(pending));
        } else if (this.reveal != null && this.reveal.refine()) {
            info = Component.translatable("screen.arcane.lectern.improved", ArcaneUi.roman(this.reveal.previous()));
            infoColor = ArcaneUi.GREEN;
        } else {
            int pct = (int) Math.round(100.0 * Roll.chanceAtLeast(max, o.mastery(),
                    this.menu.quillBonus(), max));
            info = Component.translatable("screen.arcane.lectern.chance.full", pct);
        }
        if (info != null)
            g.centeredText(this.font, Component.literal(ArcaneUi.fit(this.font, info.getString(), dw)),
                    cx, dy + 61, infoColor);

        // Dust shortfall or refines left
        int sy = dy + 72;
        // The cost checked is the same next-action cost drawDust uses.
        int need = pending == 0 ? this.menu.inscribeCost(o) : this.menu.refineCost();
        // Only warn about dust when the next action is still possible
        boolean dustShort = !this.menu.freeMode() && this.menu.dustCount() < need
                && (pending == 0 || (revealedNow && pending < max
                && this.menu.refinesUsed() < this.menu.maxRefines(o)));

        if (dustShort) {
            Component reason = Component.translatable("screen.arcane.lectern.reason.dust.short", need);
            ArcaneUi.sprite(g, ArcaneUi.DUST_OFF, dx, sy - 1, 9, 9);
            g.text(this.font, ArcaneUi.fit(this.font, reason.getString(), dw - 11), dx + 11, sy, ArcaneUi.RED, false);
        } else {
            Component label = Component.translatable("screen.arcane.lectern.refines.left");
            g.text(this.font, label, dx, sy, ArcaneUi.WELL_MUTED, false);
            int total = this.menu.maxRefines(o);
            int used = this.menu.refinesUsed();
            int rx = dx + this.font.width(label) + 4;
            // Used refines show as empty pips and the remaining ones as full. While a quill is
            // present the last pip uses the quill sprite: total 3, used 1 draws empty, full,
            // quill.
            for (int i = 0; i < total; i++) {
                boolean left = i >= used;
                boolean quill = this.menu.hasQuill() && i == total - 1;
                ArcaneUi.sprite(g, ArcaneUi.pip(!left ? "empty" : quill ? "quill" : "full", true),
                        rx + i * 9, sy, 7, 7);
            }
        }
    }

    //  Buttons
    private void drawButtons(GuiGraphicsExtractor g, int mx, int my, float partial) {
        // With no selection or nothing pending, a single inscribe button fills the strip.
        // Otherwise refine and accept share it.
        LecternOptions.Option o = this.menu.selectedOption();
        boolean free = this.menu.freeMode();

        // Within this branch the displayed cost is 0 with no selection or in free mode.
        if (o == null || this.menu.pendingPower() == 0) {
            int cost = o == null ? 0 : this.menu.inscribeCost(o);
            boolean can = inscribeBlocked(o) == null;
            int[] b = inscribeBounds();
            ArcaneUi.button(g, this.font, Component.translatable("screen.arcane.lectern.inscribe"),
                    b[0], b[1], b[2], b[3], can, can && in(mx, my, b),
                    free ? 0 : cost, free || this.menu.dustCount() >= cost);
            return;
        }

        boolean canRefine = refineBlocked(o) == null;
        boolean canAccept = acceptBlocked(o) == null;
        // The refine cost is hidden when no refine could happen anyway, whatever the dust count.
        boolean refinable = this.menu.refinesUsed() < this.menu.maxRefines(o)
                && this.menu.pendingPower() < o.maxLevel();

        int[] r = refineBounds();
        int[] a = acceptBounds();
        ArcaneUi.button(g, this.font, Component.translatable("screen.arcane.lectern.refine"),
                r[0], r[1], r[2], r[3], canRefine, canRefine && in(mx, my, r),
                !free && refinable ? this.menu.refineCost() : 0,
                free || this.menu.dustCount() >= this.menu.refineCost());
        ArcaneUi.button(g, this.font, Component.translatable("screen.arcane.lectern.accept"),
                a[0], a[1], a[2], a[3], canAccept, canAccept && in(mx, my, a),
                0, true);
    }

    /**
     * Labels are drawn in local coordinates, using the offsets set in the constructor.
     */
    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int xm, int ym) {
        g.text(this.font, this.title, this.titleLabelX, this.titleLabelY, ArcaneUi.LABEL, false);
        g.text(this.font, Component.translatable("screen.arcane.lectern.inventory"),
                this.inventoryLabelX, this.inventoryLabelY, ArcaneUi.LABEL, false);
    }

    /**
     * Tooltips are queued after the normal render pass, for the next frame.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partial) {
        super.extractRenderState(g, mx, my, partial);
        tooltips(g, mx, my);
    }
    /**
     * The first matching area wins: option rows, then the buttons for the current state, then the
     * dust counter, then hints for empty input slots.
     */
    private void tooltips(GuiGraphicsExtractor g, int mx, int my) {
        if (!this.menu.getCarried().isEmpty()) return; // don't fight with carried items

        List<LecternOptions.Option> options = this.menu.options();
        for (int r = 0; r < ROWS; r++) {
            int idx = this.scroll + r;
            if (idx >= options.size()) break;
            if (in(mx, my, rowBounds(r))) {
                g.setComponentTooltipForNextFrame(this.font, optionTooltip(options.get(idx)), mx, my);
                return;
            }
        }

        LecternOptions.Option o = this.menu.selectedOption();
        if (o != null && this.menu.pendingPower() != 0) {
            if (in(mx, my, refineBounds())) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("screen.arcane.lectern.tip.refine", this.menu.refineCost()));
                Component reason = refineBlocked(o);
                if (reason != null) lines.add(reason.copy().withStyle(ChatFormatting.RED));
                g.setComponentTooltipForNextFrame(this.font, lines, mx, my);
                return;
            }
            if (in(mx, my, acceptBounds())) {
                List<Component> lines = new ArrayList<>();
                lines.add(Component.translatable("screen.arcane.lectern.tip.accept",
                        Enchantment.getFullname(o.holder(), this.menu.pendingPower())));
                Component reason = acceptBlocked(o);
                if (reason != null) lines.add(reason.copy().withStyle(ChatFormatting.RED));
                g.setComponentTooltipForNextFrame(this.font, lines, mx, my);
                return;
            }
        } else if (in(mx, my, inscribeBounds())) {
            // This path handles no selection or nothing pending. With no selection, only the
            // "choose" reason is shown.
            List<Component> lines = new ArrayList<>();
            Component reason = inscribeBlocked(o);
            if (o != null) lines.add(Component.translatable("screen.arcane.lectern.tip.inscribe", this.menu.inscribeCost(o)));
            if (reason != null) lines.add(reason.copy().withStyle(ChatFormatting.RED));
            if (!lines.isEmpty()) g.setComponentTooltipForNextFrame(this.font, lines, mx, my);
            return;
        }

        if (in(mx, my, dustBounds())) {
            g.setTooltipForNextFrame(this.font,
                    this.menu.freeMode() ? Component.translatable("screen.arcane.lectern.dust.free")
                            : Component.translatable("screen.arcane.lectern.dust", this.menu.dustCount()),
                    mx, my);
            return;
        }

        // Hints only appear for empty slots among the first three, and the slot index picks the
        // key: 0 item, 1 dust, 2 quill.
        if (this.hoveredSlot != null && !this.hoveredSlot.hasItem() && this.hoveredSlot.index < 3) {
            String key = new String[]{"screen.arcane.lectern.slot.item", "screen.arcane.lectern.slot.dust",
                    "screen.arcane.lectern.slot.quill"}[this.hoveredSlot.index];
            g.setTooltipForNextFrame(this.font, Component.translatable(key), mx, my);
        }
    }

    /**
     * Lines in order: name, mastery effect in its tier colour, max power, the item's current level
     * if any, chance of full power, and a quill note when a quill is present.
     */
    private List<Component> optionTooltip(LecternOptions.Option o) {
        List<Component> lines = new ArrayList<>();
        Mastery m = o.mastery();
        lines.add(o.holder().value().description().copy().withStyle(ChatFormatting.WHITE));
        lines.add(ArcaneUi.masteryEffect(m).copy().withColor(ArcaneUi.tierColor(m.tier())));
        lines.add(Component.translatable("screen.arcane.lectern.tip.maxpower",
                Enchantment.getFullname(o.holder(), o.maxLevel())).withStyle(ChatFormatting.GRAY));
        if (o.currentLevel() > 0)
            lines.add(Component.translatable("screen.arcane.lectern.tip.onitem",
                    ArcaneUi.roman(o.currentLevel())).withColor(ArcaneUi.CYAN));
        int pct = (int) Math.round(100.0 * Roll.chanceAtLeast(
                o.maxLevel(), m, this.menu.quillBonus(), o.maxLevel()));
        lines.add(Component.translatable("screen.arcane.lectern.tip.chance", pct).withStyle(ChatFormatting.GRAY));
        if (this.menu.hasQuill())
            lines.add(Component.translatable("screen.arcane.lectern.tip.quill").withColor(ArcaneUi.CYAN));
        return lines;
    }
    /**
     * Only left clicks with nothing on the cursor are handled here. Clicks on a row or an active
     * button are consumed even when the action is blocked, so they don't reach the slots below.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == 0 && this.menu.getCarried().isEmpty()) {
            double mx = event.x();
            double my = event.y();

            List<LecternOptions.Option> options = this.menu.options();
            for (int r = 0; r < ROWS; r++) {
                int idx = this.scroll + r;
                if (idx >= options.size()) break;
                if (in(mx, my, rowBounds(r))) {
                    // Selecting a new option drops any running reveal, because it belonged to the
                    // previous option.
                    if (idx != this.menu.selectedIndex()) {
                        this.reveal = null;
                        send(idx);
                    }
                    return true;
                }
            }

            LecternOptions.Option o = this.menu.selectedOption();
            if (o != null) {
                // Which buttons respond depends on pending power, matching what drawButtons shows.
                // Ids 1000 to 1002 sit above the row indices sent for selection.
                if (this.menu.pendingPower() == 0) {
                    if (in(mx, my, inscribeBounds())) {
                        if (inscribeBlocked(o) == null) send(1000);
                        return true;
                    }
                } else {
                    if (in(mx, my, refineBounds())) {
                        if (refineBlocked(o) == null) send(1001);
                        return true;
                    }
                    if (in(mx, my, acceptBounds())) {
                        if (acceptBlocked(o) == null) send(1002);
                        return true;
                    }
                }
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Up and down move the selection, starting at 0 when nothing is selected, and clamp to the
     * list. Scroll then follows: at scroll 0, moving to option 6 sets scroll to 1.
     */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.isUp() || event.isDown()) {
            List<LecternOptions.Option> options = this.menu.options();
            if (!options.isEmpty()) {
                int sel = this.menu.selectedIndex();
                int next = sel < 0 ? 0 : Math.max(0, Math.min(options.size() - 1, sel + (event.isUp() ? -1 : 1)));
                if (next != sel) {
                    this.reveal = null;
                    send(next);
                    if (next < this.scroll) this.scroll = next;
                    if (next >= this.scroll + ROWS) this.scroll = next - ROWS + 1;
                }
                return true;
            }
        }
        return super.keyPressed(event);
    }

    /**
     * Plays the click sound, then sends the id to the server-side menu as a container button
     * press.
     */
    private void send(int id) {
        ArcaneUi.click();
        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
    }

    /**
     * One row per wheel notch regardless of delta size. Wheel up, where sy is positive, scrolls
     * toward the top. Bounds are left for drawList to clamp.
     */
    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        if (ArcaneUi.inside(mx, my, this.leftPos + LIST_X, this.topPos + LIST_Y, LIST_W + 14, ROWS * ROW_H)) {
            this.scroll -= (int) Math.signum(sy);
            return true;
        }
        return super.mouseScrolled(mx, my, sx, sy);
    }
}
