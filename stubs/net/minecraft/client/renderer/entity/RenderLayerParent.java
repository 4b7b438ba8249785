package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EntityModel;

/**
 * Stand-in for Minecraft's RenderLayerParent: a renderer that has render layers.
 */
public interface RenderLayerParent<S, M extends EntityModel<?>> {

    M getModel();
}
