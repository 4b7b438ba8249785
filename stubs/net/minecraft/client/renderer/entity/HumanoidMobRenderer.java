package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.Mob;

/**
 * Stand-in for Minecraft's HumanoidMobRenderer: a humanoid mob, with the baby model for the young.
 */
public abstract class HumanoidMobRenderer<T extends Mob, S extends HumanoidRenderState, M extends HumanoidModel<S>>
        extends MobRenderer<T, S, M> {

    private final M adultModel;
    private final M babyModel;

    protected HumanoidMobRenderer(EntityRendererProvider.Context context, M model, M babyModel, float shadowRadius) {
        super(context, model, shadowRadius);
        this.adultModel = model;
        this.babyModel = babyModel;
    }

    @Override
    public void submit(S state, com.mojang.blaze3d.vertex.PoseStack poseStack, net.minecraft.client.renderer.SubmitNodeCollector collector) {
        model = state.isBaby ? babyModel : adultModel;
        super.submit(state, poseStack, collector);
    }
}
