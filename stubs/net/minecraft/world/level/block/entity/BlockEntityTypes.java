package net.minecraft.world.level.block.entity;

import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Stand-in for Minecraft's BlockEntityTypes: the vanilla block entity types the stand-in uses.
 */
public final class BlockEntityTypes {

    private BlockEntityTypes() {}

    public static final BlockEntityType<ChestBlockEntity> CHEST = register("chest", ChestBlockEntity::new, Blocks.CHEST);
    /**
     * No valid blocks are given here, where Minecraft lists suspicious sand and gravel, so isValid
     * is false until some are added.
     */
    public static final BlockEntityType<BrushableBlockEntity> BRUSHABLE_BLOCK = register("brushable_block", BrushableBlockEntity::new);

    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType.Factory<T> factory, Block... blocks) {
        return Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, "minecraft:" + name, new BlockEntityType<>(factory, Set.of(blocks)));
    }
}
