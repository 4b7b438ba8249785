package com.pridatra.arcane.client.creatures;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/**
 * Render state shared by all creature renderers; filled by the renderer and
 * read by the model.
 */
public class CreatureRenderState extends LivingEntityRenderState {
	/** Index of the resolved variant. */
	public int variant;
	/** Lower-case variant name. */
	public String variantName = "";
	/** Progress of the entity's current action. */
	public float action;
	/** Progress of the entity's attack. */
	public float attack;
	/** Per-species visual flag. */
	public boolean flag;
}
