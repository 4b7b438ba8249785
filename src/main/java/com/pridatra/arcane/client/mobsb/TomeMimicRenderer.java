/*
 * Renders the tome mimic by copying the open, awake, bite and casting values from the entity into
 * a State, then posing a book model from them. The open amount gates most of the motion: it
 * unfolds and scales the legs, scales the walk amplitude and the tongue motion, and sets the base
 * lid angle. The lid angle is built in steps: casting replaces the open-plus-chatter value, and a
 * bite adds on top of whichever came before. Because of this, the order of those lines decides
 * which pose wins.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.entity.TomeMimic;

import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;

/** Walking book: legs unfold as it opens, lid chatters while awake, opens wide when casting and snaps open on a bite. */
public final class TomeMimicRenderer extends MobsBClient.VariantRenderer<TomeMimic, TomeMimicRenderer.State, TomeMimicRenderer.Model> {
    public TomeMimicRenderer(final EntityRendererProvider.Context ctx) {
        super(ctx, new Model(ctx.bakeLayer(MobsBClient.TOME_MIMIC)), 0.45f, "tome_mimic");
    }

    @Override public State createRenderState() { return new State(); }

    @Override
    public void extractRenderState(final TomeMimic entity, final State state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.open = entity.openAmount(partialTicks);
        state.awake = entity.awake();
        // The bite countdown becomes a 0..1 fraction blended by partialTicks: biteTicks 10 gives
        // about 1, biteTicks 5 gives about 0.5, and no bite gives 0.
        state.bite = entity.biteTicks > 0 ? (entity.biteTicks - partialTicks) / 10f : 0f;
        state.casting = entity.spell() != 0;
        if (!entity.awake()) state.glow = "";
    }

    /**
     * Dying bodies are tipped over by this angle; 180 rather than the usual 90 leaves the book
     * upside down.
     */
    protected float getFlipDegrees() { return 180f; }

    public static final class State extends MobsBClient.VariantState { public float open, bite; public boolean awake, casting; }

    public static final class Model extends EntityModel<State> {
        private final ModelPart book, lid, tongue, tongueTip;
        private final ModelPart[] flips = new ModelPart[2];
        private final ModelPart[] legs = new ModelPart[4];

        public Model(final ModelPart root) {
            super(root);
            final Function<String, ModelPart> part = root.createPartLookup();
            this.book = part.apply("book");
            this.lid = part.apply("lid");
            this.tongue = part.apply("tongue");
            this.tongueTip = part.apply("tongue_tip");
            this.flips[0] = part.apply("flip_0");
            this.flips[1] = part.apply("flip_1");
            final String[] legNames = {"leg_front_right", "leg_front_left", "leg_back_right", "leg_back_left"};
            for (int i = 0; i < 4; i++) this.legs[i] = part.apply(legNames[i]);
        }

        @Override
        public void setupAnim(final State s) {
            super.setupAnim(s);
            final float t = s.ageInTicks;
            final float open = s.open;
            // legs unfold as the book opens
            final float legK = Mth.clamp(open * 1.8f, 0f, 1f);
            // Scaling by legK keeps a closed book from stepping.
            final float amp = s.walkAnimationSpeed * legK;
            final float ph = s.walkAnimationPos;

            for (int i = 0; i < 4; i++) {
                // Legs are hidden below 0.02 and their scale is floored at 0.02, so a part is
                // never drawn at zero height.
                this.legs[i].visible = legK > 0.02f;
                this.legs[i].yScale = Math.max(0.02f, legK); // grow with the rise
                final float p = (i == 0 || i == 3) ? 0f : Mth.PI; // diagonal gait
                this.legs[i].xRot = Mth.cos(ph * 0.9f + p) * 1.1f * amp;
            }
            // hop with each stride
            final float hover = Math.abs(Mth.sin(ph * 0.9f)) * 2.0f * amp;
            // The book rises by up to 3 units as the legs unfold (model y grows downward), plus
            // the stride hop.
            this.book.y -= 3f * legK + hover;
            this.book.xRot = Mth.sin(ph * 0.9f) * 0.12f * amp;
            this.book.zRot = Mth.cos(ph * 0.45f) * 0.06f * amp;
            // Only an awake book turns toward its look direction, and only by 35% of the yaw.
            if (s.awake) this.book.yRot = s.yRot * Mth.DEG_TO_RAD * 0.35f;

            // While awake, chatter swings between 0 and 0.22 rad.
            final float chatter = s.awake ? (0.5f + 0.5f * Mth.sin(t * 0.35f)) * 0.22f : 0f;
            float lid = open * 0.45f + chatter;
            // Casting replaces the open-plus-chatter angle outright, but the bite on the next line
            // still adds to it.
            if (s.casting) lid = 1.15f + Mth.sin(t * 0.6f) * 0.08f; // wild open
            if (s.bite > 0f) lid += Mth.sin(s.bite * Mth.PI) * 0.9f; // bucked open-wide on the bite
            // While asleep, the lid twitches open by 0.06 rad for the first 5 ticks of every 140.
            if (!s.awake && t % 140f < 5f) lid += 0.06f;
            this.lid.xRot = -lid;

            // Tongue motion is scaled by open, so the tongue lies still in a closed book.
            this.tongue.yRot = Mth.sin(t * 0.3f) * 0.45f * open;
            this.tongue.xRot = -0.25f * open;
            this.tongueTip.xRot = 0.1f + open * 0.5f + Mth.sin(t * 0.25f) * 0.25f * open;

            for (int i = 0; i < 2; i++) {
                this.flips[i].visible = s.casting;
                // Each page sweeps from 0 to -PI and then snaps back, one cycle taking about 14.3
                // ticks (PI / 0.22), with the second page 1.6 rad behind the first.
                this.flips[i].xRot = -((t * 0.22f + i * 1.6f) % Mth.PI);
            }
        }
    }
}
