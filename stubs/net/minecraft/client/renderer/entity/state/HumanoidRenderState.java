package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for Minecraft's HumanoidRenderState.
 */
public class HumanoidRenderState extends LivingEntityRenderState {

    public boolean isBaby;
}
