package net.minecraft.commands;

import net.minecraft.core.HolderLookup;

/**
 * Stand-in for Minecraft's CommandBuildContext: the registries that command arguments resolve against.
 */
public record CommandBuildContext(HolderLookup.Provider registries) {
}
