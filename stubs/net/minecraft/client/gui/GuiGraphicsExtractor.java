package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's GuiGraphicsExtractor: what a screen asks to draw. Nothing is drawn;
 * the text and the next frame's tooltip are kept so they can be read back.
 */
public class GuiGraphicsExtractor {

    private final int width;
    private final int height;
    private final List<String> texts = new ArrayList<>();
    private List<Component> tooltip = List.of();

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int guiWidth() { return width; }
    public int guiHeight() { return height; }

    /** Every text drawn, in order. */
    public List<String> texts() { return texts; }

    /** The tooltip set for the next frame, empty when none. */
    public List<Component> tooltip() { return tooltip; }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { texts.add(text); }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) { text(font, text.getString(), x, y, color, shadow); }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { text(font, text.text(), x, y, color, shadow); }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color, boolean shadow) {
        for (FormattedCharSequence line : font.split(text, width)) text(font, line, x, y, color, shadow);
    }

    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {
        textWithWordWrap(font, text, x, y, width, color, false);
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        // Font and position are ignored and each call replaces the earlier tooltip, where
        // Minecraft places the tooltip at the given point.
        tooltip = List.of(text);
    }

    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip = List.copyOf(lines);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) { }
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) { }
    public void blitSprite(RenderPipelines.Pipeline pipeline, Identifier sprite, int x, int y, int w, int h) { }
    public void blitSprite(RenderPipelines.Pipeline pipeline, Identifier sprite, int x, int y, int w, int h, int color) { }
    public void blit(RenderPipelines.Pipeline pipeline, Identifier texture, int x, int y, float u, float v, int w, int h, int texW, int texH) { }
    public void fakeItem(ItemStack stack, int x, int y) { }
    public void item(ItemStack stack, int x, int y) { }
    public void nextStratum() { }
}
