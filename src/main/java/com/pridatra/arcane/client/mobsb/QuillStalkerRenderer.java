/*
 * Renders the quill stalker by copying per-frame values from the entity into a State, then posing
 * a many-legged model from that State. extractRenderState lets the superclass fill the shared
 * fields first, then adds the rear amount and a writing flag, so setupAnim reads only the State
 * and never the entity. One signed rear value drives two poses: positive values lift the body,
 * abdomen, quills and leg pair 0, while negative values tilt the body and head down. Walk speed
 * and walk position give a shared amplitude and phase that drive the body dip and every leg.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.entity.QuillStalker;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

/** Quill stalker rig: rears up on its front legs, scratches with its nibs while writing. */
public final class QuillStalkerRenderer extends MobsBClient.VariantRenderer<QuillStalker, QuillStalkerRenderer.State, QuillStalkerRenderer.Model> {
    public QuillStalkerRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.bakeLayer(MobsBClient.QUILL_STALKER)), 0.7f, "quill_stalker");
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(final QuillStalker entity, final State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.rear = entity.rearAmount(partialTicks);
        // Action code 2 is the only one treated as writing; any other code leaves the nibs without
        // the writing thrash.
        state.writing = entity.action() == 2;
    }

    /**
     * Dying bodies are tipped over by this angle; 180 rather than the usual 90 leaves the model
     * upside down.
     */
    protected float getFlipDegrees() { return 180f; }

    public static final class State extends MobsBClient.VariantState { public float rear; public boolean writing; }

    public static final class Model extends EntityModel<State> {
        private final ModelPart body, head, nibRight, nibLeft, abdomen;
        /**
         * The constructor fills these arrays by index, so the loop bounds of 3 and 4 in setupAnim
         * must match these lengths and the numbered part names in the baked layer.
         */
        private final ModelPart[] quills = new ModelPart[3];
        private final ModelPart[] legsRight = new ModelPart[4];
        private final ModelPart[] legsLeft = new ModelPart[4];
        private final ModelPart[] tipsRight = new ModelPart[4];
        private final ModelPart[] tipsLeft = new ModelPart[4];

        public Model(final ModelPart root) {
            super(root);
            final Function<String, ModelPart> part = root.createPartLookup();
            this.body = part.apply("body");
            this.head = part.apply("head");
            this.nibRight = part.apply("nib_right");
            this.nibLeft = part.apply("nib_left");
            this.abdomen = part.apply("abdomen");
            for (int i = 0; i < 3; i++) this.quills[i] = part.apply("back_quill_" + i);
            for (int i = 0; i < 4; i++) {
                this.legsRight[i] = part.apply("leg_right_" + i);
                this.legsLeft[i] = part.apply("leg_left_" + i);
                this.tipsRight[i] = part.apply("leg_right_" + i + "_tip");
                this.tipsLeft[i] = part.apply("leg_left_" + i + "_tip");
            }
        }

        @Override
        public void setupAnim(final State s) {
            // The += and *= changes below start from the pose super.setupAnim leaves, which in the
            // vanilla model is the baked default; if that reset were skipped, the offsets would
            // pile up every frame.
            super.setupAnim(s);
            final float t = s.ageInTicks;
            // Walk speed is scaled and capped: speed 0.5 gives amp 0.7, and any speed from about
            // 0.72 up gives the full swing of 1.
            final float amp = Math.min(1f, s.walkAnimationSpeed * 1.4f);
            final float ph = s.walkAnimationPos * 1.3f;
            final float rise = Math.max(0f, s.rear);    // rearing up: positive rear
            final float cower = Math.max(0f, -s.rear);  // hunching: negative rear
            // Model y grows downward, so subtracting lifts the body: an idle bob of ±0.25, a
            // stride dip of up to 0.6 at full amp, and 1.5 units of lift at full rear.
            this.body.y += Mth.sin(t * 0.18f) * 0.25f - Math.abs(Mth.sin(ph)) * 0.6f * amp - rise * 1.5f;
            this.body.xRot = -rise * 0.35f + cower * 0.3f;
            this.head.yRot = s.yRot * Mth.DEG_TO_RAD * 0.7f;
            this.head.xRot = s.xRot * Mth.DEG_TO_RAD * 0.5f + cower * 0.5f;

            // swipe follows half a sine over the attack value, reaching 0.5 rad at attack 0.5 and
            // falling back to zero at 1.
            final float swipe = s.attack > 0f ? Mth.sin(s.attack * Mth.PI) * 0.5f : 0f;
            final float writeThrash = s.writing ? Mth.sin(t * 1.4f) * 0.25f : 0f;
            final float nibBob = 0.08f * Mth.sin(t * 0.25f) + swipe + writeThrash;
            // The signs are opposite so the two nibs mirror each other and open and close
            // together.
            this.nibRight.yRot += nibBob;
            this.nibLeft.yRot -= nibBob;
            this.nibRight.xRot = writeThrash * 0.8f;
            this.nibLeft.xRot = -writeThrash * 0.8f;
            this.abdomen.xRot += -rise * 0.55f + Mth.sin(t * 0.12f) * 0.04f;
            for (int i = 0; i < 3; i++) {
                this.quills[i].xRot -= rise * 0.35f;
                // Scaling comes before the sway is added, so rearing fans the baked spread wider
                // (2.2 times at rise 1) without making the sway larger.
                this.quills[i].zRot *= 1f + rise * 1.2f;
                this.quills[i].zRot += Mth.sin(t * 0.2f + i) * 0.03f;
            }

            for (int i = 0; i < 4; i++) {
                // Odd indices run half a cycle behind, and each left leg is half a cycle off its
                // right partner, so right legs 0 and 2 swing in step with left legs 1 and 3.
                final float pr = i % 2 == 0 ? 0f : Mth.PI;
                final float pl = pr + Mth.PI;
                final float swingR = Mth.cos(ph + pr) * 0.38f * amp, swingL = Mth.cos(ph + pl) * 0.38f * amp;
                // Only the positive half of the sine lifts a foot, so each leg is raised for half
                // the stride and planted for the other half.
                final float liftR = Math.max(0f, Mth.sin(ph + pr)) * 0.45f * amp, liftL = Math.max(0f, Mth.sin(ph + pl)) * 0.45f * amp;
                this.legsRight[i].yRot += swingR;
                // Left-side rotations are subtracted so they mirror the right side's motion.
                this.legsLeft[i].yRot -= swingL;
                this.legsRight[i].zRot += liftR + Mth.sin(t * 0.21f + i) * 0.02f;
                this.legsLeft[i].zRot -= liftL + Mth.sin(t * 0.21f + i + 2f) * 0.02f;
                this.tipsRight[i].zRot -= liftR * 0.4f;
                this.tipsLeft[i].zRot += liftL * 0.4f;
            }
            // This comes after the loop, so pair 0 gets the rearing lift on top of its walk
            // motion.
            this.legsRight[0].zRot += rise * 0.7f;
            this.legsLeft[0].zRot -= rise * 0.7f;
            this.tipsRight[0].zRot += rise * 0.5f;
            this.tipsLeft[0].zRot -= rise * 0.5f;
        }
    }
}
