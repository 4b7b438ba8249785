/*
 * Draws the Archivist with its model plus an emissive copy whose glow texture and brightness
 * follow combat state. Each frame extractRenderState copies the entity's animation states and
 * flags into the render state, which both the model and the glow layer read.
 */
package com.pridatra.arcane.client.boss;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.entity.Archivist;
import com.pridatra.arcane.entity.ArchivistPattern;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.LivingEntityEmissiveLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

public class ArchivistRenderer extends MobRenderer<Archivist, ArchivistRenderState, ArchivistModel> {
    private static final Identifier TEXTURE = tex("archivist");
    private static final Identifier GLOW = tex("archivist_glow");
    private static final Identifier GLOW_WARDED = tex("archivist_glow_warded");
    // Used from phase 3 on, unless warded.
    private static final Identifier GLOW_FINAL = tex("archivist_glow_final");

    /**
     * For example, tex("archivist_glow") gives textures/entity/archivist/archivist_glow.png in the
     * mod namespace.
     */
    private static Identifier tex(String name) {
        return ArcaneMod.id("textures/entity/archivist/" + name + ".png");
    }

    public ArchivistRenderer(EntityRendererProvider.Context ctx) {
        // 0.9F is the shadow radius.
        super(ctx, new ArchivistModel(ctx.bakeLayer(ArchivistModel.LAYER)), 0.9F);
        // The ward takes precedence over phase when choosing the glow. Brightness is full while
        // casting or warded; otherwise it pulses as 0.75 + 0.25·sin(age·0.12), from 0.5 to 1.0
        // about every 52 ticks. The layer gets its own baked model, posed from the same state.
        this.addLayer(new LivingEntityEmissiveLayer<ArchivistRenderState, ArchivistModel>(
                this,
                state -> state.warded ? GLOW_WARDED : state.phase >= 3 ? GLOW_FINAL : GLOW,
                (state, ageInTicks) -> state.casting || state.warded ? 1.0F : 0.75F + 0.25F * Mth.sin(ageInTicks * 0.12F),
                new ArchivistModel(ctx.bakeLayer(ArchivistModel.LAYER)),
                RenderTypes::entityTranslucentEmissive,
                false
        ));
    }

    @Override
    public ArchivistRenderState createRenderState() {
        return new ArchivistRenderState();
    }

    @Override
    public void extractRenderState(Archivist entity, ArchivistRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Copying the entity's animation states lets setupAnim play each baked clip in step with
        // the entity.
        state.idle.copyFrom(entity.idleAnimation);
        state.storm.copyFrom(entity.stormAnimation);
        state.erasure.copyFrom(entity.erasureAnimation);
        state.recall.copyFrom(entity.recallAnimation);
        state.slam.copyFrom(entity.slamAnimation);
        state.index.copyFrom(entity.indexAnimation);
        state.transition.copyFrom(entity.transitionAnimation);
        state.stagger.copyFrom(entity.staggerAnimation);
        state.phase = entity.phase();
        state.warded = entity.isWarded();
        state.hovering = entity.isHovering();
        // Any move other than NONE counts as casting, so the head look stays damped and the arm
        // swing stays off for the whole move.
        state.casting = entity.move() != ArchivistPattern.Move.NONE;
    }

    @Override
    public Identifier getTextureLocation(ArchivistRenderState state) {
        // The base texture never changes; phase and ward only affect the glow layer.
        return TEXTURE;
    }
}
