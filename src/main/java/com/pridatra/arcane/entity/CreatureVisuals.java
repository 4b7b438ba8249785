package com.pridatra.arcane.entity;

/**
 * A mob's visual state as the client renderer sees it.
 */
public interface CreatureVisuals {

    /** Variant index used for rendering. */
    int variantIndex();

    /** A progress value for whatever action this mob animates. */
    default float actionProgress(float partialTick) {
        // Mobs without an animated action report 0. partialTick is only used by overrides that
        // interpolate.
        return 0.0F;
    }

    /** Attack-swing progress for combat poses. */
    default float attackProgress(float partialTick) {
        return 0.0F;
    }

    /** A boolean flag for whatever this mob animates against. */
    default boolean visualFlag() {
        return false;
    }
}
