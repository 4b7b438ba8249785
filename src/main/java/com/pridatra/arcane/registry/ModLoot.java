/*
 * Registers one loot item function type, random_tome, under the "arcane" namespace.
 */
package com.pridatra.arcane.registry;

import com.mojang.serialization.MapCodec;
import com.pridatra.arcane.loot.RandomTomeFunction;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * Loot-function registrations.
 */
public final class ModLoot {

	private ModLoot() {
	}

	/**
	 * Private register keyed on the loot-function-type registry.
	 */
	private static final DeferredRegister<MapCodec<? extends LootItemFunction>> FUNCTIONS = DeferredRegister
			.create(Registries.LOOT_FUNCTION_TYPE, "arcane");

	/**
	 * The supplier returns RandomTomeFunction's existing static MAP_CODEC, so every lookup yields
	 * that same codec instance.
	 */
	public static final Supplier<MapCodec<RandomTomeFunction>> RANDOM_TOME = FUNCTIONS.register("random_tome",
			() -> RandomTomeFunction.MAP_CODEC);
}
