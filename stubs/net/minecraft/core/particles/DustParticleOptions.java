package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's DustParticleOptions: coloured dust.
 */
public record DustParticleOptions(int color, float scale) implements ParticleOptions {

    @Override
    public ParticleType<DustParticleOptions> getType() {
        return ParticleTypes.DUST;
    }
}
