package net.minecraft.client.renderer.entity.state;

/**
 * Stand-in for Minecraft's EntityRenderState: what a renderer reads off an entity for a frame.
 */
public class EntityRenderState {

    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public boolean isInvisible;
    public int outlineColor;
    public int lightCoords = 0xF000F0;
}
