package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's VanillaHudElements: the ids of the game's HUD elements.
 */
public final class VanillaHudElements {

    private VanillaHudElements() {}

    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
}
