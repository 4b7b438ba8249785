/*
 * A DeferredHolder typed for blocks; only this package can create one, through
 * DeferredRegister.Blocks.
 */
package com.pridatra.arcane.platform.registry;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

/**
 * A deferred block entry.
 */
public class DeferredBlock<T extends Block> extends DeferredHolder<Block, T> {

    DeferredBlock(ResourceKey<Block> key) {
        super(key);
    }
}
