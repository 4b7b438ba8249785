package net.minecraft.world.inventory;

/**
 * Stand-in for Minecraft's ClickType: the kinds of slot click.
 */
public enum ClickType {
    PICKUP, QUICK_MOVE, SWAP, CLONE, THROW, QUICK_CRAFT, PICKUP_ALL
}
