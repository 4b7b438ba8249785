package net.minecraft.client.model.geom.builders;

/**
 * Stand-in for Minecraft's CubeDeformation: how much a box grows on each side.
 */
public record CubeDeformation(float grow) {

    /**
     * One grow; Minecraft's is per-axis.
     */
    public static final CubeDeformation NONE = new CubeDeformation(0);
}
