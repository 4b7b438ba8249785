package net.minecraft.client.animation;

/**
 * Stand-in for Minecraft's Keyframe: a time (seconds), a target value and how to reach it.
 */
public record Keyframe(float timestamp, float[] target, AnimationChannel.Interpolation interpolation) {
}
