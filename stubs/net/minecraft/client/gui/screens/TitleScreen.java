package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/**
 * Stand-in for Minecraft's TitleScreen: the screen the game opens on.
 */
public class TitleScreen extends Screen {

    public TitleScreen() {
        super(Component.translatable("narrator.screen.title"));
    }
}
