package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityRendererProvider: makes an entity's renderer.
 */
@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {

    EntityRenderer<T, ?> create(Context context);

    /** What a renderer is built with: the baked model layers. */
    class Context {
        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return LayerDefinitions.bake(layer);
        }
    }
}
