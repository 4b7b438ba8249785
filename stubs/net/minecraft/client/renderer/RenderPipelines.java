package net.minecraft.client.renderer;

/**
 * Stand-in for Minecraft's RenderPipelines: the named pipelines GUI drawing goes through.
 */
public final class RenderPipelines {

    private RenderPipelines() {}

    public record Pipeline(String name) {}

    public static final Pipeline GUI_TEXTURED = new Pipeline("gui_textured");
}
