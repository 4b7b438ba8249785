package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.Window;

/**
 * Stand-in for Minecraft's GameRenderer: only the main frame buffer.
 */
public class GameRenderer {

    private final Window window;

    public GameRenderer(Window window) {
        this.window = window;
    }

    public RenderTarget mainRenderTarget() {
        // New per call; Minecraft keeps one.
        return new RenderTarget(window.getWidth(), window.getHeight());
    }
}
