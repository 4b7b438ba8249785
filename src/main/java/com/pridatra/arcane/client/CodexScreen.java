/*
 * Draws a two-page book screen: the left page lists the player's known enchantments with tier
 * chips, search and paging, and the right page details the one selected. A CodexModel holds the
 * query, tier filter, page and selection, and the drawing and input methods only read or change
 * it. init centres the canvas, rebuilds the search field and loads entries, and tick reloads them
 * every 20 ticks. The chips, rows and page turners get their hit boxes from the same bounds
 * methods for drawing and clicking. Page turns store the tick and direction that drawFlip animates
 * for FLIP_TICKS ticks.
 */
package com.pridatra.arcane.client;

import com.pridatra.arcane.knowledge.Knowledge;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.logic.Roll;
import com.pridatra.arcane.platform.Services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * The Enchantment Codex: the enchantments the player knows, browsable and searchable,
 * with their description, tier and the odds of rolling them at full level.
 *
 * <p>{@code up}/{@code down} step through the entries; {@code left}/{@code right}
 * (and {@code K}/{@code N}) turn a whole page.
 */
public class CodexScreen extends Screen {
    // The painted canvas.
    static final int W = 300;
    static final int H = 184;

    // Left page: search field, tier chips, collection list, page turner.
    static final int L_X = 16;
    static final int L_W = 124;
    /**
     * The right page starts 160 px in. The left page ends at 16 + 124 = 140, so the flip's gutter
     * at x0 + 150 lies between the two pages.
     */
    static final int R_X = 160;
    static final int R_W = 124;
    static final int SEARCH_Y = 34; // field top
    static final int CHIP_Y = 52;   // filter chips
    static final int CHIP_W = 28;
    static final int CHIP_GAP = 4;
    static final int LIST_Y = 69;
    static final int ROW_H = 12;
    static final int ROWS = 7;
    static final int ARROW_Y = 158; // page turner arrows

    static final int BACK_X = L_X;
    /**
     * 16 + 124 - 23 = 117, so the 23-px forward arrow ends flush with the left page's right edge
     * at 140.
     */
    static final int FWD_X = L_X + L_W - 23;

    static final int FLIP_TICKS = 6; // ~300ms quill flip

    /**
     * Receives ROWS, the number of list rows drawn per page.
     */
    private final CodexModel model = new CodexModel(ROWS);
    private EditBox search;
    private int x0, y0, ticks;
    /**
     * Starts far in the past so that at tick 0, t = (0 + 100) / 6 is at least 1 and no flip is
     * drawn on opening.
     */
    private int flipStart = -100;
    /**
     * The sign gives the direction: positive turns forward, negative turns back. It is set from a
     * turn's delta or from a keyboard page difference.
     */
    private int flipDir;
    private int discoveredOf; // registry size: the count's denominator

    public CodexScreen() {
        super(Component.translatable("screen.arcane.codex.title"));
    }

    @Override
    protected void init() {
        // Integer division centres the canvas; an odd leftover pixel goes to the right and bottom.
        x0 = (width - W) / 2;
        y0 = (height - H) / 2;

        // init runs again when the screen is re-initialised, for example on resize, so the old
        // field's text is carried into the new one.
        String old = search == null ? "" : search.getValue();
        search = new EditBox(font, x0 + L_X + 14, y0 + SEARCH_Y + 3, L_W - 18, 10,
                Component.translatable("screen.arcane.codex.search"));
        // The field is the sprite's recess; the widget draws no frame of its own.
        search.setBordered(false);
        search.setTextColor(ArcaneUi.INK);
        search.setTextShadow(false);
        search.setMaxLength(40);
        // The value is restored before the responder is attached, so restoring it does not call
        // setQuery; the model kept its query because the model field survives re-init.
        search.setValue(old);
        // Each edit pushes the field's text into the model, which filters the list.
        search.setResponder(model::setQuery);
        addRenderableWidget(search);

        // Loads entries before the first frame is drawn.
        refresh();
    }

    private void refresh() {
        Knowledge k = KnowledgeManager.get(minecraft.player);
        List<CodexModel.Entry> entries = new ArrayList<>();
        for (Map.Entry<Identifier, Integer> e : k.tiers().entrySet())
            entries.add(new CodexModel.Entry(e.getKey().toString(), name(e.getKey()).getString(), e.getValue()));
        model.setEntries(entries);
        // Counts every enchantment in the registry; it is 0 when there is no level.
        discoveredOf = minecraft.level == null ? 0 : (int) minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).listElements().count();
    }

    private static Component name(Identifier id) {
        // For example, minecraft:sharpness becomes the key enchantment.minecraft.sharpness.
        return Component.translatable(id.toLanguageKey("enchantment"));
    }

    @Override
    public void tick() {
        super.tick();
        ticks++;
        if (ticks % 20 == 0) refresh(); // a cast in the world changes the codex
    }

    // Layout geometry, in screen pixels.

    /** {@code {x,y,w,h}} of tier filter chip {@code t}; 0 is "All". */
    public int[] chipBounds(int t) {
        // Chips are 32 px apart, so chip 2 starts at 16 + 64 = 80. Chip 3 ends at 16 + 96 + 28 =
        // 140, so all four fill exactly the page width.
        return new int[]{x0 + L_X + t * (CHIP_W + CHIP_GAP), y0 + CHIP_Y, CHIP_W, 12};
    }

    /** {@code {x,y,w,h}} of list row {@code i}. */
    public int[] rowBounds(int i) {
        // Rows stick out 2 px on each side of the page. Row 6 ends at 69 + 84 = 153, above the
        // page turners at 158.
        return new int[]{x0 + L_X - 2, y0 + LIST_Y + i * ROW_H, L_W + 4, ROW_H};
    }

    /** {@code {x,y,w,h}} of the forward page turner. */
    public int[] forwardBounds() {
        return new int[]{x0 + FWD_X, y0 + ARROW_Y, 23, 13};
    }

    /** {@code {x,y,w,h}} of the back page turner. */
    public int[] backBounds() {
        return new int[]{x0 + BACK_X, y0 + ARROW_Y, 23, 13};
    }

    /** The search field. */
    public EditBox searchBox() {
        return search;
    }

    /**
     * b is the {x,y,w,h} array returned by the bounds methods.
     */
    private static boolean in(double mx, double my, int[] b) {
        return ArcaneUi.inside(mx, my, b[0], b[1], b[2], b[3]);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractBackground(g, mx, my, partialTick);
        ArcaneUi.background(g, ArcaneUi.CODEX_BG, x0, y0, W, H, 512, 256);
        // The search well, drawn into the book rather than floating over it.
        ArcaneUi.sprite(g, ArcaneUi.FIELD, x0 + L_X, y0 + SEARCH_Y, L_W, 14);
        ArcaneUi.sprite(g, ArcaneUi.SEARCH, x0 + L_X + 3, y0 + SEARCH_Y + 3, 8, 8);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float partialTick) {
        super.extractRenderState(g, mx, my, partialTick); // widgets + labels
        drawLeft(g, mx, my);
        drawRight(g);
        // Drawn after both pages so the turning sheet covers their text. Tooltips come last so
        // they sit on top.
        drawFlip(g, partialTick);
        tooltips(g, mx, my);
    }

    private void drawLeft(GuiGraphicsExtractor g, int mx, int my) {
        int cx = x0 + L_X + L_W / 2;

        // Title, search placeholder and the discovered count, centred on the left page.
        g.text(font, title, cx - font.width(title) / 2, y0 + 12, ArcaneUi.INK, false);
        // The placeholder is drawn at the field's own position, only while the field is both empty
        // and unfocused.
        if (search.getValue().isEmpty() && !search.isFocused())
            g.text(font, Component.translatable("screen.arcane.codex.search"),
                    search.getX(), search.getY(), ArcaneUi.INK_MUTED, false);
        // Counts all known entries, ignoring the filter and search, out of the registry size.
        Component count = Component.translatable("screen.arcane.codex.discovered",
                model.all().size(), discoveredOf);
        g.text(font, count, cx - font.width(count) / 2, y0 + 23, ArcaneUi.INK_MUTED, false);

        // Tier filter chips; 0 is "All".
        for (int t = 0; t <= 3; t++) {
            int[] b = chipBounds(t);
            boolean selected = model.tierFilter() == t;
            // The hover sprite is suppressed on the selected chip so it keeps its selected look.
            boolean hover = !selected && in(mx, my, b);
            ArcaneUi.sprite(g, selected ? ArcaneUi.CHIP_SELECTED : hover ? ArcaneUi.CHIP_HOVER : ArcaneUi.CHIP,
                    b[0], b[1], b[2], b[3]);
            if (t == 0) {
                Component all = Component.translatable("screen.arcane.codex.filter.all");
                g.text(font, all, b[0] + (b[2] - font.width(all)) / 2, b[1] + 2,
                        selected ? 0xFFEEE1B9 : ArcaneUi.INK, false);
            } else {
                // The 15-px tier sprite is centred in the 28-px chip: (28 - 15) / 2 = 6.
                ArcaneUi.sprite(g, ArcaneUi.tierH(t), b[0] + (b[2] - 15) / 2, b[1] + 4, 15, 5);
            }
            if (selected)
                g.fill(b[0] + 3, b[1] + b[3] + 1, b[0] + b[2] - 3, b[1] + b[3] + 2, ArcaneUi.INK);
        }

        // The collection.
        List<CodexModel.Entry> page = model.pageEntries();
        // Two different empty states: nothing known at all, or nothing matching the filter and
        // search.
        if (model.all().isEmpty()) {
            g.textWithWordWrap(font, Component.translatable("screen.arcane.codex.empty"),
                    x0 + L_X + 2, y0 + LIST_Y + 4, L_W - 4, ArcaneUi.INK_MUTED, false);
        } else if (page.isEmpty()) {
            g.text(font, Component.translatable("screen.arcane.codex.nomatch"),
                    x0 + L_X + 2, y0 + LIST_Y + 4, ArcaneUi.INK_MUTED, false);
        }
        CodexModel.Entry sel = model.selected();
        for (int i = 0; i < page.size(); i++) {
            CodexModel.Entry e = page.get(i);
            int[] b = rowBounds(i);
            // Entries are compared by key because refresh rebuilds the entry objects every 20
            // ticks.
            boolean selected = sel != null && sel.key().equals(e.key());
            if (selected)
                ArcaneUi.sprite(g, ArcaneUi.ENTRY_SELECTED, b[0], b[1], b[2], b[3]);
            else if (in(mx, my, b))
                ArcaneUi.sprite(g, ArcaneUi.ENTRY_HOVER, b[0], b[1], b[2], b[3]);
            // 102 px leaves room for the tier sprite at the row's right. tooltips uses the same
            // width to decide when a name was cut.
            String name = ArcaneUi.fit(font, e.name(), L_W - 22);
            g.text(font, name, b[0] + 4, b[1] + 2, selected ? ArcaneUi.INK : 0xFF382411, false);
            ArcaneUi.sprite(g, ArcaneUi.tierH(e.tier()), b[0] + b[2] - 18, b[1] + 3, 15, 5);
        }

        // Page turners and the page label.
        int pages = model.pages();
        if (pages > 1) {
            int[] back = backBounds();
            int[] fwd = forwardBounds();
            // The back arrow shows only after the first page and the forward arrow only before the
            // last; mouseClicked checks the same conditions.
            if (model.page() > 0)
                ArcaneUi.sprite(g, in(mx, my, back) ? ArcaneUi.PAGE_BACKWARD_HOVER : ArcaneUi.PAGE_BACKWARD,
                        back[0], back[1], 23, 13);
            if (model.page() < pages - 1)
                ArcaneUi.sprite(g, in(mx, my, fwd) ? ArcaneUi.PAGE_FORWARD_HOVER : ArcaneUi.PAGE_FORWARD,
                        fwd[0], fwd[1], 23, 13);
            // Shown 1-based, for example "1 / 3" on page 0.
            Component label = Component.translatable("screen.arcane.codex.page", model.page() + 1, pages);
            g.text(font, label, cx - font.width(label) / 2, y0 + ARROW_Y + 3, ArcaneUi.INK_MUTED, false);
        }
    }

    private void drawRight(GuiGraphicsExtractor g) {
        int x = x0 + R_X;
        int y = y0 + 12;

        // With nothing known, the right page shows how-to text instead of details.
        if (model.all().isEmpty()) {
            g.text(font, Component.translatable("screen.arcane.codex.howto.title"), x, y, ArcaneUi.INK, false);
            ArcaneUi.rule(g, x, y + 12, R_W, ArcaneUi.INK_RULE);
            g.textWithWordWrap(font, Component.translatable("screen.arcane.codex.howto"),
                    x, y + 20, R_W, ArcaneUi.INK_MUTED, false);
            return;
        }
        CodexModel.Entry e = model.selected();
        if (e == null) {
            g.textWithWordWrap(font, Component.translatable("screen.arcane.codex.select"),
                    x, y + 4, R_W, ArcaneUi.INK_MUTED, false);
            return;
        }

        Identifier id = Identifier.parse(e.key());
        Mastery m = Mastery.ofTier(e.tier());

        // Headline: the tier's gem, the enchantment name, and its mastery underneath.
        ArcaneUi.sprite(g, ArcaneUi.tierGem(e.tier()), x, y - 1, 9, 9);
        g.text(font, ArcaneUi.fit(font, e.name(), R_W - 12), x + 12, y, ArcaneUi.INK, false);
        ArcaneUi.sprite(g, ArcaneUi.tierH(e.tier()), x, y + 14, 15, 5);
        g.text(font, ArcaneUi.masteryName(e.tier()), x + 18, y + 12, ArcaneUi.tierInk(e.tier()), false);
        ArcaneUi.rule(g, x, y + 24, R_W, ArcaneUi.INK_RULE);

        int ly = y + 30;

        // The description if one is translated, otherwise the owning mod's name.
        String descKey = id.toLanguageKey("enchantment") + ".desc";
        // Checks the key exists, so a missing translation is not printed as the raw key.
        if (Language.getInstance().has(descKey)) {
            List<FormattedCharSequence> lines = font.split(Component.translatable(descKey), R_W);
            // At most three wrapped lines, 9 px apart.
            for (int i = 0; i < Math.min(3, lines.size()); i++, ly += 9)
                g.text(font, lines.get(i), x, ly, ArcaneUi.INK_MUTED, false);
            ly += 5;
        } else if (!id.getNamespace().equals("minecraft")) {
            String mod = Services.PLATFORM.modName(id.getNamespace());
            g.text(font, ArcaneUi.fit(font,
                    Component.translatable("screen.arcane.codex.from_mod", mod).getString(), R_W),
                    x, ly, ArcaneUi.INK_MUTED, false);
            ly += 14;
        }

        // What the lectern can roll at this mastery.
        Optional<Holder.Reference<Enchantment>> holder = minecraft.level.registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, id));
        // An id missing from the registry falls back to a maximum level of 1.
        int max = holder.map(h -> h.value().getMaxLevel()).orElse(1);

        g.text(font, Component.translatable("screen.arcane.codex.atlectern"), x, ly, ArcaneUi.INK, false);
        ly += 12;
        // Chance of rolling the maximum level at this mastery.
        int pct = (int) Math.round(100 * Roll.chanceAtLeast(max, m, 0, max));
        ly = stat(g, x, ly, Component.translatable("screen.arcane.codex.maxlevel"),
                ArcaneUi.roman(max));
        ly = stat(g, x, ly, Component.translatable("screen.arcane.codex.refines"),
                Component.literal(Integer.toString(m.refinements())));
        ly = stat(g, x, ly, Component.translatable("screen.arcane.codex.bonus"),
                Component.literal("+" + m.rollBonus()));
        ly = stat(g, x, ly, Component.translatable("screen.arcane.codex.full"),
                Component.translatable("screen.arcane.codex.full.value", pct));

        // The tier ladder: reached gems drawn full, the rest faded.
        ly += 6;
        int tx = x + 2;
        for (int t = 1; t <= 3; t++) {
            // Gems are 30 px apart, at x + 2, x + 32 and x + 62.
            int gx = tx + (t - 1) * 30;
            // Only two connectors are drawn: between gems 1 and 2, and between 2 and 3. A
            // connector takes the next tier's ink once that tier is reached (t < tier), otherwise
            // it stays a plain rule.
            if (t < 3)
                g.fill(gx + 9, ly + 4, gx + 30, ly + 5,
                        t < e.tier() ? ArcaneUi.tierInk(t + 1) : ArcaneUi.INK_RULE);
            // Unreached gems are drawn with alpha 0x50, so they look faded.
            ArcaneUi.sprite(g, ArcaneUi.tierGem(t), gx, ly, 9, 9, t <= e.tier() ? 0xFFFFFFFF : 0x50FFFFFF);
        }
        ly += 14;
        // The hint for reaching the next tier (wraps).
        String next = e.tier() >= 3 ? "screen.arcane.codex.next.done"
                : "screen.arcane.codex.next." + (e.tier() + 1);
        g.textWithWordWrap(font, Component.translatable(next), x, ly, R_W, ArcaneUi.INK_MUTED, false);
    }

    /** One engraved stat row, label, dotted rule, value. Returns the next y. */
    private int stat(GuiGraphicsExtractor g, int x, int y, Component label, Component value) {
        g.text(font, label, x + 4, y, ArcaneUi.INK_MUTED, false);
        g.text(font, value, x + R_W - font.width(value), y, ArcaneUi.INK, false);
        // Dots run every 3 px from 3 px after the label to 3 px before the value. None are drawn
        // if the label and value leave no gap.
        int from = x + 4 + font.width(label) + 3;
        int to = x + R_W - font.width(value) - 3;
        for (int dx = from; dx < to; dx += 3)
            g.fill(dx, y + 7, dx + 1, y + 8, ArcaneUi.INK_RULE);
        // Each stat row is 10 px tall.
        return y + 10;
    }

    /** The quill flip for the sheet currently turning, if any. */
    private void drawFlip(GuiGraphicsExtractor g, float partialTick) {
        // The fraction of the animation that has passed; partialTick smooths it between ticks. For
        // example, 3 ticks plus 0 partial gives 0.5.
        float t = (ticks - flipStart + partialTick) / FLIP_TICKS;
        if (t < 0 || t >= 1) return;
        g.nextStratum(); // above the book image
        int pageW = L_W + 16; // the sheet's width
        int gutter = x0 + 150;
        int top = y0 + 6;
        int bottom = y0 + H - 8;
        // k goes from 1 down to 0 at the midpoint and back to 1. For example, t = 0.25 gives k =
        // 0.5, half the sheet width.
        float k = t < 0.5f ? 1 - 2 * t : 2 * t - 1; // squash to a slip, then back out
        // The width never drops below 1, so even the mid-turn sliver is visible.
        int w = Math.max(1, Math.round(pageW * k));
        // Comparisons bind tighter than ==. A forward flip (flipDir > 0) starts right of the
        // gutter and switches left at the halfway point; a backward flip does the reverse.
        boolean onRight = flipDir > 0 == t < 0.5f; // which side of the gutter the sheet is on
        int sx0 = onRight ? gutter : gutter - w;
        int sx1 = onRight ? gutter + w : gutter;
        // The lift is 0 at both ends and peaks at 6 px mid-turn, when k is 0.
        int lift = Math.round(6f * (1 - k)); // each sheet stands up a notch as it turns
        g.fill(sx0, top - lift, sx1, bottom - lift, 0xFFEEE1B9);
        // A 1-px rule on the sheet's outer edge, away from the gutter.
        g.fill(onRight ? sx1 - 1 : sx0, top - lift, onRight ? sx1 : sx0 + 1, bottom - lift, ArcaneUi.INK_RULE);
        // A 3-px shadow fading out below the raised sheet.
        g.fillGradient(sx0, bottom - lift, sx1, bottom - lift + 3, 0x50000000, 0x00000000);
    }

    private void tooltips(GuiGraphicsExtractor g, int mx, int my) {
        // Chips are checked before rows, and the first hit returns, so at most one tooltip is set
        // per frame.
        for (int t = 0; t <= 3; t++)
            if (in(mx, my, chipBounds(t))) {
                g.setTooltipForNextFrame(font, t == 0
                        ? Component.translatable("screen.arcane.codex.filter.tip.all")
                        : Component.translatable("screen.arcane.codex.filter.tip", ArcaneUi.masteryName(t)), mx, my);
                return;
            }
        List<CodexModel.Entry> page = model.pageEntries();
        for (int i = 0; i < page.size(); i++) { // only truncated names need the long form
            CodexModel.Entry e = page.get(i);
            // Uses the same 102-px width the rows were drawn with, so only names that were
            // shortened get a tooltip.
            if (in(mx, my, rowBounds(i)) && !ArcaneUi.fits(font, e.name(), L_W - 22)) {
                g.setTooltipForNextFrame(font, Component.literal(e.name()), mx, my);
                return;
            }
        }
    }

    private void turn(int delta) {
        // When model.turn returns false, the flip tick, direction and sound are left untouched.
        if (model.turn(delta)) {
            flipStart = ticks;
            flipDir = delta;
            ArcaneUi.play(SoundEvents.BOOK_PAGE_TURN, 1, 1);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Other mouse buttons go straight to super.
        if (event.button() == 0) { // left click
            double mx = event.x(), my = event.y();
            for (int t = 0; t <= 3; t++)
                if (in(mx, my, chipBounds(t))) {
                    // Clicking the chip that is already selected plays no sound but still consumes
                    // the click.
                    if (model.tierFilter() != t) {
                        model.setTierFilter(t);
                        ArcaneUi.click();
                    }
                    return true;
                }
            List<CodexModel.Entry> page = model.pageEntries();
            for (int i = 0; i < page.size(); i++)
                if (in(mx, my, rowBounds(i))) {
                    model.select(page.get(i).key());
                    ArcaneUi.play(SoundEvents.BOOK_PAGE_TURN, 1.6f, 0.4f);
                    return true;
                }
            // Uses the same page conditions as drawLeft, so a hidden arrow cannot be clicked.
            if (model.page() > 0 && in(mx, my, backBounds())) {
                turn(-1);
                return true;
            }
            if (model.page() < model.pages() - 1 && in(mx, my, forwardBounds())) {
                turn(1);
                return true;
            }
        }
        // Clicks that hit none of the book's parts, such as on the search field, go to super for
        // the widgets.
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // A positive vertical scroll turns back, any other value turns forward, and the scroll is
        // always consumed.
        turn(sy > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Left/right move the search cursor, and K and N are typed, while the field is focused.
        if (!search.isFocused()) {
            if (event.isLeft()) { turn(-1); return true; }
            if (event.isRight()) { turn(1); return true; }
            if (event.key() == 75) { turn(-1); return true; } // K
            if (event.key() == 78) { turn(1); return true; } // N
        }
        // Up and down are handled even while the field is focused. model.step moves the selection,
        // and a page change is animated with the page difference as its direction.
        if (event.isUp() || event.isDown()) {
            int before = model.page();
            model.step(event.isUp() ? -1 : 1);
            if (model.page() != before) {
                flipStart = ticks; // keyboard turns animate like the arrows do
                flipDir = model.page() - before;
            }
            return true;
        }
        // Other keys, including typing into the field, go to super.
        return super.keyPressed(event);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind the codex.
        return false;
    }

    /** Sets the tier filter directly. */
    public void filter(int tier) {
        // Unlike a chip click, this plays no sound and does not check whether the filter changed.
        model.setTierFilter(tier);
    }
}
