package net.minecraft.client;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

/**
 * Stand-in for Minecraft's MouseHandler: the cursor in window pixels, and presses and wheel turns
 * routed to the open screen at the GUI-scaled position.
 */
public class MouseHandler {

    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public double xpos() { return xpos; }
    public double ypos() { return ypos; }

    double guiX() {
        return xpos * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    double guiY() {
        return ypos * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }

    public void onMove(long window, double x, double y, double deltaX, double deltaY) {
        xpos = x;
        ypos = y;
    }

    /** Action 1 presses the button, 0 releases it. */
    public void onButton(long window, MouseButtonInfo button, int action) {
        Screen screen = minecraft.gui.screen();
        if (screen == null) return;
        MouseButtonEvent event = new MouseButtonEvent(guiX(), guiY(), button);
        // The double-click flag is always false here; Minecraft sets it when two presses of a
        // button come close together.
        if (action == 1) screen.mouseClicked(event, false);
        else screen.mouseReleased(event);
    }

    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.gui.screen();
        if (screen != null) screen.mouseScrolled(guiX(), guiY(), xOffset, yOffset);
    }
}
