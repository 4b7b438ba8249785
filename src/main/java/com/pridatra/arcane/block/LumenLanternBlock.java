/*
 * A block with no behaviour of its own; everything, including its light, comes from the properties
 * given at construction.
 */
package com.pridatra.arcane.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The Lumen Lantern: a light block; its light level comes from its properties.
 */
public class LumenLanternBlock extends Block {

    public LumenLanternBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
