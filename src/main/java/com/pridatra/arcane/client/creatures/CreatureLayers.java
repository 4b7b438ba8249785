/*
 * Declares one model-layer location per creature, each named by the mod's id helper with the layer
 * name "main". For each layer it registers a factory that builds a placeholder mesh with one cube
 * of equal size per named part. The *_ONLY maps are all empty, so no part is limited to a variant.
 * boxes is public and is reused by other client code to build layers the same way.
 */
package com.pridatra.arcane.client.creatures;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.client.ClientSinks;

import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Model layers of the Creatures A: each holds the parts its model in {@link CreatureModels} looks
 * up, as plain boxes. The *_ONLY tables name the parts that show for some variants only; every
 * part here shows for all.
 */
public final class CreatureLayers {

	public static final ModelLayerLocation LUMENMOTH = layer("lumen_moth");
	public static final ModelLayerLocation SILENTLIBRARIAN = layer("silent_librarian");
	public static final ModelLayerLocation INKGOLEM = layer("ink_golem");
	public static final ModelLayerLocation VAULTWARD = layer("vault_ward");
	public static final ModelLayerLocation INKLING = layer("inkling");

	/**
	 * Empty immutable maps: no variant hides or adds any part.
	 */
	public static final Map<String, String[]> LUMENMOTH_ONLY = Map.of();
	public static final Map<String, String[]> SILENTLIBRARIAN_ONLY = Map.of();
	public static final Map<String, String[]> INKGOLEM_ONLY = Map.of();
	public static final Map<String, String[]> VAULTWARD_ONLY = Map.of();
	public static final Map<String, String[]> INKLING_ONLY = Map.of();

	private CreatureLayers() {
	}

	private static ModelLayerLocation layer(String name) {
		return new ModelLayerLocation(ArcaneMod.id(name), "main");
	}

	public static void register(ClientSinks.Layers layers) {
		// The first argument is the cube edge in pixels and the rest are part names, so the lumen
		// moth gets seven 4-pixel cubes.
		layers.register(LUMENMOTH, () -> boxes(4, "body", "head", "abdomen", "wing_right", "wing_left", "antenna_right",
				"antenna_left"));
		layers.register(SILENTLIBRARIAN, () -> boxes(8, "skirt", "torso", "head", "hood_tip", "hood_point", "arm_right",
				"arm_left", "book", "page_right", "page_left"));
		layers.register(INKGOLEM, () -> boxes(10, "right_leg", "left_leg", "waist", "chest", "head", "quill", "right_arm",
				"left_arm", "right_fist", "left_fist"));
		layers.register(VAULTWARD, () -> boxes(6, "helm", "core", "orbit", "chain", "plate_0", "plate_1", "plate_2", "plate_3",
				"shield_0", "shield_1", "shield_2", "shield_3"));
		layers.register(INKLING, () -> boxes(4, "body", "tip", "arm_right", "arm_left", "eye_right", "eye_left"));
	}

	/** One cube of the given size per part, each part under the root. */
	public static LayerDefinition boxes(int size, String... parts) {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.getRoot();
		for (String part : parts) {
			// addOrReplaceChild keeps only the last cube for a repeated name, so each name in
			// parts should appear once.
			root.addOrReplaceChild(part, CubeListBuilder.create().texOffs(0, 0)
					.addBox(-size / 2f, -size / 2f, -size / 2f, size, size, size), PartPose.offset(0, 24 - size, 0));
		}
		// 64 by 64 texture. Every cube uses offset (0, 0), so all parts sample the same texture
		// area.
		return LayerDefinition.create(mesh, 64, 64);
	}
}
