package net.minecraft.core.particles;

/**
 * Stand-in for Minecraft's ParticleType.
 */
public class ParticleType<T extends ParticleOptions> {

    private final boolean overrideLimiter;

    public ParticleType(boolean overrideLimiter) {
        this.overrideLimiter = overrideLimiter;
    }

    public boolean getOverrideLimiter() {
        return overrideLimiter;
    }
}
