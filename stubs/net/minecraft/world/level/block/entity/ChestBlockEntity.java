package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Stand-in for Minecraft's ChestBlockEntity: 27 slots, filled from its loot table the first time
 * someone looks inside.
 */
public class ChestBlockEntity extends BlockEntity implements Container {

    private final NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
    private ResourceKey<LootTable> lootTable;
    private long lootTableSeed;

    public ChestBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityTypes.CHEST, pos, state);
    }

    public void setLootTable(ResourceKey<LootTable> table, long seed) {
        this.lootTable = table;
        this.lootTableSeed = seed;
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }

    /** Rolls the loot table into the slots, once. */
    public void unpackLootTable(Player player) {
        if (lootTable != null && level instanceof ServerLevel server) {
            LootTable table = server.getServer().reloadableRegistries().getLootTable(lootTable);
            lootTable = null;
            table.fill(this, server, lootTableSeed);
        }
    }

    @Override public int getContainerSize() { return items.size(); }

    @Override
    public ItemStack getItem(int slot) {
        unpackLootTable(null);
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        unpackLootTable(null);
        items.set(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // This stub checks only an 8-block radius from the centre, while Minecraft also requires
        // this entity to still be at its position and uses the player's interaction range.
        return player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5, worldPosition.getZ() + 0.5) <= 64.0;
    }
}
