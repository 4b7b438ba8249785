package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's ItemCooldowns: items a player cannot use again until a tick count.
 */
public class ItemCooldowns {

    private final Map<Item, Integer> ends = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        ends.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack) {
        Integer end = ends.get(stack.getItem());
        // Always 1 while cooling, unlike Minecraft's fraction of time left.
        return end == null || end <= tickCount ? 0.0F : 1.0F;
    }

    public void tick() {
        tickCount++;
        ends.values().removeIf(end -> end <= tickCount);
    }
}
