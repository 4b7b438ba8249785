package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's RenderTypes: the render types the mod's models use.
 */
public final class RenderTypes {

    private RenderTypes() {}

    /**
     * Each call builds a new record, while Minecraft caches one render type per texture; records
     * with the same name and texture still compare equal.
     */
    public static RenderType entityCutout(Identifier texture) { return new RenderType("entity_cutout", texture); }
    public static RenderType entityTranslucent(Identifier texture) { return new RenderType("entity_translucent", texture); }
    public static RenderType eyes(Identifier texture) { return new RenderType("eyes", texture); }
    public static RenderType entityTranslucentEmissive(Identifier texture) { return new RenderType("entity_translucent_emissive", texture); }
}
