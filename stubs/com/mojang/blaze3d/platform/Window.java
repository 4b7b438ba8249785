/*
 * Holds a size and a GUI scale only; calculateScale ignores forceUnicode, which in Minecraft
 * raises an odd scale to even.
 */
package com.mojang.blaze3d.platform;

/**
 * Stand-in for Blaze3D's Window: a window size and GUI scale (there is no window). The GUI scale
 * asked for is kept to the largest that fits (0 asks for that largest).
 */
public class Window {

    private int width;
    private int height;
    private int guiScale;

    public Window(int width, int height) {
        this.width = width;
        this.height = height;
        setGuiScale(0);
    }

    public long handle() { return 1L; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int getScreenWidth() { return width; }
    public int getScreenHeight() { return height; }
    public int getGuiScale() { return guiScale; }
    public int getGuiScaledWidth() { return width / guiScale; }
    public int getGuiScaledHeight() { return height / guiScale; }

    public void setWindowed(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The largest scale up to the one asked for (0 for no limit) at which the GUI still fits 320x240. */
    public int calculateScale(int wanted, boolean forceUnicode) {
        int scale = 1;
        while (scale != wanted && scale < width && scale < height && width / (scale + 1) >= 320 && height / (scale + 1) >= 240) scale++;
        return scale;
    }

    public void setGuiScale(int wanted) {
        guiScale = calculateScale(wanted, false);
    }
}
