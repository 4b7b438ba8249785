package com.pridatra.arcane.client;

/**
 * Timing of the attunement roll animation: a spinning number first, then pips lighting one at a time up to
 * the target, then a glow that fades over the settle.
 *
 * <p>A pure function of elapsed ticks; the spinning numbers are derived from the seed, so every render of
 * the same moment agrees.
 */
public record RollReveal(int previous, int target, int max, long seed) {

    /** How long the number spins before the first pip lights. */
    public static final int SPIN_TICKS = 14;
    /** How long each pip takes to light. */
    public static final int STEP_TICKS = 2;
    /** How long the glow lasts after the reveal. */
    public static final int SETTLE_TICKS = 14;
    /** Ticks at which the spinning number changes, spaced further apart so it slows to a stop. */
    private static final int[] SPIN_CHANGES = {0, 1, 2, 3, 4, 6, 8, 10, 13};

    /** The spin ends and the pips begin to light. */
    public float revealStart() {
        return SPIN_TICKS;
    }

    /** The lit count reaches the target. */
    public float revealEnd() {
        // With target 5, the pips start at 14, revealEnd is 14 + 5 × 2 = 24, and end() is 38.
        return SPIN_TICKS + target * STEP_TICKS;
    }

    /** The settle after the reveal is over. */
    public float end() {
        return revealEnd() + SETTLE_TICKS;
    }

    public boolean spinning(float t) {
        return t < revealStart();
    }

    public boolean revealed(float t) {
        return t >= revealEnd();
    }

    public boolean done(float t) {
        return t >= end();
    }

    /**
     * How many pips are lit at time {@code t}: none while spinning, then one more every step, up to the
     * target.
     */
    public int litPips(float t) {
        if (t < revealStart()) {
            return 0;
        }
        // The first pip lights exactly at revealStart: t = 14 gives 1 and t = 16 gives 2. For
        // target 5 the count reaches 5 at t = 22, before revealEnd at 24. The outer max keeps a
        // negative target from yielding a negative count.
        int n = 1 + (int) ((t - revealStart()) / STEP_TICKS);
        return Math.max(0, Math.min(target, n));
    }

    /**
     * The spinning number at time {@code t}, between 1 and {@code max}: it changes at each tick in
     * {@link #SPIN_CHANGES} and is hashed from the seed and the current frame.
     */
    public int spinValue(float t) {
        int frame = 0;
        for (int i = 0; i < SPIN_CHANGES.length; i++) {
            // Keeps the last index whose tick has passed. The gaps grow from 1 to 3 ticks, and
            // from tick 13 the frame stays at 8 until the spin ends at 14.
            if (t >= SPIN_CHANGES[i]) {
                frame = i;
            }
        }
        // Mixes the seed with the frame index, so each frame gives a different value while
        // repeating exactly for the same seed and time.
        long h = seed * -7046029254386353131L + frame * -4658895280553007687L;
        h ^= h >>> 31;
        // floorMod keeps the result non-negative for any hash, and the max guards against division
        // by zero when max is below 1.
        int value = 1 + (int) Math.floorMod(h, (long) Math.max(1, max));
        // When max is below 1, this clamp returns 1.
        return Math.max(1, Math.min(max, value));
    }

    /**
     * Glow brightness: zero before the reveal and after the settle, full at the reveal, fading quadratically
     * across the settle.
     */
    public float glow(float t) {
        if (t < revealEnd() || t >= end()) {
            return 0F;
        }
        // k runs from 0 toward 1 over the settle. Halfway through, k = 0.5 gives a glow of 0.25.
        float k = (t - revealEnd()) / SETTLE_TICKS;
        return (1F - k) * (1F - k);
    }

    /** Whether the new roll is higher than the previous one. */
    public boolean improved() {
        return target > previous;
    }

    /** Whether there was a previous roll to refine. */
    public boolean refine() {
        // A previous value of 0 or less means there was no earlier roll.
        return previous > 0;
    }
}
