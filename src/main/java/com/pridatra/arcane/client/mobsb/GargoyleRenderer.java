/*
 * Poses a winged biped from a crouch amount. That amount is the larger of a statue value and a
 * target set by the pounce stage. It drives hip and knee bend, waist height, arm tuck and wing
 * spread, while walking swing fades out as the crouch deepens. extractRenderState copies entity
 * data into State. When the entity is frozen, it skips clock interpolation and zeroes walk speed
 * and attack so the pose holds. In the airborne pounce stage, fixed leg and arm poses replace the
 * blended ones.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.entity.BookendGargoyle;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

/** Gargoyle renderer: two-bend legs, winged spreading, crouched anticipation for the pounce, statue-stillness. */
public final class GargoyleRenderer
        extends MobsBClient.VariantRenderer<BookendGargoyle, GargoyleRenderer.State, GargoyleRenderer.Model> {
    public static final class State extends MobsBClient.VariantState {
        public float animAge;
        public float limbPos;
        public float limbSpeed;
        /**
         * The entity's statue amount for this partial tick. Above 0.5 it also stops breathing,
         * wing flapping and head tracking.
         */
        public float statue;
        public boolean frozen;
        /**
         * The pounce stage: 1 is the tell, 2 is airborne and 3 is recovery. Any other value means
         * no pounce.
         */
        public int pounce;
    }

    public GargoyleRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.bakeLayer(MobsBClient.BOOKEND_GARGOYLE)), 0.5f, "bookend_gargoyle");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(BookendGargoyle entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        boolean frozen = entity.isFrozen();
        // A frozen entity uses the raw tick value, so frames between ticks do not move the
        // animation clock.
        state.animAge = frozen ? entity.animAge : Mth.lerp(partialTicks, entity.animAgeO, entity.animAge);
        state.limbPos = entity.limbPos;
        state.limbSpeed = entity.limbSpeed;
        state.statue = entity.statueAmount(partialTicks);
        state.frozen = frozen;
        state.pounce = entity.pounce();
        if (frozen) {
            // These are zeroed so the walk swing and the attack arcs below stay still while the
            // entity is frozen.
            state.walkAnimationSpeed = 0f;
            state.attack = 0f;
        }
    }

    /** Legs are simple hip+knee bends blended between standing and crouched; the waist drops
     *  as the hips bend so the crouch stays on the ground. */
    public static final class Model extends EntityModel<State> {
        private static final float CROUCH_THIGH = 1.35f;

        private final ModelPart waist;
        private final ModelPart torso;
        private final ModelPart head;
        private final ModelPart jaw;
        private final ModelPart armRight;
        private final ModelPart armLeft;
        private final ModelPart foreRight;
        private final ModelPart foreLeft;
        private final ModelPart wingRight;
        private final ModelPart wingLeft;
        private final ModelPart legRight;
        private final ModelPart legLeft;
        private final ModelPart shinRight;
        private final ModelPart shinLeft;

        public Model(ModelPart root) {
            super(root);
            Function<String, ModelPart> f = root.createPartLookup();
            this.waist = f.apply("waist");
            this.torso = f.apply("torso");
            this.head = f.apply("head");
            this.jaw = f.apply("jaw");
            this.armRight = f.apply("arm_right");
            this.armLeft = f.apply("arm_left");
            this.foreRight = f.apply("forearm_right");
            this.foreLeft = f.apply("forearm_left");
            this.wingRight = f.apply("wing_right");
            this.wingLeft = f.apply("wing_left");
            this.legRight = f.apply("leg_right");
            this.legLeft = f.apply("leg_left");
            this.shinRight = f.apply("shin_right");
            this.shinLeft = f.apply("shin_left");
        }

        @Override
        public void setupAnim(State s) {
            super.setupAnim(s);
            float t = s.animAge;
            float limb = s.limbPos;
            float move = s.frozen ? 0f : Math.min(1f, s.limbSpeed);
            boolean tell = s.pounce == 1;   // coiled, wings flaring
            boolean air = s.pounce == 2;
            boolean recover = s.pounce == 3;

            // Crouch is the larger of the statue amount and the pounce target: 1 in the tell, 0.55
            // in recovery, 0 otherwise. stand below is its complement and fades out the standing
            // motion.
            float crouch = Math.max(s.statue, tell ? 1f : (recover ? 0.55f : 0f));
            float stand = 1f - crouch;
            // The walk-cycle swing. The right and left thighs take it with opposite signs, so the
            // legs alternate.
            float phase = Mth.cos(limb * 0.6662f) * 0.9f * move;
            // In the tell with statue 0, crouch is 1, stand is 0 and hip is 1.35. With no pounce
            // and statue 0, crouch is 0, stand is 1 and hip is 0.4.
            float hip = CROUCH_THIGH * crouch + 0.4f * stand;
            // Two-bend legs: thigh bends one way, shin reverses to keep the feet under the body.
            legRight.xRot = -hip + phase * stand;
            legLeft.xRot = -hip - phase * stand;
            // Each shin adds extra knee bend only during the half cycle when its own thigh's swing
            // term is negative.
            shinRight.xRot = hip * 1.1f + Math.max(0f, -phase) * 0.8f * stand;
            shinLeft.xRot = hip * 1.1f + Math.max(0f, phase) * 0.8f * stand;
            // waist drops with the hip bend to meet the ground
            waist.y += 6f * (1f - Mth.cos(hip)) + 5f * (1f - Mth.cos(hip * 0.10f)) + (tell ? 1f : 0f);
            // The airborne stage replaces every leg angle, whatever the crouch amount.
            if (air) {
                legRight.xRot = 0.6f;
                legLeft.xRot = 0.5f;
                shinRight.xRot = 0.6f;
                shinLeft.xRot = 0.7f;
            }

            float breath = (s.statue > 0.5f || s.frozen) ? 0f : Mth.sin(t * 0.08f) * 0.03f;
            torso.xRot = 0.5f * stand + 0.55f * crouch + breath + (tell ? 0.25f : 0f) - (air ? 0.3f : 0f);
            torso.yRot = Mth.cos(limb * 0.6662f) * 0.12f * move * stand;
            head.yRot = s.statue > 0.5f ? 0f : s.yRot * Mth.DEG_TO_RAD;
            // Taking off 60% of the torso pitch keeps the head nearer level as the body leans. A
            // statue above 0.5 holds a fixed -0.35 pitch instead of tracking the look direction.
            head.xRot = (s.statue > 0.5f ? -0.35f : s.xRot * Mth.DEG_TO_RAD) - torso.xRot * 0.6f;
            // The jaw holds open at 0.45 during the tell and while airborne. Otherwise it follows
            // the attack arc, which peaks at 0.5 mid-swing. With no attack it chatters idly
            // between 0 and 0.1, and the chatter fades as the crouch deepens.
            jaw.xRot = (air || tell) ? 0.45f
                    : (s.attack > 0f ? Mth.sin(s.attack * Mth.PI) * 0.5f : 0.05f * (1f + Mth.sin(t * 0.1f)) * stand);

            // arms tucked when crouched; limb swing when standing
            float arm = Mth.cos(limb * 0.6662f + Mth.PI) * 0.7f * move * stand;
            armRight.xRot = arm - 0.30f * stand - 0.85f * crouch;
            armLeft.xRot = -arm - 0.30f * stand - 0.85f * crouch;
            armRight.zRot = 0.20f * stand + 0.12f * crouch;
            armLeft.zRot = -0.20f * stand - 0.12f * crouch;
            foreRight.xRot = -0.70f * stand - 0.65f * crouch;
            foreLeft.xRot = -0.70f * stand - 0.65f * crouch;
            if (s.attack > 0f) {
                float swing = Mth.sin(s.attack * Mth.PI);
                armRight.xRot -= swing * 1.6f;
                armLeft.xRot -= swing * 1.3f;
            }
            // These values are set after the attack swing, so the swing never shows during the
            // leap.
            if (air) {
                armRight.xRot = -2.3f;
                armLeft.xRot = -2.3f; // claws raised forward
                foreRight.xRot = -0.2f;
                foreLeft.xRot = -0.2f;
            }

            // Wing spread is 1 while airborne and 0.7 in the tell. Otherwise it is 0.35 when
            // standing and falls to 0 at full crouch.
            float flare = air ? 1f : (tell ? 0.7f : stand * 0.35f);
            float flap = (s.frozen || s.statue > 0.5f) ? 0f : Mth.sin(t * 0.15f) * 0.05f;
            // yRot and xRot are added to the baked pose, while zRot below is replaced outright.
            wingRight.yRot -= flare * 1.0f;
            wingLeft.yRot += flare * 1.0f;
            wingRight.zRot = flare * 0.5f + flap - 0.1f * crouch;
            wingLeft.zRot = -flare * 0.5f - flap + 0.1f * crouch;
            wingRight.xRot += flare * -0.2f;
            wingLeft.xRot += flare * -0.2f;
        }
    }
}
