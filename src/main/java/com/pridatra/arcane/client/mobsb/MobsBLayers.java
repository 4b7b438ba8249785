/*
 * Package-private layer factories for five more creatures. Each one passes a fixed cube size and
 * the part names its model expects to CreatureLayers.boxes. Every call builds a new
 * LayerDefinition; nothing here caches or registers it.
 */
package com.pridatra.arcane.client.mobsb;

import com.pridatra.arcane.client.creatures.CreatureLayers;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Model layers of the Creatures B: each holds the parts its renderer's model looks up, as plain
 * boxes.
 */
final class MobsBLayers {

    private MobsBLayers() {
    }

    static LayerDefinition pageWraith() {
        // Nineteen 6-pixel cubes, all posed at the same pivot, y = 18.
        return CreatureLayers.boxes(6, "body", "head", "wing_right", "wing_left", "wing_right_0", "wing_right_1", "wing_right_2",
                "wing_left_0", "wing_left_1", "wing_left_2", "orbit_0", "orbit_1", "orbit_2", "tail_mid", "tail_mid_end",
                "tail_right", "tail_right_end", "tail_left", "tail_left_end");
    }

    static LayerDefinition tomeMimic() {
        // Ten 8-pixel cubes with their pivot at y = 16.
        return CreatureLayers.boxes(8, "book", "lid", "tongue", "tongue_tip", "flip_0", "flip_1", "leg_front_right", "leg_front_left",
                "leg_back_right", "leg_back_left");
    }

    static LayerDefinition bookwyrm() {
        return CreatureLayers.boxes(6, "head", "jaw", "seg0", "seg1", "seg2", "seg3", "seg4", "seg5", "tail");
    }

    static LayerDefinition quillStalker() {
        // Twenty-four parts. Each leg has a matching _tip part, but boxes adds every name under
        // the root, so the tips are siblings of their legs, not children.
        return CreatureLayers.boxes(6, "body", "head", "nib_right", "nib_left", "abdomen", "back_quill_0", "back_quill_1", "back_quill_2",
                "leg_right_0", "leg_right_1", "leg_right_2", "leg_right_3", "leg_left_0", "leg_left_1", "leg_left_2", "leg_left_3",
                "leg_right_0_tip", "leg_right_1_tip", "leg_right_2_tip", "leg_right_3_tip",
                "leg_left_0_tip", "leg_left_1_tip", "leg_left_2_tip", "leg_left_3_tip");
    }

    static LayerDefinition gargoyle() {
        // Size 8 puts every pivot at y = 16, rather than 18 as for the size-6 layers here.
        return CreatureLayers.boxes(8, "waist", "torso", "head", "jaw", "arm_right", "arm_left", "forearm_right", "forearm_left",
                "wing_right", "wing_left", "leg_right", "leg_left", "shin_right", "shin_left");
    }
}
