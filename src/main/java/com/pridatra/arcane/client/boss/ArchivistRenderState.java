package com.pridatra.arcane.client.boss;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.AnimationState;

/**
 * Filled by ArchivistRenderer.extractRenderState each frame before setupAnim and the glow layer
 * read it.
 */
public class ArchivistRenderState extends LivingEntityRenderState {
    /** One AnimationState per animation clip, copied from the entity each frame. */
    public final AnimationState idle = new AnimationState();
    public final AnimationState storm = new AnimationState();
    public final AnimationState erasure = new AnimationState();
    public final AnimationState recall = new AnimationState();
    public final AnimationState slam = new AnimationState();
    public final AnimationState index = new AnimationState();
    public final AnimationState transition = new AnimationState();
    public final AnimationState stagger = new AnimationState();

    /** Combat phase; from phase 3 on the glow texture changes. */
    public int phase = 1;

    /**
     * Picks the warded glow texture, which takes priority over phase, and holds the glow at full
     * strength.
     */
    public boolean warded;
    /** Hovering: the skirt billows instead of the walk motion. */
    public boolean hovering;
    /** False only while {@link com.pridatra.arcane.entity.ArchivistPattern.Move#NONE}: the arms stop swinging mid-cast. */
    public boolean casting;
}
