package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's TextureAtlasSprite: a sprite, by name.
 */
public record TextureAtlasSprite(Identifier name) {
}
