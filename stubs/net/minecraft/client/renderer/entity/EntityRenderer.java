package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityRenderer: reads an entity into a render state, then submits it.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {

    protected float shadowRadius;

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    public abstract S createRenderState();

    public final S createRenderState(T entity, float partialTicks) {
        S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    /**
     * Only position, age and invisibility; Minecraft's reads many more fields.
     */
    public void extractRenderState(T entity, S state, float partialTicks) {
        state.x = entity.getX();
        state.y = entity.getY();
        state.z = entity.getZ();
        state.ageInTicks = entity.tickCount + partialTicks;
        state.isInvisible = entity.isInvisible();
    }

    /**
     * Empty; Minecraft's submits the name tag and leashes.
     */
    public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
    }
}
