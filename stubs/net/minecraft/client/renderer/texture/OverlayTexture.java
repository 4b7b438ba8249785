package net.minecraft.client.renderer.texture;

/**
 * Stand-in for Minecraft's OverlayTexture: the hurt and white flash overlays.
 */
public final class OverlayTexture {

    private OverlayTexture() {}

    public static final int NO_OVERLAY = 10 << 16;

    /** Packs the white flash (0 to 1) and whether the red hurt overlay shows. */
    public static int pack(float white, boolean hurt) {
        return (int) (white * 15.0F) | (hurt ? 3 : 10) << 16;
    }
}
