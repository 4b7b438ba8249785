package net.minecraft.client.input;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Stand-in for Minecraft's KeyEvent: a key (GLFW code), its scancode and modifiers.
 */
public record KeyEvent(int key, int scancode, int modifiers) {

    public boolean isUp() { return key == InputConstants.KEY_UP; }
    public boolean isDown() { return key == InputConstants.KEY_DOWN; }
    public boolean isLeft() { return key == InputConstants.KEY_LEFT; }
    public boolean isRight() { return key == InputConstants.KEY_RIGHT; }
    public boolean isEscape() { return key == InputConstants.KEY_ESCAPE; }
}
