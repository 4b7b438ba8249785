package net.minecraft.world.level.levelgen.presets;

import net.minecraft.core.HolderLookup;

/**
 * Stand-in for Minecraft's WorldPresets: the dimensions of a new world. The stand-in has one
 * kind of world (a flat overworld and the data pack's dimensions), so both presets name it.
 */
public final class WorldPresets {

    private WorldPresets() {}

    public record Dimensions(String preset) {}

    public static Dimensions createNormalWorldDimensions(HolderLookup.Provider registries) {
        return new Dimensions("normal");
    }

    public static Dimensions createTestWorldDimensions(HolderLookup.Provider registries) {
        return new Dimensions("flat");
    }
}
