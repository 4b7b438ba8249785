package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;

/**
 * Stand-in for Minecraft's KeyboardHandler: key presses and typed characters routed to the open screen.
 */
public class KeyboardHandler {

    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Action 1 presses the key. */
    public void keyPress(long window, int action, KeyEvent event) {
        Screen screen = minecraft.gui.screen();
        // Key repeats (action 2) are dropped here; Minecraft passes them to the screen as presses
        // too.
        if (action == 1 && screen != null) screen.keyPressed(event);
    }

    public void charTyped(long window, CharacterEvent event) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.charTyped(event);
    }
}
