package com.mojang.blaze3d.pipeline;

/**
 * Stand-in for Blaze3D's RenderTarget: a frame buffer's size (there is nothing in it).
 */
public record RenderTarget(int width, int height) {
}
