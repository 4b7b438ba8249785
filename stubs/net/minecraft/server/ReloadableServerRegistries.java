package net.minecraft.server;

import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Stand-in for Minecraft's ReloadableServerRegistries: the loot tables of the loaded data.
 */
public final class ReloadableServerRegistries {

    private ReloadableServerRegistries() {}

    /**
     * Tables come from a plain map, not the game's registry lookup.
     */
    public record Holder(Map<ResourceKey<LootTable>, LootTable> lootTables) {

        /** An unknown table is LootTable.EMPTY. */
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            return lootTables.getOrDefault(key, LootTable.EMPTY);
        }
    }
}
