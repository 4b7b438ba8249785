/*
 * Draws the lectern's deconstruction view from the menu's item, lessons and dust yield, and
 * rebuilds everything each frame. extractBackground draws the slot ghost, the preview and the
 * button. extractRenderState adds tooltips for the button, a lesson row or the overflow line.
 * mouseClicked sends menu button 0 to the server. Drawing and hit-testing share ready(),
 * sortedLessons(), the row constants and the same visible-row rule, so hover areas line up with
 * what was drawn.
 */
package com.pridatra.arcane.client;

import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.lectern.DeconstructionMenu;
import com.pridatra.arcane.logic.Mastery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;

/**
 * Screen for deconstructing an enchanted item at the lectern. It previews the lessons the item teaches and
 * the dust it returns, and one button does the deconstruction.
 */
public class DeconstructionScreen extends AbstractContainerScreen<DeconstructionMenu> {

    // ---- layout ----

    static final int W = 176;
    /**
     * W and H are passed to the superclass as the screen size and also set the size of the drawn
     * background.
     */
    static final int H = 214;

    /** Preview area where the lessons and the dust return are drawn. */
    static final int PREVIEW_X = 43;
    /**
     * Preview coordinates are relative to leftPos/topPos. Text is inset 4 px on each side (px,
     * pw), while hover strips span the full PREVIEW_W.
     */
    static final int PREVIEW_Y = 17;
    static final int PREVIEW_W = 125;
    static final int PREVIEW_H = 77;

    /** The single deconstruct button. */
    static final int BTN_X = 42;
    /**
     * The same rectangle is used for drawing, tooltip hit-testing and click hit-testing, through
     * buttonBounds().
     */
    static final int BTN_Y = 98;
    static final int BTN_W = 127;
    static final int BTN_H = 20;

    /** Offset of the first lesson row within the preview, and the row height. */
    static final int ROW_Y = 16;
    /**
     * Row i starts at PREVIEW_Y + ROW_Y + i * ROW_H. For example, row 2 starts 17 + 16 + 22 = 55
     * px below topPos.
     */
    static final int ROW_H = 11;
    /** With more lessons than this, the last row becomes a "+N more" line. */
    static final int MAX_ROWS = 4;

    /**
     * Counts container ticks since the screen was built. Only the empty-slot ghost cycle reads it.
     */
    private int ticks;

    public DeconstructionScreen(DeconstructionMenu menu, Inventory inv, Component title) {
        super(menu, inv, title, W, H);
        this.titleLabelX = 8;
        this.titleLabelY = 6;
        this.inventoryLabelX = 8;
        // The inventory label sits at 121, just under the button, which ends at 98 + 20 = 118.
        this.inventoryLabelY = 121;
    }

    // ---- readout ------------------------------------------------------------------------------

    /**
     * Lessons in page order: first glimpses come first, other gains second, lessons that teach nothing
     * last; ties are ordered by id.
     */
    private List<DeconstructionMenu.Lesson> sortedLessons() {
        // Sorts a copy, so the order of the menu's own list is left untouched.
        List<DeconstructionMenu.Lesson> out = new ArrayList<>(menu.lessons());
        // The sort key is 0 for a gain that reaches GLIMPSED, 1 for any other gain and 2 for a
        // lesson that teaches nothing. So a first glimpse lists above a raise, which lists above a
        // known lesson. Equal keys fall back to the id string.
        out.sort(Comparator
                .comparingInt((DeconstructionMenu.Lesson l) ->
                        !l.gain() ? 2 : (l.result() == Mastery.GLIMPSED ? 0 : 1))
                .thenComparing(l -> l.id().toString()));
        return out;
    }

    private boolean ready() {
        // Recomputed on every call. The preview, button state, tooltips and click all gate on it.
        return DeconstructionMenu.hasEnchantments(menu.item());
    }

    // ---- geometry -------------------------------------------------------------------------------

    public int[] buttonBounds() {
        // Returns absolute screen coordinates in x, y, width, height order, the order in()
        // expects.
        return new int[]{leftPos + BTN_X, topPos + BTN_Y, BTN_W, BTN_H};
    }

    /** Hover strip of lesson row i. */
    private int[] rowBounds(int i) {
        // Starts one pixel above the row's text so the strip frames it. Each strip is ROW_H tall,
        // so neighbouring rows don't overlap.
        return new int[]{leftPos + PREVIEW_X, topPos + PREVIEW_Y + ROW_Y + i * ROW_H - 1, PREVIEW_W, ROW_H};
    }

    private static boolean in(double mx, double my, int[] b) {
        // Reads b as x, y, width, height.
        return ArcaneUi.inside(mx, my, b[0], b[1], b[2], b[3]);
    }

    @Override
    public void containerTick() {
        super.containerTick();
        ticks++;
    }

    // ---- rendering -------------------------------------------------------------------------------

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractBackground(g, mx, my, pt);
        int x = leftPos;
        int y = topPos;
        ArcaneUi.background(g, ArcaneUi.DECONSTRUCTION_BG, x, y, W, H, 256, 256);

        // Empty slot: cycle ghost icons hinting at what can go in, one every 30 ticks.
        if (!menu.getSlot(0).hasItem()) {
            // Integer division picks the icon. Ticks 0–29 show the sword, 30–59 the chestplate,
            // 60–89 the pickaxe and 90–119 the book, then the modulo wraps back to the sword.
            Identifier[] ghosts = {
                    Identifier.withDefaultNamespace("container/slot/sword"),
                    Identifier.withDefaultNamespace("container/slot/chestplate"),
                    Identifier.withDefaultNamespace("container/slot/pickaxe"),
                    ArcaneUi.GHOST_BOOK,
            };
            ArcaneUi.sprite(g, ghosts[(ticks / 30) % ghosts.length],
                    x + menu.getSlot(0).x, y + menu.getSlot(0).y, 16, 16);
        }

        // The preview: lesson rows and the dust return when there is something to deconstruct, a hint when not.
        int px = x + PREVIEW_X + 4;
        int py = y + PREVIEW_Y;
        int pw = PREVIEW_W - 8;
        if (!ready()) {
            g.textWithWordWrap(font, Component.translatable("screen.arcane.deconstruction.empty"),
                    px, py + 6, pw, ArcaneUi.WELL_MUTED, false);
        } else {
            List<DeconstructionMenu.Lesson> lessons = sortedLessons();
            // With no gaining lesson, the header switches to the summary text instead of the
            // "teaches" text.
            boolean anyGain = lessons.stream().anyMatch(DeconstructionMenu.Lesson::gain);
            g.text(font, Component.translatable(anyGain
                            ? "screen.arcane.deconstruction.teaches"
                            : "screen.arcane.deconstruction.summary.none"),
                    px, py + 4, ArcaneUi.WELL_MUTED, false);

            // Once there are more than MAX_ROWS lessons, the last row is given up to an overflow
            // line. With 6 lessons, 3 rows are shown plus "+3 more" on row 3. With exactly 4
            // lessons, all 4 are shown and there is no overflow line.
            int shown = lessons.size() > MAX_ROWS ? MAX_ROWS - 1 : lessons.size();
            for (int i = 0; i < shown; i++) {
                drawLesson(g, lessons.get(i), px, py + ROW_Y + i * ROW_H, pw);
            }
            if (shown < lessons.size()) {
                g.text(font, Component.translatable("screen.arcane.deconstruction.more",
                                lessons.size() - shown),
                        px + 18, py + ROW_Y + shown * ROW_H, ArcaneUi.WELL_MUTED, false);
            }

            // The dust return, below a divider under the lesson list.
            ArcaneUi.rule(g, px, py + 62, pw, ArcaneUi.WELL_LINE);
            Component returns = Component.translatable("screen.arcane.deconstruction.returns");
            g.text(font, returns, px, py + 67, ArcaneUi.WELL_MUTED, false);
            // The dust sprite follows the label's measured width plus 4 px. The count sits 11 px
            // further on: the 9 px sprite plus a 2 px gap.
            int dx = px + font.width(returns) + 4;
            ArcaneUi.sprite(g, ArcaneUi.DUST, dx, py + 66, 9, 9);
            g.text(font, "x " + menu.dustYield(), dx + 11, py + 67, ArcaneUi.GOLD, true);
        }

        // The button, active only when the item has enchantments.
        boolean can = ready();
        // The hover highlight is passed only when the button is active, so a disabled button never
        // lights up.
        int[] b = buttonBounds();
        ArcaneUi.button(g, font, Component.translatable("screen.arcane.deconstruction.go"),
                b[0], b[1], b[2], b[3], can, can && in(mx, my, b), 0, true);
    }

    /** One lesson row: a tier pip, the name (brighter for gains), and a marker for a first glimpse or a raise. */
    private void drawLesson(GuiGraphicsExtractor g, DeconstructionMenu.Lesson l, int x, int y, int pw) {
        int tier = l.result().tier();
        ArcaneUi.sprite(g, ArcaneUi.tierH(tier), x, y + 2, 15, 5,
                l.gain() ? 0xFFFFFFFF : 0x80FFFFFF);
        int nameX = x + 18;
        // The name is trimmed to pw − 28. That leaves 18 px for the pip on the left and 10 px for
        // the marker on the right.
        String name = ArcaneUi.fit(font,
                Component.translatable(l.id().toLanguageKey("enchantment")).getString(),
                pw - 18 - 10);
        g.text(font, name, nameX, y, l.gain() ? ArcaneUi.WELL_TEXT : ArcaneUi.WELL_MUTED, false);
        // A first glimpse gets the NEW marker, and any other gain gets an UP marker in its tier's
        // colour. Lessons without a gain get no marker.
        if (l.gain() && l.result() == Mastery.GLIMPSED) {
            ArcaneUi.sprite(g, ArcaneUi.NEW, x + pw - 7, y, 7, 7);
        } else if (l.gain()) {
            ArcaneUi.sprite(g, ArcaneUi.UP, x + pw - 7, y, 7, 7, ArcaneUi.tierColor(tier));
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor g, int xm, int ym) {
        g.text(font, title, titleLabelX, titleLabelY, ArcaneUi.LABEL, false);
        g.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, ArcaneUi.LABEL, false);
    }

    // ---- tooltips + input -------------------------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float pt) {
        super.extractRenderState(g, mx, my, pt);
        // No tooltips appear while an item is held on the cursor.
        if (!menu.getCarried().isEmpty()) {
            return;
        }
        // The button is checked before the rows. Its tooltip shows even when nothing can be
        // deconstructed, adding a red reason line in that case.
        if (in(mx, my, buttonBounds())) {
            List<Component> lines = new ArrayList<>();
            lines.add(Component.translatable("screen.arcane.deconstruction.tip.go")
                    .withStyle(ChatFormatting.GRAY));
            if (!ready()) {
                lines.add(Component.translatable("screen.arcane.deconstruction.reason.empty")
                        .withStyle(ChatFormatting.RED));
            }
            g.setComponentTooltipForNextFrame(font, lines, mx, my);
            return;
        }
        if (!ready()) {
            return;
        }
        List<DeconstructionMenu.Lesson> lessons = sortedLessons();
        // Uses the same visible-row rule as drawing, so the hover strips match the drawn rows.
        int shown = lessons.size() > MAX_ROWS ? MAX_ROWS - 1 : lessons.size();
        for (int i = 0; i < shown; i++) {
            if (in(mx, my, rowBounds(i))) {
                g.setTooltipForNextFrame(font, lessonText(lessons.get(i)), mx, my);
                return;
            }
        }
        // The overflow line lists its hidden rows in its tooltip.
        if (shown < lessons.size() && in(mx, my, rowBounds(shown))) {
            List<Component> lines = new ArrayList<>();
            for (int i = shown; i < lessons.size(); i++) {
                lines.add(lessonText(lessons.get(i)));
            }
            g.setComponentTooltipForNextFrame(font, lines, mx, my);
        }
    }

    private Component lessonText(DeconstructionMenu.Lesson l) {
        Component name = Component.translatable(l.id().toLanguageKey("enchantment"));
        // Reads the client player's current mastery of this enchantment, which differs from
        // l.result(), the mastery the deconstruction would bring.
        Mastery now = KnowledgeManager.mastery(minecraft.player, l.id());
        // There are three cases. A lesson without a gain names the current tier. A gain on an
        // unknown enchantment names only the resulting tier. A gain on a known one names both the
        // current and the resulting tier.
        if (!l.gain()) {
            return Component.translatable("screen.arcane.deconstruction.tip.known", name,
                    ArcaneUi.masteryName(now.tier()));
        }
        if (!now.known()) {
            return Component.translatable("screen.arcane.deconstruction.tip.new", name,
                    ArcaneUi.masteryName(l.result().tier()));
        }
        return Component.translatable("screen.arcane.deconstruction.tip.raise", name,
                ArcaneUi.masteryName(now.tier()), ArcaneUi.masteryName(l.result().tier()));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean dbl) {
        // Only a left click inside the button with an empty cursor is handled here. The check
        // comes before super so the button consumes the click.
        if (event.button() == 0 && menu.getCarried().isEmpty() && in(event.x(), event.y(), buttonBounds())) {
            if (ready()) {
                ArcaneUi.click();
                // Asks the server to run menu button 0. The screen changes nothing locally and
                // picks up the result through the menu.
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
            // Returns true even when not ready, so a click on a disabled button is swallowed
            // rather than passed on.
            return true;
        }
        return super.mouseClicked(event, dbl);
    }
}
