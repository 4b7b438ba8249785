package net.minecraft.client.model.geom;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's ModelLayers: the vanilla layers the mod bakes (the zombie's, a
 * plain humanoid body here).
 */
public final class ModelLayers {

    private ModelLayers() {}

    public static final ModelLayerLocation ZOMBIE = new ModelLayerLocation(Identifier.withDefaultNamespace("zombie"), "main");
    public static final ModelLayerLocation ZOMBIE_BABY = new ModelLayerLocation(Identifier.withDefaultNamespace("zombie_baby"), "main");

    static {
        LayerDefinitions.register(ZOMBIE, HumanoidModel::createMesh);
        LayerDefinitions.register(ZOMBIE_BABY, HumanoidModel::createMesh);
    }
}
