/*
 * Runs the random_tome loot function through real loot tables and checks which enchantments land
 * on the rolled tomes. A one-entry table is parsed per category and rolled a fixed number of times
 * with a seeded context, tallying the enchantment on each result. One test compares those tallies
 * with the weights of each category's tag pool; the other edits registry tags in memory to empty a
 * pool, then restores them.
 */
package com.pridatra.arcane.loot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.loot.RandomTomeFunction.Category;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;

import org.junit.jupiter.api.Test;

class RandomTomeFunctionTest {

    /**
     * Enough rolls that each observed share should sit within 0.03 of its weight share.
     */
    private static final int ROLLS = 4000;

    private static Registry<Enchantment> enchantments() {
        return TestGame.server().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
    }

    /** How often each enchantment (null: none) lands on a tome of a one-entry table with the function. */
    private static Map<Identifier, Integer> roll(Category category) {
        // The category enters the JSON by its serialized name, so the function's own codec decodes
        // it as a data pack entry would be.
        LootTable table = LootTable.parse(JsonParser.parseString("""
                {"pools": [{"rolls": 1, "entries": [{"type": "minecraft:item", "name": "arcane:tome_glimpsed",
                  "functions": [{"function": "arcane:random_tome", "category": "%s"}]}]}]}
                """.formatted(category.getSerializedName())).getAsJsonObject());
        // Seed 7 makes every run draw the same sequence, so the statistical checks give the same
        // answer each time.
        LootContext context = new LootContext(TestGame.server().overworld(), RandomSource.create(7));
        Map<Identifier, Integer> counts = new HashMap<>();
        for (int i = 0; i < ROLLS; i++) {
            // A blank tome yields null, which HashMap accepts as a key, so blanks are counted too.
            for (ItemStack tome : table.getRandomItems(context)) counts.merge(TomeItem.enchantmentOf(tome), 1, Integer::sum);
        }
        return counts;
    }

    @Test
    void eachCategoryDrawsItsPoolTagByWeight() {
        for (Category category : Category.values()) {
            // The pool is every registered enchantment carrying the category's tag, read from the
            // same registry the function draws from.
            List<Holder.Reference<Enchantment>> pool = enchantments().listElements().filter(e -> e.is(category.tag)).toList();
            int total = pool.stream().mapToInt(e -> e.value().getWeight()).sum();
            Map<Identifier, Integer> counts = roll(category);
            // A key count equal to the pool size means no extra enchantment and, together with the
            // per-member shares below, no blank tome.
            assertEquals(pool.size(), counts.size(), category + ": " + counts);
            for (Holder.Reference<Enchantment> e : pool) {
                // Example: weights 10 and 5 give expected shares 10/15 ≈ 0.667 and 5/15 ≈ 0.333;
                // 2700 of 4000 rolls (0.675) passes, 2800 (0.70) fails.
                double share = counts.getOrDefault(e.key().identifier(), 0) / (double) ROLLS;
                assertEquals(e.value().getWeight() / (double) total, share, 0.03, e.key().identifier().toString());
            }
        }
    }

    @Test
    void cursesAndExcludedAreNeverDrawnAndAnEmptyPoolLeavesTheTomeBlankWithAWarning() {
        List<Holder.Reference<Enchantment>> exclusive = enchantments().listElements().filter(e -> e.is(Category.EXCLUSIVE.tag)).toList();
        Holder.Reference<Enchantment> curse = enchantments().listElements().filter(e -> e.is(EnchantmentTags.CURSE)).findFirst().orElseThrow();
        // As a data pack would: a curse filed into the pool, and every other member excluded.
        exclusive.forEach(e -> e.tags().add(RandomTomeFunction.EXCLUDED));
        // Tags are edited on the live holders, so the finally block must undo both edits or later
        // tests would see the altered pools.
        curse.tags().add(Category.EXCLUSIVE.tag);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        try {
            // System.err is swapped for a buffer to capture the warning; it is restored before the
            // assertion on its text, so a failure still prints normally.
            System.setErr(new PrintStream(log, true));
            // Every one of the 4000 rolls must give a blank tome: the curse stays out even though
            // tagged, and every real member is excluded.
            assertEquals(Collections.singletonMap(null, ROLLS), roll(Category.EXCLUSIVE));
        } finally {
            System.setErr(err);
            exclusive.forEach(e -> e.tags().remove(RandomTomeFunction.EXCLUDED));
            curse.tags().remove(Category.EXCLUSIVE.tag);
        }
        assertTrue(log.toString().contains("No enchantment available for a exclusive tome"), log.toString());
    }
}
