package com.pridatra.arcane.client.creatures;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Concrete procedural creature models. Each class binds its part names
 * and runs its own animation.
 */
public final class CreatureModels {
	private CreatureModels() {}

	/**
	 * LumenMoth: flapping wings, hovering body.
	 * <p>Parts used: {@code body}, {@code head}, {@code abdomen}, {@code wing_right},
	 * {@code wing_left}, {@code antenna_right}, {@code antenna_left}.
	 */
	public static final class Moth extends CreatureModel {
		/**
		 * Field initialisers run after the super constructor, so the lookup is ready. An absent
		 * name throws IllegalStateException here.
		 */
		private final ModelPart body = part("body"), head = part("head"), abdomen = part("abdomen"),
				wingR = part("wing_right"), wingL = part("wing_left"),
				antR = part("antenna_right"), antL = part("antenna_left");

		public Moth(ModelPart root) {
			super(root, CreatureLayers.LUMENMOTH_ONLY);
		}

		@Override
		protected void animate(CreatureRenderState state, float t, float walkPos, float walkSpeed) {
			// wing beat, a little wider while moving
			float beat = Mth.sin(t * 1.35F);
			// Goes from 0.55 at rest to 0.73 at full walk speed.
			float amp = 0.55F + 0.18F * walkSpeed;
			// The sides are mirrored. The +0.42 bias means a full beat at rest swings zRot between
			// −0.13 and 0.97.
			wingR.zRot += beat * amp + 0.42F;
			wingL.zRot -= beat * amp + 0.42F;
			wingR.yRot += 0.14F * Mth.cos(t * 1.35F);
			wingL.yRot -= 0.14F * Mth.cos(t * 1.35F);

			// slow hover drift, lifted on each downstroke
			body.y += Mth.sin(t * 0.22F) * 1.3F - beat * 0.35F;
			body.xRot += 0.18F * walkSpeed + Mth.sin(t * 0.22F + 1.0F) * 0.06F;
			abdomen.xRot += Mth.sin(t * 0.22F + 0.6F) * 0.14F;

			// Yaw is assigned rather than added, replacing the baked yaw, and is capped at ±0.7
			// rad (about ±40°).
			head.yRot = Mth.clamp(state.yRot * Mth.DEG_TO_RAD, -0.7F, 0.7F);
			head.xRot += Mth.clamp(state.xRot * Mth.DEG_TO_RAD, -0.5F, 0.5F) * 0.5F;

			// antennae sweep with slow independent lags
			antR.xRot += Mth.sin(t * 0.31F) * 0.12F;
			antL.xRot += Mth.sin(t * 0.29F + 1.3F) * 0.12F;
			antR.zRot -= Mth.sin(t * 0.47F) * 0.06F;
			antL.zRot += Mth.sin(t * 0.43F) * 0.06F;
		}
	}

	/**
	 * SilentLibrarian: hovering figure with a book.
	 * <p>Parts used: {@code skirt}, {@code torso}, {@code head}, {@code hood_tip},
	 * {@code hood_point}, {@code arm_right}, {@code arm_left}, {@code book},
	 * {@code page_right}, {@code page_left}.
	 * State: {@code flag} = leaning pose, {@code attack} = book strike envelope.
	 */
	public static final class Librarian extends CreatureModel {
		private final ModelPart skirt = part("skirt"), torso = part("torso"), head = part("head"),
				hoodTip = part("hood_tip"), hoodPoint = part("hood_point"),
				armR = part("arm_right"), armL = part("arm_left"), book = part("book"),
				pageR = part("page_right"), pageL = part("page_left");

		public Librarian(ModelPart root) {
			super(root, CreatureLayers.SILENTLIBRARIAN_ONLY);
		}

		@Override
		protected void animate(CreatureRenderState state, float t, float walkPos, float walkSpeed) {
			// floating hover
			float hover = Mth.sin(t * 0.09F) * 0.7F;
			skirt.y += hover;
			torso.y += hover;

			// robe drift while gliding: sway and tilt into the direction of travel
			float sway = Mth.sin(walkPos * 0.6F);
			skirt.zRot += 0.07F * sway * walkSpeed;
			skirt.yRot += 0.09F * sway * walkSpeed;
			skirt.xRot += 0.10F * walkSpeed;        // hem trails on the glide
			torso.yRot += 0.06F * sway * walkSpeed;
			torso.xRot += 0.03F * Mth.sin(t * 0.09F + 1.0F) + 0.06F * walkSpeed;

			// head tracking
			head.yRot = Mth.clamp(state.yRot * Mth.DEG_TO_RAD, -1.0F, 1.0F);
			head.xRot += Mth.clamp(state.xRot * Mth.DEG_TO_RAD, -0.6F, 0.6F) * 0.6F;
			// hood sways and drapes backward while moving
			hoodTip.xRot += 0.06F * Mth.sin(t * 0.07F) - 0.12F * walkSpeed;
			hoodPoint.xRot += 0.10F * Mth.sin(t * 0.07F + 0.8F) - 0.15F * walkSpeed;

			// arms hang close to the body with a slight idle sway
			armR.xRot += 0.04F * Mth.sin(t * 0.09F);
			armL.xRot += 0.04F * Mth.sin(t * 0.09F + 0.5F);
			pageR.zRot += 0.05F * Mth.sin(t * 0.21F);
			pageL.zRot -= 0.05F * Mth.sin(t * 0.23F + 1.0F);

			// every 90 ticks a page turns over
			float flip = (t % 90.0F) / 12.0F; // turn runs while below 1
			if (flip < 1.0F) {
				pageR.zRot -= 0.9F * Mth.sin(flip * Mth.PI);
			}

			if (state.flag) {
				// leans over the pages, holding the book up
				torso.xRot += 0.22F;
				armR.xRot -= 0.25F;
				armL.xRot -= 0.25F;
				armR.zRot += 0.25F;
				armL.zRot -= 0.25F;
			}

			// book strike: push the book forward
			float a = state.attack;
			// sin(a·π) is 0 at both ends and peaks at a = 0.5, so the book pushes out 2 units and
			// returns.
			if (a > 0f) {
				float s = Mth.sin(a * Mth.PI);
				armR.xRot -= 0.55F * s;
				armL.xRot -= 0.55F * s;
				book.z -= 2.0F * s;
				book.xRot -= 0.35F * s;
			}
			// action: right arm raised, head bowed
			float w = smooth(state.action);
			if (w > 0f) {
				armR.xRot = Mth.lerp(w, armR.xRot, -2.25F);
				armR.zRot = Mth.lerp(w, armR.zRot, 0.55F);
				armR.yRot = Mth.lerp(w, armR.yRot, 0.2F);
				head.xRot += 0.18F * w;
				hoodPoint.xRot += 0.3F * w * Mth.sin(t * 0.8F);
			}
		}
	}

	/**
	 * InkGolem: heavy walker with a quill.
	 * <p>Parts used: {@code right_leg}, {@code left_leg}, {@code waist},
	 * {@code chest}, {@code head}, {@code quill},
	 * {@code right_arm}, {@code left_arm}, {@code right_fist}, {@code left_fist}.
	 */
	public static final class Golem extends CreatureModel {
		private final ModelPart legR = part("right_leg"), legL = part("left_leg"),
				waist = part("waist"), chest = part("chest"), head = part("head"),
				quill = part("quill"), armR = part("right_arm"), armL = part("left_arm"),
				fistR = part("right_fist"), fistL = part("left_fist");

		public Golem(ModelPart root) {
			super(root, CreatureLayers.INKGOLEM_ONLY);
		}

		@Override
		protected void animate(CreatureRenderState state, float t, float walkPos, float walkSpeed) {
			// The range is −1..1 and one stride is 13 units of walkPos.
			float swing = Mth.triangleWave(walkPos, 13.0F) * walkSpeed;
			// foot-fall "stomp": fires twice per stride cycle, scaled by walk speed
			float stomp = Math.abs(Mth.sin(walkPos * 0.4833F)) * walkSpeed;
			// Legs are assigned, not added, so the baked leg pitch is replaced.
			legR.xRot = -0.9F * swing;
			legL.xRot = 0.9F * swing;
			// shoulder roll with the footfalls
			chest.zRot += 0.07F * Mth.sin(walkPos * 0.4833F) * walkSpeed;
			// the torso settles on each plant
			chest.y += stomp * 0.9F;
			waist.y += stomp * 0.6F;
			chest.xRot += 0.03F * Mth.sin(t * 0.05F);

			// arms swing against the legs
			armR.xRot += 0.55F * swing;
			armL.xRot -= 0.55F * swing;
			// each fist curls on its forward swing
			fistR.xRot -= 0.25F * Math.max(0.0F, swing);
			fistL.xRot -= 0.25F * Math.max(0.0F, -swing);

			// quill: idle sway plus a sweep with the stride
			quill.zRot += 0.07F * Mth.sin(t * 0.08F) + swing * 0.12F;
			quill.xRot += 0.05F * Mth.cos(t * 0.06F);

			// head: damped look tracking
			head.yRot = Mth.clamp(state.yRot * Mth.DEG_TO_RAD, -0.8F, 0.8F) * 0.8F;
			head.xRot += Mth.clamp(state.xRot * Mth.DEG_TO_RAD, -0.5F, 0.5F) * 0.5F;

			// wind-up: chest and head tilt back, both arms rise overhead
			float w = smooth(state.action);
			if (w > 0f) {
				chest.xRot -= 0.45F * w;
				head.xRot -= 0.25F * w;
				armR.xRot = Mth.lerp(w, armR.xRot, -3.0F);
				armL.xRot = Mth.lerp(w, armL.xRot, -3.0F);
				armR.zRot = Mth.lerp(w, armR.zRot, 0.25F);
				armL.zRot = Mth.lerp(w, armL.zRot, -0.25F);
				fistR.xRot -= 0.4F * w;
				fistL.xRot -= 0.4F * w;
			}
			// attack (only outside the wind-up): both arms lift along the attack envelope
			float k = state.attack;
			// Skipped during any wind-up so the slam does not fight the lerped arm targets.
			if (k > 0f && w <= 0f) {
				float slam = k * k;
				armR.xRot -= 2.6F * slam;
				armL.xRot -= 2.6F * slam;
				// 4k(1 − k) peaks at k = 0.5. There, 0.25 · 0.75 · 1 tilts the chest 0.19 rad, and
				// the term is back to 0 at k = 1.
				chest.xRot += 0.25F * (1.0F - slam) * k * 4.0F * (1.0F - k);
			}
		}
	}

	/**
	 * VaultWard: floating guardian.
	 * <p>Parts used: {@code helm}, {@code core}, {@code orbit}, {@code chain},
	 * {@code plate_0}-{@code plate_3}, {@code shield_0}-{@code shield_3}.
	 * State: {@code flag} = orbit spin boost, {@code attack} = core pulse.
	 */
	public static final class Ward extends CreatureModel {
		private final ModelPart helm, core, orbit, chain;
		private final ModelPart[] plates = new ModelPart[4], shields = new ModelPart[4];

		public Ward(ModelPart root) {
			super(root, CreatureLayers.VAULTWARD_ONLY);
			helm = part("helm");
			core = part("core");
			orbit = part("orbit");
			chain = part("chain");
			for (int i = 0; i < 4; i++) {
				plates[i] = part("plate_" + i);
				shields[i] = part("shield_" + i);
			}
		}

		@Override
		protected void animate(CreatureRenderState state, float t, float walkPos, float walkSpeed) {
			// float hover
			float bob = Mth.sin(t * 0.1F) * 1.1F;
			helm.y += bob;
			core.y += bob * 0.85F;
			orbit.y += bob * 0.85F;
			chain.y += bob * 0.85F;

			// helm follows the look direction
			helm.yRot = state.yRot * Mth.DEG_TO_RAD;
			helm.xRot = Mth.clamp(state.xRot * Mth.DEG_TO_RAD, -0.5F, 0.5F) * 0.5F;
			// 0.07 rad per tick is a full turn every 90 ticks.
			core.yRot += t * 0.07F;

			// orbit spin speed per variant, boosted via state.flag
			float spin = switch (state.variantName) {
				case "bulwark" -> 0.022F;
				case "seeker" -> 0.09F;
				case "keys" -> 0.035F;
				default -> 0.05F;
			};
			if (state.flag) spin *= 2.2F;
			orbit.yRot = t * spin;

			// plates and shields drift, a quarter turn out of phase each
			for (int i = 0; i < 4; i++) {
				// i·π/2 puts plate 2 exactly opposite plate 0.
				float ph = Mth.sin(t * 0.15F + i * 1.5708F);
				plates[i].y += ph * 0.7F;
				shields[i].y += ph * 0.4F;
				plates[i].xRot += ph * 0.08F;
			}
			// chain sway
			chain.zRot = Mth.sin(t * 0.06F) * 0.16F;
			chain.xRot = Mth.cos(t * 0.05F) * 0.12F;

			// core pulse on an attack
			float a = state.attack;
			if (a > 0f) {
				float s = 1.0F + 0.55F * Mth.sin(a * Mth.PI);
				// Peaks at 1.55 when a = 0.5.
				core.zScale = core.yScale = core.xScale = s;
				helm.xRot -= 0.25F * Mth.sin(a * Mth.PI);
			}
		}
	}

	/**
	 * Inkling: squash-and-stretch bouncing droplet.
	 * <p>Parts used: {@code body}, {@code tip}, {@code arm_right},
	 * {@code arm_left}, {@code eye_right}, {@code eye_left}.
	 */
	public static final class InklingModel extends CreatureModel {
		private final ModelPart body = part("body"), tip = part("tip"),
				armR = part("arm_right"), armL = part("arm_left"),
				eyeR = part("eye_right"), eyeL = part("eye_left");

		public InklingModel(ModelPart root) {
			super(root, CreatureLayers.INKLING_ONLY);
		}

		@Override
		protected void animate(CreatureRenderState state, float t, float walkPos, float walkSpeed) {
			// hop height follows |sin| of the stride phase
			float phase = walkPos * 0.75F;
			float hop = Math.abs(Mth.sin(phase)) * walkSpeed;

			body.y -= hop * 3.2F;
			// At walk speed 1 this ranges from about 0.83 at the ground to 1.25 at the top of a
			// hop, ±0.035 idle.
			float stretch = 1.0F + (hop - 0.4F * walkSpeed) * 0.42F + Mth.sin(t * 0.2F) * 0.035F;
			float a = smooth(state.action);
			body.yScale = stretch * (1.0F + 0.3F * a); // taller during the action
			// 1/√stretch keeps width² · height near 1. For example, a stretch of 1.25 gives a
			// width of 0.89 before the action swell.
			float wide = (1.0F / Mth.sqrt(stretch)) * (1.0F + 0.6F * a); // volume-compensated squash
			body.xScale = body.zScale = wide;                            // + swells outward
			if (a > 0f) body.x += Mth.sin(t * 2.7F) * 0.35F * a;         // jitters sideways

			// tip trembles; arm-tendrils flail mid-hop
			tip.xRot += 0.16F * Mth.sin(t * 0.15F) - hop * 0.5F;
			tip.zRot += 0.08F * Mth.sin(t * 0.11F);
			armR.zRot += 0.15F * Mth.sin(t * 0.25F) + hop * 0.9F + a * 0.8F;
			armL.zRot -= 0.15F * Mth.sin(t * 0.25F + 0.4F) + hop * 0.9F + a * 0.8F;

			// eyes track, gently, and blink
			float look = Mth.clamp(state.yRot * Mth.DEG_TO_RAD, -0.5F, 0.5F);
			eyeR.x += look * 0.6F;
			eyeL.x += look * 0.6F;
			// Eyes close for the first 3 ticks of every 70.
			float blink = (t % 70.0F) < 3.0F ? 0.15F : 1.0F;
			eyeR.yScale = eyeL.yScale = blink;

			// attack: a forward lunge
			float k = state.attack;
			if (k > 0f) {
				body.xRot += 0.4F * Mth.sin(k * Mth.PI);
			}
		}
	}
}
