/*
 * All three methods return a float array here, where Minecraft's return a Vector3f.
 */
package net.minecraft.client.animation;

import net.minecraft.util.Mth;

/**
 * Stand-in for Minecraft's KeyframeAnimations: keyframe values in the units parts use.
 */
public final class KeyframeAnimations {

    private KeyframeAnimations() {}

    public static float[] degreeVec(float x, float y, float z) {
        return new float[] {x * Mth.DEG_TO_RAD, y * Mth.DEG_TO_RAD, z * Mth.DEG_TO_RAD};
    }

    /** Positions go down the screen in model space, so y is turned over. */
    public static float[] posVec(float x, float y, float z) {
        return new float[] {x, -y, z};
    }

    /** Scales are kept as the change from 1. */
    public static float[] scaleVec(double x, double y, double z) {
        return new float[] {(float) (x - 1), (float) (y - 1), (float) (z - 1)};
    }
}
