/*
 * Registers three simple particle types, lumen_mote, ink_drop and portal_glyph, under the "arcane"
 * namespace.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.platform.registry.DeferredHolder;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;

public final class ModParticles {

	private ModParticles() {
	}

	/**
	 * Public, so code outside this class can reach the register.
	 */
	public static final DeferredRegister<ParticleType<?>> PARTICLES = DeferredRegister.create(Registries.PARTICLE_TYPE,
			"arcane");

	/**
	 * Passing false leaves the client's normal particle limits in force for this type. The other
	 * two types here also pass false.
	 */
	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> LUMEN_MOTE = PARTICLES
			.register("lumen_mote", () -> new SimpleParticleType(false));

	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> INK_DROP = PARTICLES
			.register("ink_drop", () -> new SimpleParticleType(false));

	public static final DeferredHolder<ParticleType<?>, SimpleParticleType> PORTAL_GLYPH = PARTICLES
			.register("portal_glyph", () -> new SimpleParticleType(false));
}
