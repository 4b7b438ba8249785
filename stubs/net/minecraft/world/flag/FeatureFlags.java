package net.minecraft.world.flag;

/**
 * Stand-in for Minecraft's FeatureFlags: only the vanilla set.
 */
public final class FeatureFlags {

    private FeatureFlags() {}

    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet("vanilla");
    public static final FeatureFlagSet DEFAULT_FLAGS = VANILLA_SET;
}
