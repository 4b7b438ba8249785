package com.pridatra.arcane.logic;

/**
 * The price of each desk action.
 */
public final class Costs {

    private Costs() {}

    /** Inscribing: costs scale with the maximum level, and rare (low-weight) enchantments cost more. */
    public static int inscribe(int maxLevel, int weight) {
        // Example: maxLevel 5 and weight 1 give base 2 + 2 = 4, plus 2 for rarity, so 6. A
        // maxLevel of 0 counts as 1, so the base is 2.
        int base = 2 + Math.max(1, maxLevel) / 2;
        return weight <= 2 ? base + 2 : base;
    }

    /** Refining: each refinement is dearer than the last (2, 3, 4, 5 ...). */
    public static int refine(int refinesUsed) {
        return 2 + Math.max(0, refinesUsed);
    }

    /** Salvaging: a flat fee per total level, counting between 1 and 12 levels. */
    public static int salvage(int totalLevels) {
        // Example: 0 levels costs 3 and 20 levels costs 36.
        return 3 * Math.max(1, Math.min(12, totalLevels));
    }

}
