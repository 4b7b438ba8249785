package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's RenderType: how a model is drawn, with its texture.
 */
public record RenderType(String name, Identifier texture) {
}
