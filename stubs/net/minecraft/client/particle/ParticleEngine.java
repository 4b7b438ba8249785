package net.minecraft.client.particle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

/**
 * Stand-in for Minecraft's ParticleEngine: the particle providers by type (each given a set of
 * four sprite frames named after its type) and the live particles, ticked until they end.
 * Types without a provider make no particles.
 */
public class ParticleEngine {

    private final Minecraft minecraft;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
    private final List<Particle> particles = new ArrayList<>();
    private final RandomSource random = RandomSource.create();

    public ParticleEngine(Minecraft minecraft) {
        this.minecraft = minecraft;
        ParticleProviderRegistry.getInstance().factories().forEach(this::add);
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> void add(ParticleType<?> type, ParticleProviderRegistry.PendingParticleFactory<?> factory) {
        register((ParticleType<T>) type, ((ParticleProviderRegistry.PendingParticleFactory<T>) factory).create(spritesFor(type)));
    }

    /**
     * Always four frames named from the type; Minecraft's sets come from each particle's
     * description, with any number of frames.
     */
    public static SpriteSet spritesFor(ParticleType<?> type) {
        Identifier id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        TextureAtlasSprite[] frames = new TextureAtlasSprite[4];
        for (int i = 0; i < frames.length; i++) frames[i] = new TextureAtlasSprite(id.withPrefix("particle/").withSuffix("_" + i));
        return new SpriteSet() {
            @Override public TextureAtlasSprite get(int age, int lifetime) { return frames[age * (frames.length - 1) / Math.max(1, lifetime)]; }
            @Override public TextureAtlasSprite get(RandomSource r) { return frames[r.nextInt(frames.length)]; }
            @Override public TextureAtlasSprite first() { return frames[0]; }
        };
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public List<Particle> particles() {
        return particles;
    }

    @SuppressWarnings("unchecked")
    public <T extends ParticleOptions> Particle createParticle(T options, double x, double y, double z, double dx, double dy, double dz) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        Particle particle = provider == null || minecraft.level == null ? null
                : provider.createParticle(options, minecraft.level, x, y, z, dx, dy, dz, random);
        // Listed at once and without a cap; Minecraft's engine queues new particles until its next
        // tick and keeps a fixed maximum per group, dropping the oldest.
        if (particle != null) particles.add(particle);
        return particle;
    }

    public void tick() {
        for (Particle p : List.copyOf(particles)) p.tick();
        particles.removeIf(p -> !p.isAlive());
    }
}
