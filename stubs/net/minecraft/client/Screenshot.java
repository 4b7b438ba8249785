package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's Screenshot: there is no picture to take, so no file is written; the
 * callback is told the name it would have had.
 */
public final class Screenshot {

    private Screenshot() {}

    public static void grab(File gameDirectory, String name, RenderTarget target, int downscale, Consumer<Component> callback) {
        callback.accept(Component.translatable("screenshot.success", name));
    }
}
