/*
 * An item entry that can be passed wherever an ItemLike is taken; asItem goes through get, so it
 * throws until the item is bound.
 */
package com.pridatra.arcane.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * A deferred item entry.
 */
public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {

    DeferredItem(ResourceKey<Item> key) {
        super(key);
    }

    @Override
    public Item asItem() {
        return get();
    }
}
