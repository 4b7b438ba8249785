package com.pridatra.arcane.client;

import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Callbacks through which client-side entity renderers, model layers and
 * particle providers are registered.
 */
public final class ClientSinks {

    /**
     * Holds only the nested callback interfaces and is never instantiated.
     */
    private ClientSinks() {
    }

    /** Registers an entity renderer. */
    public interface Renderers {
        <E extends Entity> void register(EntityType<? extends E> type,
                                         EntityRendererProvider<E> provider);
    }

    /** Registers a model layer definition. */
    public interface Layers {
        void register(ModelLayerLocation layer, Supplier<LayerDefinition> definition);
    }

    /** Registers a sprite-based particle provider. */
    public interface Particles {
        <T extends ParticleOptions> void sprites(ParticleType<T> type, SpriteProvider<T> provider);
    }

    /**
     * Creates the particle provider once the sprite set for its type is available. The same
     * provider is then used for every particle of that type.
     */
    public interface SpriteProvider<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
