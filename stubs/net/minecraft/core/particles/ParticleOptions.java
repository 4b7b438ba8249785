package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleOptions: a particle type with its settings.
 */
public interface ParticleOptions {

    ParticleType<?> getType();
}
