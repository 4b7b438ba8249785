package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's MouseButtonInfo: which button (0 left, 1 right) and the modifier keys.
 */
public record MouseButtonInfo(int button, int modifiers) {
}
