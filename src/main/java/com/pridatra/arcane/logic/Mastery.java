package com.pridatra.arcane.logic;

/**
 * How much of an enchantment a wielder has gained by doing. Mastery biases the desk's power rolls
 * and grants Refine attempts.
 */
public enum Mastery {
    /** Has never met it — absent from everything. */
    NONE(0, 0, 0),
    /** Met it through play. One refine, no roll bonus. */
    GLIMPSED(1, 1, 0),
    /** Has already worked it through. */
    STUDIED(2, 2, 8),
    /** Has bent it to heel. */
    MASTERED(3, 3, 16);

    /**
     * Must equal the highest tier below, since next() caps at it.
     */
    public static final int MAX_TIER = 3;

    private final int tier;
    private final int refinements;
    private final int rollBonus;

    Mastery(int tier, int refinements, int rollBonus) {
        this.tier = tier;
        this.refinements = refinements;
        this.rollBonus = rollBonus;
    }

    public int tier() {
        return tier;
    }

    /** Refines this stage of mastery pays out. */
    public int refinements() {
        return refinements;
    }

    /** Points added to a fresh power roll's d100. */
    public int rollBonus() {
        return rollBonus;
    }

    public boolean known() {
        return this != NONE;
    }

    /**
     * Out-of-range tiers clamp: zero or negative gives NONE, anything above 3 gives MASTERED.
     */
    public static Mastery ofTier(int tier) {
        for (Mastery m : values()) {
            if (m.tier == tier) return m;
        }
        return tier <= 0 ? NONE : MASTERED;
    }

    /**
     * MASTERED stays MASTERED. NONE advances to GLIMPSED.
     */
    public Mastery next() {
        return ofTier(Math.min(MAX_TIER, tier + 1));
    }
}
