package com.pridatra.arcane.logic;

import java.util.function.IntUnaryOperator;

/**
 * Probability math for the desk's power roll. The 1-100 die is shifted by mastery and quill bonuses
 * and mapped onto the enchantment's real levels; Refine keeps the better of the current level and a
 * fresh roll.
 */
public final class Roll {

    /** Die faces. */
    private static final int DIE = 100;

    private Roll() {}

    /** A fair d100, 1..100, from any uniform int source. */
    public static int d100(IntUnaryOperator nextInt) {
        // nextInt(100) yields 0..99, so the face is 1..100.
        return nextInt.applyAsInt(DIE) + 1;
    }

    /**
     * The level a d100 produces for an enchantment of maximum {@code maxLevel}, after mastery and
     * quill bonuses. Maps proportionally: the top of the bonus-shifted range reaches the top level.
     */
    public static int power(int die, Mastery mastery, int quillBonus, int maxLevel) {
        if (maxLevel <= 1) return 1;
        // Clamped to 1..100, so bonuses never push past the top level. With STUDIED's +8, any die
        // of 92 or more already scores 100.
        int score = Math.max(1, Math.min(DIE, die + mastery.rollBonus() + quillBonus));
        // Example: score 50 with max 3 gives (150 + 99) / 100 = 2, score 1 gives 1, score 100
        // gives 3.
        int level = (score * maxLevel + DIE - 1) / DIE; // ceil(score * max / DIE)
        return Math.max(1, Math.min(maxLevel, level));
    }

    /** Inscribe: one roll. */
    public static int inscribe(IntUnaryOperator random, Mastery mastery, int quillBonus, int maxLevel) {
        return power(d100(random), mastery, quillBonus, maxLevel);
    }

    /**
     * Refine: one fresh roll, and the result is the higher of it and the current level, so a
     * re-forge can only ever hold or improve the slot.
     */
    public static int refine(IntUnaryOperator random, int current, Mastery mastery, int quillBonus, int maxLevel) {
        int fresh = inscribe(random, mastery, quillBonus, maxLevel);
        return Math.max(current, fresh);
    }

    /** Exact chance (0..1) that one roll yields at least {@code level}. */
    public static double chanceAtLeast(int level, Mastery mastery, int quillBonus, int maxLevel) {
        // power never returns less than 1, so level 1 or a single-level enchantment is certain. A
        // level above maxLevel is never reached and yields 0.
        if (maxLevel <= 1 || level <= 1) return 1.0;
        int hits = 0;
        for (int die = 1; die <= DIE; die++) {
            if (power(die, mastery, quillBonus, maxLevel) >= level) hits++;
        }
        return hits / (double) DIE;
    }

    /** Chance that at least one of {@code rolls} independent rolls yields at least {@code level}. */
    public static double chanceAtLeast(int level, Mastery mastery, int quillBonus, int maxLevel, int rolls) {
        double single = chanceAtLeast(level, mastery, quillBonus, maxLevel);
        // A roll count below 1 counts as one roll. Example: a single chance of 0.5 over 3 rolls
        // gives 1 - 0.125 = 0.875.
        return 1.0 - Math.pow(1.0 - single, Math.max(1, rolls));
    }
}
