package net.minecraft.util;

/**
 * Stand-in for Minecraft's FormattedCharSequence: a line of text, ready to draw.
 */
public record FormattedCharSequence(String text) {
}
