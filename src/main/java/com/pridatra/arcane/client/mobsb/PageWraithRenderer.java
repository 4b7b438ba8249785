/*
 * Animates a floating, translucent wraith from one signed dive value and a ward flash amount, both
 * copied from the entity in extractRenderState. A positive dive pitches the body, head, wings and
 * tails forward and pulls the orbitals inward. A negative dive is treated as a tell amount, which
 * lifts the body, folds the wings and widens the orbit. Page leaves, tails and three orbiting
 * parts each run on their own sine phase of the age clock, and the wings swell while a ward flash
 * is positive.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.entity.PageWraith;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.util.Mth;

/** Wraith renderer: translucent body with page wings, tails and orbitals, ward swell, dive dip, tumble-tell tilt. */
public final class PageWraithRenderer
        extends MobsBClient.VariantRenderer<PageWraith, PageWraithRenderer.State, PageWraithRenderer.Model> {
    public static final class State extends MobsBClient.VariantState {
        /**
         * Signed: positive means a dive and negative means the tumble tell. setupAnim splits the
         * value into those two parts.
         */
        public float dive;
        public float ward;
    }

    public PageWraithRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.bakeLayer(MobsBClient.PAGE_WRAITH)), 0.3f, "page_wraith");
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    @Override
    public void extractRenderState(PageWraith entity, State state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.dive = Mth.lerp(partialTicks, entity.diveAmountO, entity.diveAmount);
        // Read without interpolation. Any positive value makes the wings swell.
        state.ward = entity.wardFlash;
        // This runs after super.extractRenderState, so it replaces the glow name that super set. A
        // copied variant 3 then draws blank_copied_glow.png, while the base texture still comes
        // from the variant name.
        if (entity.variant() == 3 && entity.copied()) {
            state.glow = "blank_copied"; // separate glow texture for a copied blank variant
        }
    }

    /** The translucent render type is bound in the model constructor. */
    public static final class Model extends EntityModel<State> {
        private final ModelPart body;
        private final ModelPart head;
        private final ModelPart wingRight;
        private final ModelPart wingLeft;
        private final ModelPart[] wingPagesRight = new ModelPart[3];
        private final ModelPart[] wingPagesLeft = new ModelPart[3];
        private final ModelPart[] tails = new ModelPart[3];
        private final ModelPart[] tailEnds = new ModelPart[3];
        private final ModelPart[] orbit = new ModelPart[3];

        public Model(ModelPart root) {
            // Passing entityTranslucent makes every part of this model draw with a translucent
            // render type over the variant texture.
            super(root, RenderTypes::entityTranslucent);
            Function<String, ModelPart> f = root.createPartLookup();
            this.body = f.apply("body");
            this.head = f.apply("head");
            this.wingRight = f.apply("wing_right");
            this.wingLeft = f.apply("wing_left");
            for (int i = 0; i < 3; i++) {
                wingPagesRight[i] = f.apply("wing_right_" + i);
                wingPagesLeft[i] = f.apply("wing_left_" + i);
                orbit[i] = f.apply("orbit_" + i);
            }
            String[] tailNames = {"tail_mid", "tail_right", "tail_left"};
            for (int i = 0; i < 3; i++) {
                tails[i] = f.apply(tailNames[i]);
                tailEnds[i] = f.apply(tailNames[i] + "_end");
            }
        }

        @Override
        public void setupAnim(State s) {
            super.setupAnim(s);
            float t = s.ageInTicks;
            float dive = Math.max(0f, s.dive);
            // For example, dive -0.6 gives dive 0 and tell 0.6. The body then rises by 0.9 on top
            // of the bob, and its pitch goes from 0.08 to -0.19.
            float tell = Math.max(0f, -s.dive);
            // body: idle bob + drift roll, pitched into dives, pulled up in the tumble tell
            body.y += Mth.sin(t * 0.09f) * 1.2f - tell * 1.5f;
            body.xRot = 0.08f + dive * 1.0f - tell * 0.45f;
            body.zRot = Mth.sin(t * 0.05f) * 0.06f;
            head.yRot = s.yRot * Mth.DEG_TO_RAD;
            head.xRot = s.xRot * Mth.DEG_TO_RAD * 0.6f - dive * 0.6f;
            // wings: slow ghost-flap, swept back in dives, folded in across the tell
            float flap = Mth.sin(t * 0.28f);
            // Sweep is 0.25 at rest, 1.35 at a full dive and -0.1 at a full tell. The left wing
            // uses the mirrored value.
            float sweep = 0.25f - tell * 0.35f + dive * 1.1f;
            wingRight.yRot = sweep;
            wingRight.zRot = flap * 0.35f + tell * 0.5f;
            wingLeft.yRot = -sweep;
            wingLeft.zRot = -flap * 0.35f - tell * 0.5f;
            for (int i = 0; i < 3; i++) { // page-leaf cascade lags the wing by joint
                // Each leaf trails the wing flap by a further 0.7 rad per index. The lag is added
                // to the leaf's baked roll.
                float lag = Mth.sin(t * 0.28f - i * 0.7f) * 0.14f;
                wingPagesRight[i].zRot += lag;
                wingPagesLeft[i].zRot -= lag;
                wingPagesRight[i].xRot = Mth.sin(t * 0.2f + i) * 0.1f;
                wingPagesLeft[i].xRot = Mth.sin(t * 0.2f + i + 1.5f) * 0.1f;
            }
            for (int i = 0; i < 3; i++) {
                // Phase offsets of 1.9 rad keep the three tails out of step. Each tail end lags
                // 0.9 rad behind its own tail.
                float phase = i * 1.9f;
                tails[i].xRot += Mth.sin(t * 0.16f + phase) * 0.18f + dive * 0.7f;
                tails[i].zRot += Mth.sin(t * 0.11f + phase) * 0.1f;
                tailEnds[i].xRot += Mth.sin(t * 0.16f + phase - 0.9f) * 0.25f + dive * 0.4f;
            }
            // orbitals: radius tightens in dives, ring slowly precesses
            float radius = 8.5f - dive * 4f + tell * 1.5f;
            for (int i = 0; i < 3; i++) {
                // The three orbitals sit a third of a turn apart and advance 0.07 rad per tick, so
                // the ring turns once about every 90 ticks (2π / 0.07 ≈ 89.8).
                float a = t * 0.07f + i * Mth.TWO_PI / 3f;
                ModelPart op = orbit[i];
                op.x = Mth.cos(a) * radius;
                op.z = Mth.sin(a) * radius;
                op.y = 9f + Mth.sin(t * 0.13f + i * 1.7f) * 2.5f;
                // Yaw follows the orbit angle with a quarter-turn offset, so each part turns as it
                // circles.
                op.yRot = -a + Mth.HALF_PI;
                op.zRot = Mth.sin(t * 0.4f + i) * 0.35f;
                op.xRot = 0.2f + Mth.sin(t * 0.3f + i * 2f) * 0.2f;
            }
            // ward flash: wings swell
            if (s.ward > 0f) {
                // A ward value of 1 gives a scale of 1.15. Scale is only written while ward is
                // positive.
                float swell = 1f + s.ward * 0.15f;
                wingRight.xScale = wingRight.yScale = wingRight.zScale = swell;
                wingLeft.xScale = wingLeft.yScale = wingLeft.zScale = swell;
            }
        }
    }
}
