package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's Container: a fixed number of item slots.
 */
public interface Container {

    int getContainerSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack stack);

    /**
     * In Minecraft, removeItem, removeItemNoUpdate, isEmpty and clearContent are abstract, but
     * this stub supplies default bodies for them.
     */
    default ItemStack removeItem(int slot, int count) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || count <= 0) return ItemStack.EMPTY;
        ItemStack taken = stack.split(count);
        setChanged();
        return taken;
    }

    default ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    default boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    default int getMaxStackSize() {
        return 99;
    }

    default boolean canPlaceItem(int slot, ItemStack stack) {
        return true;
    }

    default void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) setItem(i, ItemStack.EMPTY);
    }

    default void startOpen(Player player) {
    }

    default void stopOpen(Player player) {
    }

    void setChanged();

    boolean stillValid(Player player);
}
