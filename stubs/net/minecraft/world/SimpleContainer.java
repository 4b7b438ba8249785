package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's SimpleContainer: a container that only holds its slots.
 */
public class SimpleContainer implements Container {

    private final NonNullList<ItemStack> items;

    public SimpleContainer(int size) {
        this.items = NonNullList.withSize(size, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.size(); }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.EMPTY; }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        setChanged();
    }

    /**
     * This does nothing here, unlike Minecraft's SimpleContainer, which tells its added listeners
     * of the change.
     */
    @Override public void setChanged() { }
    @Override public boolean stillValid(Player player) { return true; }
}
