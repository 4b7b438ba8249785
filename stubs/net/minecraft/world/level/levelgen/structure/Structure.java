package net.minecraft.world.level.levelgen.structure;

/**
 * Stand-in for Minecraft's Structure: a generated structure (the stand-in generates none).
 */
public abstract class Structure {
}
