package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.MapCodec;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Stand-in for Minecraft's LootItemFunction: changes a stack that a loot entry makes.
 */
public interface LootItemFunction {

    ItemStack apply(ItemStack stack, LootContext context);

    MapCodec<? extends LootItemFunction> codec();
}
