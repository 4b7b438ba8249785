/*
 * Draws the mod's creature entities from procedural models. register builds one provider per
 * entity type; each provider bakes the model layer, lower-cases the variant enum constants into
 * names and derives base and glow texture paths from them in enum order. Every frame
 * extractRenderState copies the clamped variant index, its name, action and attack progress and
 * the visual flag into the render state. The model reads those fields in setupAnim, while the
 * texture lookup and the Glow layer index the texture arrays with the same clamped index.
 */
package com.pridatra.arcane.client.creatures;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.client.ClientSinks;
import com.pridatra.arcane.entity.CreatureVisuals;
import com.pridatra.arcane.entity.InkGolem;
import com.pridatra.arcane.entity.Inkling;
import com.pridatra.arcane.entity.LumenMoth;
import com.pridatra.arcane.entity.SilentLibrarian;
import com.pridatra.arcane.entity.VaultWard;
import com.pridatra.arcane.registry.ModEntities;

import java.util.Arrays;
import java.util.Locale;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Renders any creature from a procedural model: picks the variant's
 * base texture and adds an emissive glow layer using the variant's glow texture.
 * Per-creature inputs come from the entity's {@code CreatureVisuals} implementation.
 */
public class CreatureRenderer<T extends Mob & CreatureVisuals>
		extends MobRenderer<T, CreatureRenderState, CreatureModel> {

	/**
	 * Parallel to names: entry i is the texture for variants[i], so all three arrays share one
	 * length.
	 */
	private final Identifier[] textures, glows;
	private final String[] names;
	private final float modelScale;
	private boolean flashOnAction;

	public CreatureRenderer(EntityRendererProvider.Context ctx, CreatureModel model,
			String mob, String[] variants, float shadow, float modelScale) {
		super(ctx, model, shadow);
		this.names = variants;
		this.modelScale = modelScale;
		this.textures = Arrays.stream(variants)
				.map(v -> ArcaneMod.id("textures/entity/" + mob + "/" + v + ".png"))
				.toArray(Identifier[]::new);
		this.glows = Arrays.stream(variants)
				.map(v -> ArcaneMod.id("textures/entity/" + mob + "/" + v + "_glow.png"))
				.toArray(Identifier[]::new);
		// Glow is an inner class, so it reads the glows array of this renderer when it submits.
		this.addLayer(new Glow(this));
	}

	/** Makes the action read as a white flash across the body. */
	public CreatureRenderer<T> flashOnAction() {
		// Returns this so the provider can chain it; only the inkling registration passes flash as
		// true.
		this.flashOnAction = true;
		return this;
	}

	@Override
	public CreatureRenderState createRenderState() {
		return new CreatureRenderState();
	}

	@Override
	public void extractRenderState(T entity, CreatureRenderState state, float partialTicks) {
		super.extractRenderState(entity, state, partialTicks);
		// Keeps the index inside the arrays: with four names, an index of 7 becomes 3 and -2
		// becomes 0. It assumes at least one variant.
		state.variant = Mth.clamp(entity.variantIndex(), 0, names.length - 1);
		state.variantName = names[state.variant];
		state.action = entity.actionProgress(partialTicks);
		state.attack = entity.attackProgress(partialTicks);
		state.flag = entity.visualFlag();
	}

	@Override
	public Identifier getTextureLocation(CreatureRenderState state) {
		return textures[state.variant];
	}

	@Override
	protected void scale(CreatureRenderState state, PoseStack poseStack) {
		// A scale of 1 leaves the pose untouched; the golem registers 1.25 and the inkling 0.75.
		if (modelScale != 1.0F) poseStack.scale(modelScale, modelScale, modelScale);
	}

	@Override
	protected float getWhiteOverlayProgress(CreatureRenderState state) {
		if (!flashOnAction || state.action <= 0f) return 0f;
		// Hard-cut white flicker over a base glow that follows the action.
		float flash = ((int) (state.action * 10) % 2 == 0) ? 0f : Mth.clamp(state.action, 0.5f, 1f);
		// The flicker toggles every tenth of progress. At action 0.35, (int) 3.5 is 3, which is
		// odd, so flash is clamp(0.35, 0.5, 1) = 0.5 and the result is 0.5. At 0.25, 2 is even, so
		// only 0.35 * 0.25 = 0.0875 remains.
		return Math.max(flash, 0.35f * state.action);
	}

	private final class Glow extends RenderLayer<CreatureRenderState, CreatureModel> {
		Glow(CreatureRenderer<T> parent) {
			super(parent);
		}

		@Override
		public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
				CreatureRenderState state, float yRot, float xRot) {
			if (state.isInvisible) return;
			// Draws the model a second time with the variant's glow texture through the eyes
			// render type and with no overlay, so the white flash does not tint the glow.
			collector.order(1).submitModel(getParentModel(), state, poseStack,
					RenderTypes.eyes(glows[state.variant]), lightCoords, OverlayTexture.NO_OVERLAY, state.outlineColor);
		}
	}

	// ---- registration ----

	private static String[] ids(Enum<?>[] values) {
		// Locale.ROOT keeps the casing independent of the user's locale, so a constant such as
		// BULWARK becomes "bulwark", matching the Ward's switch cases and the texture file names.
		return Arrays.stream(values).map(v -> v.name().toLowerCase(Locale.ROOT)).toArray(String[]::new);
	}

	private static <T extends Mob & CreatureVisuals> EntityRendererProvider<T> provider(
			ModelLayerLocation layer,
			Function<ModelPart, CreatureModel> model,
			String mob, Enum<?>[] variants, float shadow, float scale, boolean flash) {
		// The layer is baked and a fresh renderer and model are built each time the provider is
		// invoked with a context.
		return ctx -> {
			CreatureRenderer<T> r = new CreatureRenderer<>(ctx, model.apply(ctx.bakeLayer(layer)),
					mob, ids(variants), shadow, scale);
			return flash ? r.flashOnAction() : r;
		};
	}

	/** Register all creature renderers. */
	public static void register(ClientSinks.Renderers event) {
		event.register(ModEntities.LUMEN_MOTH.get(), provider(CreatureLayers.LUMENMOTH, CreatureModels.Moth::new,
				"lumen_moth", LumenMoth.Variant.values(), 0.25f, 1.0f, false));
		event.register(ModEntities.SILENT_LIBRARIAN.get(), provider(CreatureLayers.SILENTLIBRARIAN, CreatureModels.Librarian::new,
				"silent_librarian", SilentLibrarian.Variant.values(), 0.5f, 1.0f, false));
		event.register(ModEntities.INK_GOLEM.get(), provider(CreatureLayers.INKGOLEM, CreatureModels.Golem::new,
				"ink_golem", InkGolem.Variant.values(), 1.0f, 1.25f, false));
		event.register(ModEntities.VAULT_WARD.get(), provider(CreatureLayers.VAULTWARD, CreatureModels.Ward::new,
				"vault_ward", VaultWard.Variant.values(), 0.35f, 1.0f, false));
		event.register(ModEntities.INKLING.get(), provider(CreatureLayers.INKLING, CreatureModels.InklingModel::new,
				"inkling", Inkling.Variant.values(), 0.35f, 0.75f, true));
	}
}
