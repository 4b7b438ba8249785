package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's KeyMapping: a bound key, whether it is held, and its clicks not yet
 * handled.
 */
public class KeyMapping {

    private static final Map<InputConstants.Key, KeyMapping> BY_KEY = new HashMap<>();

    private final String name;
    private final InputConstants.Key key;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, int keyCode) {
        this.name = name;
        // The keyCode argument is ignored here, unlike Minecraft, which binds the mapping to that
        // key.
        this.key = InputConstants.getKey(name);
        BY_KEY.put(key, this);
    }

    public static void click(InputConstants.Key key) {
        KeyMapping mapping = BY_KEY.get(key);
        if (mapping != null) mapping.clickCount++;
    }

    public String saveString() { return name; }
    public boolean isDown() { return down; }
    public void setDown(boolean down) { this.down = down; }

    /** True once for each click since the last time. */
    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
