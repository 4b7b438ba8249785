package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Stand-in for Minecraft's LayerDefinitions (with the model set that bakes them): every model
 * layer, vanilla or a mod's, by location.
 */
public final class LayerDefinitions {

    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

    private LayerDefinitions() {}

    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        if (LAYERS.put(location, definition) != null) throw new IllegalStateException("Duplicate layer " + location);
    }

    /** A freshly baked root of the layer. */
    public static ModelPart bake(ModelLayerLocation location) {
        Supplier<LayerDefinition> definition = LAYERS.get(location);
        if (definition == null) throw new IllegalArgumentException("No model for layer " + location);
        return definition.get().bakeRoot();
    }
}
