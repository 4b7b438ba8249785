package net.minecraft.util;

/**
 * Stand-in for Minecraft's Mth: float math helpers.
 */
public final class Mth {

    public static final float PI = (float) Math.PI;
    public static final float HALF_PI = PI / 2;
    public static final float TWO_PI = PI * 2;
    public static final float DEG_TO_RAD = PI / 180;
    public static final float RAD_TO_DEG = 180 / PI;

    private Mth() {}

    /**
     * Exact Math.sin and Math.cos here, unlike Minecraft's Mth, which reads a precomputed table,
     * so low bits may differ.
     */
    public static float sin(double v) { return (float) Math.sin(v); }
    public static float cos(double v) { return (float) Math.cos(v); }
    public static float sqrt(float v) { return (float) Math.sqrt(v); }
    public static float atan(double v) { return (float) Math.atan(v); }
    public static double atan2(double y, double x) { return Math.atan2(y, x); }
    public static int floor(double v) { return (int) Math.floor(v); }
    public static int ceil(double v) { return (int) Math.ceil(v); }
    public static float abs(float v) { return Math.abs(v); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static long clamp(long v, long min, long max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static float square(float v) { return v * v; }
    public static double square(double v) { return v * v; }

    /** Degrees brought into [-180, 180). */
    public static float wrapDegrees(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static double wrapDegrees(double degrees) {
        double d = degrees % 360.0;
        if (d >= 180.0) d -= 360.0;
        if (d < -180.0) d += 360.0;
        return d;
    }

    public static float rotLerp(float t, float from, float to) {
        return from + t * wrapDegrees(to - from);
    }

    /** A wave of the given period between -1 and 1. */
    public static float triangleWave(float x, float period) {
        return (Math.abs(x % period - period * 0.5F) - period * 0.25F) / (period * 0.25F);
    }

    public static int nextInt(RandomSource random, int min, int max) {
        return min >= max ? min : random.nextInt(max - min + 1) + min;
    }

    public static float nextFloat(RandomSource random, float min, float max) {
        return min >= max ? min : random.nextFloat() * (max - min) + min;
    }
}
