/*
 * Registers model layers and renderers for five entities and supplies the renderer base class they
 * share. The base extractRenderState copies the entity's variant name and swing progress into a
 * VariantState. getTextureLocation turns the variant name into a texture path under the renderer's
 * folder. GlowLayer, which the base constructor adds, draws the same model a second time with the
 * matching glow texture. Each subclass shown calls super.extractRenderState before it sets its own
 * fields, so it can read or override these shared values.
 */
package com.pridatra.arcane.client.mobsb;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.client.ClientSinks;
import com.pridatra.arcane.entity.VariantMonster;
import com.pridatra.arcane.registry.ModEntities;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

/**
 * Client wiring: layer locations, renderer registrations, and {@link VariantRenderer}, the
 * Mobs/B entity renderer base. Textures are per-variant
 * ({@code textures/entity/<mob>/<variant>.png}), with a {@code <variant>_glow.png}
 * emissive layer.
 */
public final class MobsBClient {
    private MobsBClient() {
    }

    public static final ModelLayerLocation PAGE_WRAITH = layer("page_wraith");
    public static final ModelLayerLocation TOME_MIMIC = layer("tome_mimic");
    public static final ModelLayerLocation BOOKWYRM = layer("bookwyrm");
    public static final ModelLayerLocation QUILL_STALKER = layer("quill_stalker");
    public static final ModelLayerLocation BOOKEND_GARGOYLE = layer("bookend_gargoyle");

    private static ModelLayerLocation layer(String name) {
        // Each location pairs a mod-namespaced id with the layer name "main". The same constant is
        // used both to register the mesh and to bake it in a renderer constructor.
        return new ModelLayerLocation(ArcaneMod.id(name), "main");
    }

    public static void registerLayers(ClientSinks.Layers event) {
        // Each location is linked to its MobsBLayers factory. A renderer's bakeLayer call needs
        // its location registered here.
        event.register(PAGE_WRAITH, MobsBLayers::pageWraith);
        event.register(TOME_MIMIC, MobsBLayers::tomeMimic);
        event.register(BOOKWYRM, MobsBLayers::bookwyrm);
        event.register(QUILL_STALKER, MobsBLayers::quillStalker);
        event.register(BOOKEND_GARGOYLE, MobsBLayers::gargoyle);
    }

    public static void registerRenderers(ClientSinks.Renderers event) {
        // Constructor references let the client build one renderer per entity type from the
        // context it supplies.
        event.register(ModEntities.PAGE_WRAITH.get(), PageWraithRenderer::new);
        event.register(ModEntities.TOME_MIMIC.get(), TomeMimicRenderer::new);
        event.register(ModEntities.BOOKWYRM.get(), BookwyrmRenderer::new);
        event.register(ModEntities.QUILL_STALKER.get(), QuillStalkerRenderer::new);
        event.register(ModEntities.BOOKEND_GARGOYLE.get(), GargoyleRenderer::new);
    }

    /** Render state shared by the Mobs/B renderers: variant texture name, glow texture name and
     *  attack swing progress. */
    public static class VariantState extends LivingEntityRenderState {
        /**
         * These start empty. If glow is still empty at draw time, GlowLayer skips its pass.
         */
        public String variant = "";
        public String glow = "";
        /**
         * Swing progress for this partial tick. The subclass models use it for bite and claw arcs.
         */
        public float attack;
    }

    /**
     * Shared Mobs/B renderer: variant texture swap (re-fetched every frame into the render state)
     * and the emissive glow pass. Subclasses provide {@link #createRenderState()} and their own
     * model animation.
     */
    public abstract static class VariantRenderer<T extends VariantMonster, S extends VariantState, M extends EntityModel<S>>
            extends MobRenderer<T, S, M> {
        private final String folder;

        protected VariantRenderer(EntityRendererProvider.Context ctx, M model, float shadow, String folder) {
            super(ctx, model, shadow);
            this.folder = folder;
            // Each renderer gets one glow layer, which reads the same state as the base pass.
            addLayer(new GlowLayer<>(this));
        }

        @Override
        public void extractRenderState(T entity, S state, float partialTicks) {
            super.extractRenderState(entity, state, partialTicks);
            state.variant = entity.variantName(); // fetched here, never cached: variant changes must show live
            // The glow name starts equal to the variant name. A subclass can replace it after this
            // call, as the wraith renderer does.
            state.glow = entity.variantName();
            state.attack = entity.getSwingAnimation(partialTicks);
        }

        @Override
        public Identifier getTextureLocation(S state) {
            // For folder "bookwyrm" and variant v, the path is textures/entity/bookwyrm/v.png in
            // the mod namespace.
            return ArcaneMod.id("textures/entity/" + folder + "/" + state.variant + ".png");
        }

        Identifier glowTexture(S state) {
            // This uses the same folder with "_glow" added to the glow name, for example
            // textures/entity/bookwyrm/v_glow.png.
            return ArcaneMod.id("textures/entity/" + folder + "/" + state.glow + "_glow.png");
        }
    }

    /** Emissive layer: draws the model again with the {@code _glow} texture through the eyes render type. */
    static final class GlowLayer<T extends VariantMonster, S extends VariantState, M extends EntityModel<S>>
            extends RenderLayer<S, M> {
        private final VariantRenderer<T, S, M> renderer;

        GlowLayer(VariantRenderer<T, S, M> renderer) {
            super(renderer);
            this.renderer = renderer;
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, S state,
                           float yRot, float xRot) {
            // Nothing is drawn for an invisible entity or an empty glow name.
            if (state.isInvisible || state.glow.isEmpty()) return;
            // The eyes render type draws the glow texture at full brightness. order(1) places this
            // pass in its own ordering group, apart from the main model. NO_OVERLAY keeps the hurt
            // tint off the glow.
            collector.order(1).submitModel(getParentModel(), state, poseStack,
                    RenderTypes.eyes(renderer.glowTexture(state)),
                    lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
        }
    }
}
