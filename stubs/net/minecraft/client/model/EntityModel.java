package net.minecraft.client.model;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's EntityModel: a baked model posed from a render state; each setup
 * starts from the parts' initial poses.
 */
public abstract class EntityModel<S> {

    protected final ModelPart root;
    private final Function<Identifier, RenderType> renderType;

    protected EntityModel(ModelPart root) {
        // Defaults to the cutout type here; Minecraft's EntityModel defaults to the cutout type
        // without culling.
        this(root, RenderTypes::entityCutout);
    }

    protected EntityModel(ModelPart root, Function<Identifier, RenderType> renderType) {
        this.root = root;
        this.renderType = renderType;
    }

    public ModelPart root() {
        return root;
    }

    public RenderType renderType(Identifier texture) {
        return renderType.apply(texture);
    }

    public void setupAnim(S state) {
        root.getAllParts().forEach(ModelPart::resetPose);
    }
}
