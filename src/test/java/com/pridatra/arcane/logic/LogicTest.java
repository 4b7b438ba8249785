/*
 * Pins the shared game rules to fixed numbers: mastery tiers clamp into their range and stop
 * advancing at the top, inscribe, refine and salvage costs grow with their inputs, and a d100 roll
 * maps onto power levels after mastery and bonuses.
 */
package com.pridatra.arcane.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LogicTest {

    @Test
    void masteryTiersClampAndStopAtMastered() {
        assertEquals(Mastery.NONE, Mastery.ofTier(-2));
        assertEquals(Mastery.MASTERED, Mastery.ofTier(7));
        assertEquals(Mastery.GLIMPSED, Mastery.NONE.next());
        assertEquals(Mastery.MASTERED, Mastery.MASTERED.next());
    }

    @Test
    void costsScaleWithLevelRarityAndUse() {
        assertEquals(6, Costs.inscribe(5, 1));
        assertEquals(2, Costs.inscribe(0, 10));
        assertEquals(4, Costs.refine(2));
        assertEquals(3, Costs.salvage(0));
        assertEquals(36, Costs.salvage(20));
    }

    @Test
    void rollMapsTheDieOntoLevelsWithBonusesAndKeepsTheBetterRefine() {
        assertEquals(1, Roll.power(1, Mastery.NONE, 0, 3));
        assertEquals(2, Roll.power(50, Mastery.NONE, 0, 3));
        assertEquals(3, Roll.power(92, Mastery.STUDIED, 0, 3));
        assertEquals(1, Roll.power(100, Mastery.MASTERED, 0, 1));
        // A source that always returns its largest allowed value yields 100, so the roll spans 1
        // to 100.
        assertEquals(100, Roll.d100(bound -> bound - 1));
        // A source pinned at 0 would roll low, yet the current level 3 comes back: the better of
        // the old level and the new roll is kept.
        assertEquals(3, Roll.refine(bound -> 0, 3, Mastery.NONE, 0, 3));
        assertEquals(0.0, Roll.chanceAtLeast(4, Mastery.NONE, 0, 3));
        assertEquals(0.875, Roll.chanceAtLeast(2, Mastery.NONE, 0, 2, 3), 1e-9);
    }
}
