package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's LivingEntityEmissiveLayer: a glowing texture drawn on its own copy
 * of the model, at a strength taken from the state and the age.
 */
public class LivingEntityEmissiveLayer<S extends LivingEntityRenderState, M extends EntityModel<S>> extends RenderLayer<S, M> {

    private final Function<S, Identifier> texture;
    private final AlphaFunction<S> alpha;
    private final M model;
    private final Function<Identifier, RenderType> renderType;
    private final boolean alwaysVisible;

    public LivingEntityEmissiveLayer(RenderLayerParent<S, M> renderer, Function<S, Identifier> texture, AlphaFunction<S> alpha, M model,
                                     Function<Identifier, RenderType> renderType, boolean alwaysVisible) {
        super(renderer);
        this.texture = texture;
        this.alpha = alpha;
        this.model = model;
        this.renderType = renderType;
        this.alwaysVisible = alwaysVisible;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state, float yRot, float xRot) {
        if (state.isInvisible && !alwaysVisible || alpha.apply(state, state.ageInTicks) <= 0) return;
        model.setupAnim(state);
        // Here the alpha only decides whether the layer is drawn. Minecraft also uses it to fade
        // the layer's colour.
        collector.order(1).submitModel(model, state, poseStack, renderType.apply(texture.apply(state)), lightCoords,
                OverlayTexture.NO_OVERLAY, state.outlineColor);
    }

    @FunctionalInterface
    public interface AlphaFunction<S> {
        float apply(S state, float ageInTicks);
    }
}
