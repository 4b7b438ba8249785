package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Gui: the open screen, the HUD (its registered elements), the
 * message above the hotbar, chat, and the toasts.
 */
public class Gui {

    /** What the HUD draws; hidden with F1 in the game. */
    public static class Hud {
        private boolean hidden;

        public boolean isHidden() { return hidden; }
        public void setHidden(boolean hidden) { this.hidden = hidden; }
    }

    /** An element of the HUD. */
    public interface HudElement {
        void extractRenderState(GuiGraphicsExtractor g, DeltaTracker delta);
    }

    private final Minecraft minecraft;
    private final ToastManager toastManager = new ToastManager();
    private final List<Component> chat = new ArrayList<>();
    public final Hud hud = new Hud();
    private @Nullable Screen screen;
    private @Nullable Component overlayMessage;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() { return screen; }
    /**
     * Always null here; in Minecraft the overlay is held by Minecraft itself.
     */
    public @Nullable Object overlay() { return null; }
    public ToastManager toastManager() { return toastManager; }
    public @Nullable Component overlayMessage() { return overlayMessage; }
    public List<Component> chat() { return chat; }

    public void setOverlayMessage(Component message) {
        overlayMessage = message;
    }

    /** Closes the open screen (it is told) and lays out the new one. */
    public void setScreen(@Nullable Screen next) {
        // Null just clears the screen here; Minecraft's setScreen, which lives on Minecraft, shows
        // the title screen when no world is loaded and the death screen when the player is dead.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) next.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }

    /** One frame: the HUD elements, then the screen, then the toasts. */
    public GuiGraphicsExtractor extract(int mouseX, int mouseY, DeltaTracker delta) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(minecraft.getWindow().getGuiScaledWidth(),
                minecraft.getWindow().getGuiScaledHeight());
        if (minecraft.player != null) {
            for (HudElement e : net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry.elements()) e.extractRenderState(g, delta);
        }
        if (screen != null) screen.extractRenderState(g, mouseX, mouseY, delta.getGameTimeDeltaPartialTick(false));
        toastManager.extractRenderState(g, minecraft.font);
        return g;
    }
}
