package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's EditBox: a one-line text field. A left click inside focuses it; while
 * focused, typed characters are added (up to the maximum length) and backspace removes the
 * last; every change goes to the responder.
 */
public class EditBox implements Renderable {

    private final Font font;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private String value = "";
    private int maxLength = 32;
    private boolean focused;
    private Consumer<String> responder = s -> { };

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        this.font = font;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public String getValue() { return value; }
    public boolean isFocused() { return focused; }
    public void setFocused(boolean focused) { this.focused = focused; }
    public void setMaxLength(int max) { maxLength = max; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    public void setBordered(boolean bordered) { }
    public void setTextColor(int color) { }
    public void setTextShadow(boolean shadow) { }

    public void setValue(String text) {
        String next = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (!next.equals(value)) {
            value = next;
            responder.accept(value);
        }
    }

    public boolean isMouseOver(double mx, double my) {
        return mx >= x && my >= y && mx < x + width && my < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        setFocused(event.button() == 0 && isMouseOver(event.x(), event.y()));
        return focused;
    }

    public boolean charTyped(CharacterEvent event) {
        // Any codepoint is taken and always added at the end; Minecraft's EditBox drops characters
        // not allowed in chat and inserts at the cursor.
        if (!focused) return false;
        setValue(value + event.codepointAsString());
        return true;
    }

    public boolean keyPressed(KeyEvent event) {
        // Only backspace is handled, always on the last code point; Minecraft's box also handles
        // the cursor keys, delete, and copy and paste.
        if (!focused || event.key() != InputConstants.KEY_BACKSPACE) return false;
        if (!value.isEmpty()) setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.text(font, value, x, y, 0xFFFFFFFF, false);
    }
}
