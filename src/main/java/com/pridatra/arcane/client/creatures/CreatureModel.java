package com.pridatra.arcane.client.creatures;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;

/**
 * Base for every procedural creature model: looks up its parts by name,
 * shows parts only for the variants listed in the visibility table, and
 * forwards the extracted render state to a per-creature {@link #animate} routine.
 */
public abstract class CreatureModel extends EntityModel<CreatureRenderState> {

	private final Map<ModelPart, String[]> only = new HashMap<>();
	private final Function<String, ModelPart> lookup;

	protected CreatureModel(ModelPart root, Map<String, String[]> onlyTable) {
		this(root, onlyTable, RenderTypes::entityCutout);
	}

	protected CreatureModel(ModelPart root, Map<String, String[]> onlyTable,
			Function<Identifier, RenderType> renderType) {
		super(root, renderType);
		// Must be assigned before the table is read on the next line, because part() resolves
		// names through it.
		this.lookup = root.createPartLookup();
		// Every table name is resolved now, so a name with no matching part throws while the model
		// is built.
		onlyTable.forEach((name, variants) -> only.put(part(name), variants));
	}

	/** Look up a named part; a missing part is a hard invariant violation. */
	protected final ModelPart part(String name) {
		var p = lookup.apply(name);
		if (p == null) throw new IllegalStateException(getClass().getSimpleName() + " has no part '" + name + "'");
		return p;
	}

	@Override
	public final void setupAnim(CreatureRenderState state) {
		// Runs first so parts start each frame from their baked pose; the += offsets in animate
		// would otherwise pile up frame after frame.
		super.setupAnim(state);
		// A listed part shows only if one of its variant names equals the current one, so an empty
		// list hides it. Unlisted parts are never touched.
		for (var e : only.entrySet()) {
			boolean show = false;
			for (String v : e.getValue()) show |= v.equals(state.variantName);
			e.getKey().visible = show;
		}
		animate(state, state.ageInTicks, state.walkAnimationPos, Math.min(1.0F, state.walkAnimationSpeed));
	}

	/**
	 * Drive this creature's animation. The walk speed is capped at 1.
	 */
	protected abstract void animate(CreatureRenderState state, float ageInTicks, float walkPos, float walkSpeed);

	/** Eased 0..1 blend shape (smoothstep). */
	protected static float smooth(float a) {
		a = Mth.clamp(a, 0.0F, 1.0F);
		// 3a² − 2a³. For example, 0.25 gives 0.156 and 0.5 gives 0.5. It is 0 for any input at or
		// below 0, which the callers' w > 0 checks rely on.
		return a * a * (3.0F - 2.0F * a);
	}
}
