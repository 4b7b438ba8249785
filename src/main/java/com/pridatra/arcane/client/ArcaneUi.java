package com.pridatra.arcane.client;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.logic.Mastery;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Shared drawing helpers for the Arcane screens: sprites, backgrounds, buttons,
 * text fitting, rules, sounds, hit testing, and the palette and sprite ids they use.
 */
public final class ArcaneUi {

    // Palette. WELL_* is normal text on the dark panel; INK_* is text on parchment.
    public static final int LABEL = 0xFF404040;
    public static final int WELL_TEXT = 0xFFFBF5E0;        // normal text on the panel
    public static final int WELL_MUTED = 0xFFB8A2F5;       // dim text
    public static final int WELL_LINE = 0xFF40366F;        // soft rules
    public static final int GOLD = 0xFFFFDD7A;
    public static final int RED = 0xFFEA5C55;              // not enough dust
    public static final int GREEN = 0xFF8CF5A0;
    public static final int CYAN = 0xFF93ECF5;
    public static final int ROW_TEXT = 0xFF685E4A;
    public static final int ROW_TEXT_HOVER = 0xFFFFFF80;
    public static final int ROW_TEXT_SELECTED = 0xFFFFF1C4;
    public static final int WELL_BROWN_TEXT = 0xFFD8CBB0;
    public static final int INK = 0xFF2B1B0D;              // text on parchment
    public static final int INK_MUTED = 0xFF5E4B30;
    public static final int INK_RULE = 0xFFB49E72;         // rules drawn over ink
    public static final int BUTTON_TEXT = 0xFFFFFFFF;      // button labels draw bright
    public static final int BUTTON_TEXT_DISABLED = 0xFFA0A0A0; // ...and disabled-dim

    /** Legible colour for each rarity on the dark panel ({@link #WELL_MUTED} baseline). */
    public static int tierColor(int tier) {
        return switch (tier) {
            case 1 -> WELL_MUTED;
            case 2 -> 0xFF6AA3D1;
            case 3 -> 0xFFE4BD5E;
            default -> WELL_MUTED;
        };
    }

    /** The same rarity on parchment. */
    public static int tierInk(int tier) {
        return switch (tier) {
            case 1 -> 0xFF6849AD;
            case 2 -> 0xFF2F6194;
            case 3 -> 0xFF931D2A;
            default -> INK_MUTED;
        };
    }

    // whole-file background textures
    public static final Identifier LECTERN_BG = ArcaneMod.id("textures/gui/container/arcane_lectern.png");
    public static final Identifier DECONSTRUCTION_BG = ArcaneMod.id("textures/gui/container/deconstruction_table.png");
    public static final Identifier CODEX_BG = ArcaneMod.id("textures/gui/codex.png");

    // sprite ids referenced by name (tiered ones are built with tierV/tierH/tierGem/pip)
    public static final Identifier ROW = ArcaneMod.id("lectern/row");
    public static final Identifier ROW_HOVER = ArcaneMod.id("lectern/row_hover");
    public static final Identifier ROW_SELECTED = ArcaneMod.id("lectern/row_selected");
    public static final Identifier DUST = ArcaneMod.id("icon/dust");
    public static final Identifier DUST_OFF = ArcaneMod.id("icon/dust_off");
    public static final Identifier LOCK = ArcaneMod.id("icon/lock");
    public static final Identifier SEARCH = ArcaneMod.id("icon/search");
    public static final Identifier NEW = ArcaneMod.id("icon/new");
    public static final Identifier UP = ArcaneMod.id("icon/up");
    public static final Identifier GHOST_DUST = ArcaneMod.id("slot/lumen_dust");
    public static final Identifier GHOST_QUILL = ArcaneMod.id("slot/quill");
    public static final Identifier GHOST_BOOK = ArcaneMod.id("slot/book");
    public static final Identifier STUDY_FRAME = ArcaneMod.id("hud/study_frame");
    public static final Identifier STUDY_FILL = ArcaneMod.id("hud/study_fill");

    public static final Identifier CHIP = ArcaneMod.id("codex/chip");
    public static final Identifier CHIP_HOVER = ArcaneMod.id("codex/chip_hover");
    public static final Identifier CHIP_SELECTED = ArcaneMod.id("codex/chip_selected");
    public static final Identifier FIELD = ArcaneMod.id("codex/field");
    public static final Identifier ENTRY_SELECTED = ArcaneMod.id("codex/entry_selected");
    public static final Identifier ENTRY_HOVER = ArcaneMod.id("codex/entry_hover");
    public static final Identifier BUTTON = Identifier.withDefaultNamespace("widget/button");
    public static final Identifier BUTTON_HOVER = Identifier.withDefaultNamespace("widget/button_highlighted");
    public static final Identifier BUTTON_DISABLED = Identifier.withDefaultNamespace("widget/button_disabled");
    public static final Identifier SCROLLER = Identifier.withDefaultNamespace("widget/scroller");

    public static final Identifier PAGE_FORWARD = ArcaneMod.id("codex/page_forward");
    public static final Identifier PAGE_FORWARD_HOVER = ArcaneMod.id("codex/page_forward_hover");
    public static final Identifier PAGE_BACKWARD = ArcaneMod.id("codex/page_backward");
    public static final Identifier PAGE_BACKWARD_HOVER = ArcaneMod.id("codex/page_backward_hover");

    // indexed sprites: one per tier, tier clamped to 1..3
    public static Identifier tierV(int tier) { return ArcaneMod.id("tier/v" + Math.max(1, Math.min(3, tier))); }
    public static Identifier tierH(int tier) { return ArcaneMod.id("tier/h" + Math.max(1, Math.min(3, tier))); }
    /** The gem sprite for a tier. */
    public static Identifier tierGem(int tier) { return ArcaneMod.id("tier/gem" + Math.max(1, Math.min(3, tier))); }
    /** A pip sprite of the given kind, optionally the small variant. */
    public static Identifier pip(String kind, boolean small) {
        return ArcaneMod.id("pip/" + (small ? "small_" : "") + kind);
    }

    private ArcaneUi() {
    }

    /** Draws a registered sprite at the given size. */
    public static void sprite(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h);
    }

    /** [sprite] tinted with an ARGB colour. */
    public static void sprite(GuiGraphicsExtractor g, Identifier id, int x, int y, int w, int h, int argb) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, id, x, y, w, h, argb);
    }

    /** Blits the top-left w×h region of a whole texture file. */
    public static void background(GuiGraphicsExtractor g, Identifier texture, int x, int y, int w, int h, int texW, int texH) {
        // Passes u=v=0, so only the top-left w×h of the file is drawn. The file size must be
        // exact, or the region stretches.
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0.0F, 0.0F, w, h, texW, texH);
    }

    /**
     * One of vanilla's nine-sliced widget buttons with a centred label, a lock icon
     * when disabled, and an optional dust cost.
     *
     * @param cost drawn as a dust glyph after the label when > 0
     */
    public static void button(GuiGraphicsExtractor g, Font font, Component label,
                              int x, int y, int w, int h, boolean enabled, boolean hovered,
                              int cost, boolean affordable) {
        sprite(g, !enabled ? BUTTON_DISABLED : (hovered ? BUTTON_HOVER : BUTTON), x, y, w, h);
        int labelW = font.width(label);
        String costText = cost > 0 ? Integer.toString(cost) : "";
        // 13 = 3px gap after the label, the 9px dust glyph, and 1px before the digits. The later
        // offsets (+3, +10) must stay in step with this.
        int costW = cost > 0 ? 13 + font.width(costText) : 0;
        // the 7px lock rides ahead of the label on disabled buttons
        int lockW = enabled ? 0 : 9;
        int total = lockW + labelW + costW;
        // When the content is wider than w, this goes negative and the content spills past both
        // edges. Nothing is clipped.
        int tx = x + (w - total) / 2;
        // Centres the 8px line of text. For example, h=20 gives ty = y+6.
        int ty = y + (h - 8) / 2;
        if (!enabled) {
            sprite(g, LOCK, tx, ty - 1, 7, 9);
            tx += lockW;
        }
        // disabled buttons draw their text greyed-out and without shadow
        g.text(font, label, tx, ty, enabled ? BUTTON_TEXT : BUTTON_TEXT_DISABLED, enabled);
        if (cost > 0) {
            int cx = tx + labelW + 3;
            sprite(g, affordable ? DUST : DUST_OFF, cx, ty - 1, 9, 9);
            // An unaffordable cost is always red, even on a disabled button. An affordable one is
            // gold, or grey when disabled.
            g.text(font, costText, cx + 10, ty, affordable
                            ? (enabled ? GOLD : BUTTON_TEXT_DISABLED) : RED,
                    enabled || !affordable);
        }
    }

    /**
     * Text truncated to a pixel width, ellipsised; returned unchanged when it already fits.
     */
    public static String fit(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        // The ellipsis width is taken off first so the result, dots included, stays within
        // maxWidth.
        return font.plainSubstrByWidth(text, maxWidth - font.width("...")) + "...";
    }

    /** True when {@code text} renders within {@code maxWidth} — for fit-or-fallback decisions. */
    public static boolean fits(Font font, String text, int maxWidth) {
        return font.width(text) <= maxWidth;
    }

    /**
     * A one-pixel horizontal rule whose alpha fades in over up to 10px at each end,
     * with a small cross marker at its centre. Alpha is scaled from the colour's own.
     */
    public static void rule(GuiGraphicsExtractor g, int x, int y, int width, int color) {
        // The fade never covers more than a quarter of each end. For example, width 20 gives fade
        // 5, and width below 4 gives fade 0, so the whole rule is drawn at full alpha.
        int fade = Math.min(10, width / 4);
        int rgb = color & 0x00FFFFFF;
        // The unsigned shift keeps alpha in 0..255. A signed shift would turn 0xFF into -1.
        int full = color >>> 24;
        for (int i = 0; i < width; i++) {
            int edge = Math.min(i, width - 1 - i);
            // Edge pixels step up from full/(fade+1). For example, with fade 5 and full 255, the
            // outermost pixel gets 42, the next 85, and so on.
            int alpha = edge >= fade ? full : full * (edge + 1) / (fade + 1);
            g.fill(x + i, y, x + i + 1, y + 1, alpha << 24 | rgb);
        }
        int centre = x + width / 2;
        // The 3×3 block and the 1×5 bar form a plus over y-2..y+2 at the unfaded colour. It is
        // drawn even when width is 0.
        g.fill(centre - 1, y - 1, centre + 2, y + 2, color);
        g.fill(centre, y - 2, centre + 1, y + 3, color);
    }

    // --- shared text ---

    public static Component masteryName(int tier) {
        // The tier goes into the key unclamped, so every tier value needs its own translation key.
        return Component.translatable("mastery.arcane." + tier);
    }

    /** Describes a mastery: its name, refinements and roll bonus. */
    public static Component masteryEffect(Mastery m) {
        return Component.translatable("screen.arcane.lectern.tip.mastery",
                masteryName(m.tier()), m.refinements(), m.rollBonus());
    }

    /** The enchantment-level roman numeral for a level. */
    public static Component roman(int level) {
        return Component.translatable("enchantment.level." + level);
    }

    // --- shared behaviours ---

    public static void click() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
    }

    public static void play(SoundEvent sound, float pitch, float volume) {
        // forUI takes pitch before volume, and this method keeps that order.
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    /** Pixel-precise hit test. */
    public static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // Half-open bounds: a point on the right or bottom edge is outside. Adjacent boxes never
        // both claim it.
        return mx >= x && my >= y && mx < x + w && my < y + h;
    }
}
