package com.pridatra.arcane.client;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.knowledge.Knowledge;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * The player's read on their own progress. Each client tick the player's tier map is
 * diffed against the last one seen, and every new or raised tier is announced with a
 * toast. A study bar is drawn while a tome is being read.
 *
 * <h2>Arrival is not a lesson</h2>
 * The first ticks with a new player instance are a load, not a moment, so changes during
 * a grace window are absorbed silently.
 */
public final class ArcaneFeedback {

    /** Ticks after a new player instance during which changes are not announced. */
    private static final int GRACE_TICKS = 40;

    private ArcaneFeedback() {}

    private static LocalPlayer trackedPlayer;
    /**
     * Starts empty; the first tick with a player replaces it without announcing anything.
     */
    private static Map<Identifier, Integer> known = Map.of();
    private static int grace;

    public static final Identifier STUDY_LAYER = ArcaneMod.id("study");

    public static void onClientTick() {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // Clearing the tracked player makes any later player instance count as new, even the same
        // object returning, so the baseline resets.
        if (player == null) { trackedPlayer = null; return; }

        Knowledge now = KnowledgeManager.get(player);
        // A new player instance (join or respawn) resets the baseline without announcing.
        if (player != trackedPlayer) {
            trackedPlayer = player;
            // A copy is kept, so the baseline cannot change along with the live tier map.
            known = new HashMap<>(now.tiers());
            grace = GRACE_TICKS;
            return;
        }
        // During the 40-tick grace window (two seconds) the baseline follows every change, so
        // tiers arriving while loading are never announced.
        if (grace > 0) { grace--; known = new HashMap<>(now.tiers()); return; }
        if (now.tiers().equals(known)) return;

        for (Map.Entry<Identifier, Integer> e : now.tiers().entrySet()) {
            // A key absent from the baseline counts as tier 0, which announce treats as a first
            // lesson.
            int before = known.getOrDefault(e.getKey(), 0);
            // Only rises are announced; a lowered tier is adopted silently when the baseline is
            // replaced below.
            if (e.getValue() > before) announce(mc, e.getKey(), before, e.getValue());
        }
        // Replaced outright rather than patched: a key can also disappear, and a stale
        // entry there would have the next arrival read as a deepening instead of a lesson.
        known = new HashMap<>(now.tiers());
    }

    private static void announce(Minecraft mc, Identifier id, int before, int tier) {
        Component name = TomeItem.enchantmentName(id);
        Component title = Component.translatable(before == 0 ? "toast.arcane.learned" : "toast.arcane.deepened");
        Component line = Component.translatable("toast.arcane.line", name, ArcaneUi.masteryName(tier));

        // The icon is the tome of the reached tier for this enchantment.
        Mastery m = Mastery.ofTier(tier);
        ItemStack icon = TomeItem.create(ModItems.tome(m).get(), id);
        // Tagged with the tier so a deepening earns a toast of its own rather than folding
        // into the one before it.
        mc.gui.toastManager().addToast(new LearnedToast(title, line, icon, tier, id.toString() + "#" + tier));
    }

    /**
     * Shows a toast directly, for checking its layout.
     */
    public static void announceForTest(Identifier id, int before, int tier) {
        announce(Minecraft.getInstance(), id, before, tier);
    }

    /** A progress bar below the crosshair while a tome is being read. */
    public static void studyBar(GuiGraphicsExtractor g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Nothing is drawn while the HUD is hidden, a screen is open, or no item is in use.
        if (p == null || mc.gui.hud.isHidden() || mc.gui.screen() != null || !p.isUsingItem()) return;

        ItemStack using = p.getUseItem();
        // A tome with no enchantment draws no bar.
        if (!(using.getItem() instanceof TomeItem tome) || TomeItem.enchantmentOf(using) == null) return;

        float partial = delta.getGameTimeDeltaPartialTick(false);
        int total = using.getUseDuration(p);
        // This is elapsed ticks plus the partial tick, over the total, clamped to 0..1, and
        // Math.max(1, total) keeps the divisor nonzero. For example, total 40 with 10 remaining
        // and partial 0.5 gives 30.5/40 ≈ 0.76.
        float progress = Math.max(0f, Math.min(1f,
            (total - p.getUseItemRemainingTicks() + partial) / Math.max(1, total)));

        int w = 64, x = (g.guiWidth() - w) / 2, y = g.guiHeight() / 2 + 12;
        int tier = tome.mastery().tier();
        ArcaneUi.sprite(g, ArcaneUi.STUDY_FRAME, x, y, w, 7);
        // The frame is 64 wide with a one-pixel border, so the fill spans at most 62 pixels; at
        // 0.76 it is 47.
        int fill = Math.round(62f * progress);
        if (fill > 0) ArcaneUi.sprite(g, ArcaneUi.STUDY_FILL, x + 1, y + 1, fill, 5, ArcaneUi.tierColor(tier));

        Component label = Component.translatable("hud.arcane.studying",
            TomeItem.enchantmentName(TomeItem.enchantmentOf(using)));
        g.text(mc.font, label, (g.guiWidth() - mc.font.width(label)) / 2, y + 10,
            ArcaneUi.tierColor(tier), true);
    }
}
