package net.minecraft.world.level.levelgen.structure;

/**
 * Stand-in for Minecraft's StructureSet: where structures are placed (the stand-in places none).
 */
public record StructureSet() {
}
