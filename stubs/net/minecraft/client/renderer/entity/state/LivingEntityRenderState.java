package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for Minecraft's LivingEntityRenderState.
 */
public class LivingEntityRenderState extends EntityRenderState {

    public float bodyRot;
    public float yRot;
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float scale = 1.0F;
    public boolean hasRedOverlay;
    public int deathTime;
}
