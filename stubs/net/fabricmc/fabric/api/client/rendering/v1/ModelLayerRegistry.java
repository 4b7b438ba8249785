/*
 * Passes each provider's createModelData on to LayerDefinitions.register under its location.
 */
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/**
 * Stand-in for Fabric API's ModelLayerRegistry: adds a mod's model layers to the game's.
 */
public final class ModelLayerRegistry {

    private ModelLayerRegistry() {}

    public static void registerModelLayer(ModelLayerLocation location, TexturedLayerDefinitionProvider provider) {
        LayerDefinitions.register(location, provider::createModelData);
    }

    @FunctionalInterface
    public interface TexturedLayerDefinitionProvider {
        LayerDefinition createModelData();
    }
}
