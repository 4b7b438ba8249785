/*
 * Key codes as in GLFW; getKey wraps any name without resolving it to a code, unlike Blaze3D.
 */
package com.mojang.blaze3d.platform;

/**
 * Stand-in for Blaze3D's InputConstants: GLFW's key codes and keys by name.
 */
public final class InputConstants {

    private InputConstants() {}

    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_DOWN = 264;
    public static final int KEY_UP = 265;

    /** A key, by its saved name. */
    public record Key(String name) {}

    public static Key getKey(String name) {
        return new Key(name);
    }
}
