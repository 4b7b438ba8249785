package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

/**
 * Stand-in for Minecraft's ToastManager: the toasts on screen. A toast whose class and token
 * match one already shown is not added again; each tick a toast is updated with the time it has
 * shown (50 ms a tick) and goes once it asks to hide.
 */
public class ToastManager {

    private record Shown(Toast toast, long[] since) {}

    private final List<Shown> toasts = new ArrayList<>();

    public void addToast(Toast toast) {
        // Duplicates by class and token are dropped here, with no queue; Minecraft's manager
        // queues every toast and shows a few at a time.
        if (getToast(toast.getClass(), toast.getToken()) == null) toasts.add(new Shown(toast, new long[] {0}));
    }

    @SuppressWarnings("unchecked")
    public <T extends Toast> T getToast(Class<? extends T> type, Object token) {
        for (Shown s : toasts) {
            if (type.isInstance(s.toast) && s.toast.getToken().equals(token)) return (T) s.toast;
        }
        return null;
    }

    public List<Toast> toasts() {
        return toasts.stream().map(Shown::toast).toList();
    }

    public double getNotificationDisplayTimeMultiplier() {
        // Fixed here; Minecraft takes it from the notification time option.
        return 1.0;
    }

    public void clear() {
        toasts.clear();
    }

    public void tick() {
        for (Shown s : List.copyOf(toasts)) {
            s.since[0] += 50;
            s.toast.update(this, s.since[0]);
            if (s.toast.getWantedVisibility() == Toast.Visibility.HIDE) toasts.remove(s);
        }
    }

    public void extractRenderState(GuiGraphicsExtractor g, Font font) {
        for (Shown s : toasts) s.toast.extractRenderState(g, font, s.since[0]);
    }
}
