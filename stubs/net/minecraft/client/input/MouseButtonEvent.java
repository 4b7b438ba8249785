package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's MouseButtonEvent: a button at a GUI-scaled position.
 */
public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {

    public int button() {
        return buttonInfo.button();
    }
}
