package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's EntityRenderDispatcher: the renderer of each entity type (built from
 * its registered provider when first needed), and a frame's render states of the entities near
 * the player, submitted to a collector.
 */
public class EntityRenderDispatcher {

    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();
    private SubmitNodeCollector lastFrame = new SubmitNodeCollector();

    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<T, ?> getRenderer(T entity) {
        return (EntityRenderer<T, ?>) renderers.computeIfAbsent(entity.getType(), type -> {
            EntityRendererProvider<Entity> provider = (EntityRendererProvider<Entity>) EntityRendererRegistry.get(type);
            return provider == null ? null : provider.create(new EntityRendererProvider.Context());
        });
    }

    public SubmitNodeCollector lastFrame() {
        return lastFrame;
    }

    public void extract(Level level, Player player, float partialTicks) {
        SubmitNodeCollector collector = new SubmitNodeCollector();
        // Takes every entity within 64 blocks; Minecraft picks by each renderer's distance and
        // frustum check.
        for (Entity e : level.getEntities(player, player.getBoundingBox().inflate(64))) {
            EntityRenderer<Entity, ?> renderer = getRenderer(e);
            if (renderer != null) submit(renderer, e, partialTicks, collector);
        }
        lastFrame = collector;
    }

    private static <S extends EntityRenderState> void submit(EntityRenderer<Entity, S> renderer, Entity e, float partialTicks,
                                                              SubmitNodeCollector collector) {
        // The pose stack is not moved to the entity relative to the camera, as Minecraft's is.
        renderer.submit(renderer.createRenderState(e, partialTicks), new PoseStack(), collector);
    }
}
