package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's HudElementRegistry: the HUD elements, in drawing order (the game's
 * own draw nothing here, so an element attached after one of them goes in the order attached).
 */
public final class HudElementRegistry {

    private static final List<Gui.HudElement> ELEMENTS = new ArrayList<>();

    private HudElementRegistry() {}

    /**
     * Both ids are ignored here, unlike Fabric API, which places the element right after the one
     * named by the first id.
     */
    public static void attachElementAfter(Identifier after, Identifier id, Gui.HudElement element) {
        ELEMENTS.add(element);
    }

    public static List<Gui.HudElement> elements() {
        return ELEMENTS;
    }
}
