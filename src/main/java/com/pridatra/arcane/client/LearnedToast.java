package com.pridatra.arcane.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Toast announcing something newly learned, drawn on the advancement toast background with an item as its
 * icon. It hides after a fixed time scaled by the notification display setting.
 */
public class LearnedToast implements Toast {

    private static final Identifier BACKGROUND = Identifier.withDefaultNamespace("toast/advancement");
    private static final long DISPLAY_MS = 5_000;

    private final Component title;
    private final Component line;
    private final ItemStack icon;
    private final int tier;

    // Identifies this toast to the toast manager; supplied by the caller.
    private final Object token;
    private Visibility visibility = Visibility.SHOW;

    public LearnedToast(Component title, Component line, ItemStack icon, int tier, Object token) {
        this.title = title;
        this.line = line;
        this.icon = icon;
        this.tier = tier;
        this.token = token;
    }

    @Override
    public Visibility getWantedVisibility() {
        return visibility;
    }

    @Override
    public void update(ToastManager manager, long fullyVisibleForMs) {
        // Recomputed on every update, so the toast hides once it has been fully visible for 5,000
        // ms times the notification multiplier. A multiplier of 2 gives 10,000 ms.
        visibility = fullyVisibleForMs >= DISPLAY_MS * manager.getNotificationDisplayTimeMultiplier()
                ? Visibility.HIDE : Visibility.SHOW;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, Font font, long fullyVisibleForMs) {
        g.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, width(), height());
        // The title colour follows the tier.
        g.text(font, title, 30, 7, ArcaneUi.tierColor(tier), false);
        // Text starts at x = 30, so trimming to width() − 34 leaves a 4 px right margin.
        g.text(font, Component.literal(ArcaneUi.fit(font, line.getString(), width() - 34)), 30, 18, 0xFFFFFFFF, false);
        // The icon is drawn as a display-only item in the 16 px slot at the toast's left.
        g.fakeItem(icon, 8, 8);
    }

    @Override
    public Object getToken() {
        return token;
    }
}
