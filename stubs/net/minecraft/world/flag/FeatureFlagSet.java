package net.minecraft.world.flag;

/**
 * Stand-in for Minecraft's FeatureFlagSet: the experimental features something needs (none, here).
 */
public record FeatureFlagSet(String name) {
}
