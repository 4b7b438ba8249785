/*
 * Defines a brushable block that, once fully brushed, becomes the library bookshelf block given to
 * the BrushableBlock constructor. Each new block entity draws from one fixed brushing loot table.
 * Its seed comes from the block position, so a given spot always rolls the same loot. On each
 * scheduled tick the block asks its entity to check whether brushing progress should reset. The
 * brush sounds are the vanilla gravel ones.
 */
package com.pridatra.arcane.block;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.registry.ModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.BrushableBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * A brushable bookshelf that turns into a library bookshelf once brushed clean.
 */
public class SuspiciousBookshelfBlock extends BrushableBlock {

    /**
     * The key the brushing loot is drawn from, in the mod namespace:
     * arcane:brushing/suspicious_bookshelf.
     */
    public static final ResourceKey<LootTable> LOOT = ResourceKey.create(
        Registries.LOOT_TABLE, ArcaneMod.id("brushing/suspicious_bookshelf"));

    public SuspiciousBookshelfBlock(BlockBehaviour.Properties properties) {
        // The library bookshelf is resolved when this block is constructed and becomes the block
        // left behind after brushing.
        super(ModBlocks.LIBRARY_BOOKSHELF.get(), SoundEvents.BRUSH_GRAVEL,
            SoundEvents.BRUSH_GRAVEL_COMPLETED, properties);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Seed example: a position whose packed long is 10 gives 10 * 31 + 7 = 317. Distinct
        // packed positions give distinct seeds unless the multiplication overflows.
        BrushableBlockEntity entity = new BrushableBlockEntity(pos, state);
        // Seed derived from the position, so each shelf rolls its loot deterministically.
        entity.setLootTable(LOOT, pos.asLong() * 31L + 7L);
        return entity;
    }

    /** Lets the block entity reset its brushing progress when left alone. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // If the position no longer holds a brushable entity, for instance after the block was
        // replaced, the tick does nothing.
        if (level.getBlockEntity(pos) instanceof BrushableBlockEntity entity) {
            entity.checkReset(level);
        }
    }
}
