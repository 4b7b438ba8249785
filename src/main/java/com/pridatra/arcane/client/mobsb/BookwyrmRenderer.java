/*
 * Poses a seven-part segmented body and works in two steps. extractRenderState copies per-segment
 * yaw, an interpolated jaw value and the current phase from the entity into State. setupAnim reads
 * only State: each segment after the first takes the previous segment's yaw plus a wave that
 * shifts by index, the head follows the look direction, and phase and attack tilt the head and
 * open the jaw.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.entity.Bookwyrm;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

/** Bookwyrm renderer: segment-follow articulation (segment i inherits the previous segment's yaw with a traveling wave), lunging head, snapping jaw. */
public final class BookwyrmRenderer extends MobsBClient.VariantRenderer<Bookwyrm, BookwyrmRenderer.State, BookwyrmRenderer.Model> {
    public static final class State extends MobsBClient.VariantState {
        /**
         * One yaw in degrees per body part: indices 0 to 5 are seg0 to seg5 and index 6 is the
         * tail. setupAnim converts them to radians.
         */
        public final float[] segYaw = new float[7];
        public float jaw;
        public Bookwyrm.Phase phase = Bookwyrm.Phase.NONE;
    }

    public BookwyrmRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.bakeLayer(MobsBClient.BOOKWYRM)), 0.55f, "bookwyrm");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(Bookwyrm entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        for (int i = 0; i < 7; i++) state.segYaw[i] = entity.segmentYaw(i);
        state.jaw = Mth.lerp(partialTicks, entity.jawO, entity.jaw);
        state.phase = entity.phase();
    }

    @Override
    protected float getFlipDegrees() {
        return 180f;
    }

    public static final class Model extends EntityModel<State> {
        private final ModelPart head;
        private final ModelPart jaw;
        private final ModelPart[] segs = new ModelPart[7];

        public Model(ModelPart root) {
            super(root);
            Function<String, ModelPart> f = root.createPartLookup();
            this.head = f.apply("head");
            this.jaw = f.apply("jaw");
            for (int i = 0; i < 6; i++) segs[i] = f.apply("seg" + i);
            segs[6] = f.apply("tail");
        }

        @Override
        public void setupAnim(State s) {
            super.setupAnim(s);
            float t = s.ageInTicks;
            // Walk speed is scaled by 1.5, so a speed of 0.4 gives 0.6, and any speed from about
            // 0.67 upward stays at 1. All walk-driven sway is multiplied by this value.
            float moving = Math.min(1f, s.walkAnimationSpeed * 1.5f);
            float walkPos = s.walkAnimationPos;
            // segments: follow the previous segment's yaw + a traveling sine + vertical undulation on movement
            for (int i = 1; i < segs.length; i++) {
                float follow = s.segYaw[i - 1] * Mth.DEG_TO_RAD;
                // The -1.1 phase step per index delays each segment behind the one before it, so
                // the wave runs toward the tail. The slow second term keeps a small sway going
                // while the body stands still.
                float travel = Mth.sin(walkPos * 0.8f - i * 1.1f) * 0.32f * moving
                        + Mth.sin(t * 0.08f - i * 0.9f) * 0.05f;
                segs[i].yRot = follow + travel;
                // Only the positive half of the sine is kept, so segments are only ever lifted,
                // since negative y is up in model space. The += works because super.setupAnim
                // restores the baked pose first.
                segs[i].y += Math.max(0f, Mth.sin(walkPos * 0.8f - i * 1.1f + 1.2f)) * -0.6f * moving;
            }
            segs[0].yRot = Mth.sin(walkPos * 0.8f) * 0.12f * moving;
            // The head turn is capped at 50 degrees either way, and seg0's own sway is taken off
            // it.
            head.yRot = Mth.clamp(s.yRot, -50f, 50f) * Mth.DEG_TO_RAD - segs[0].yRot;
            head.xRot = s.xRot * Mth.DEG_TO_RAD * 0.5f + Mth.sin(t * 0.1f) * 0.03f;
            // phases tilt the head: down for a dive, up on emerging, chewing bob
            switch (s.phase) {
                case DIVE -> head.xRot += 0.9f;
                case EMERGE -> head.xRot -= 0.55f;
                case CHEW -> head.xRot += 0.25f + Mth.sin(t * 0.9f) * 0.12f;
                default -> {}
            }
            // sin(attack * PI) rises to 1 at attack 0.5 and falls back to 0. At that peak the head
            // rears by 0.5 rad and the jaw opens by an extra 0.4 rad.
            head.xRot -= s.attack > 0f ? Mth.sin(s.attack * Mth.PI) * 0.5f : 0f;
            jaw.xRot = s.jaw * 0.75f + (s.attack > 0f ? Mth.sin(s.attack * Mth.PI) * 0.4f : 0f);
        }
    }
}
