package net.minecraft.world.item;

/**
 * Stand-in for Minecraft's ItemUseAnimation: how an item in use is held.
 */
public enum ItemUseAnimation {
    NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH, BUNDLE
}
