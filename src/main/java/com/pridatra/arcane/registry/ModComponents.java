/*
 * Registers the single data component that stores a tome's enchantment identifier.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

public final class ModComponents {

	private ModComponents() {
	}

	/**
	 * Private, so only this class adds component types to it. TOME_ENCHANTMENT, its one entry,
	 * gets a persistent codec for saving and a stream codec for network sync.
	 */
	private static final DeferredRegister.DataComponents COMPONENTS = DeferredRegister.createDataComponents(
			Registries.DATA_COMPONENT_TYPE, "arcane");

	/** Identifier of the enchantment a tome carries; saved and synced to clients. */
	public static final Supplier<DataComponentType<Identifier>> TOME_ENCHANTMENT = COMPONENTS
			.registerComponentType("tome_enchantment", b -> b.persistent(Identifier.CODEC)
					.networkSynchronized(Identifier.STREAM_CODEC));
}
