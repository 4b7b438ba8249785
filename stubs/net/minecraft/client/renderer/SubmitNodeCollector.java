package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Stand-in for Minecraft's SubmitNodeCollector: what renderers submit to be drawn in a frame,
 * kept as a list (nothing is drawn).
 */
public class SubmitNodeCollector {

    public record Submission(int order, EntityModel<?> model, RenderType renderType, int lightCoords, int overlay, int outlineColor) {}

    private final List<Submission> submissions = new ArrayList<>();
    private final int order;

    public SubmitNodeCollector() {
        this(0, null);
    }

    private SubmitNodeCollector(int order, SubmitNodeCollector parent) {
        this.order = order;
        this.parent = parent;
    }

    private final SubmitNodeCollector parent;

    public SubmitNodeCollector order(int order) {
        return new SubmitNodeCollector(order, parent != null ? parent : this);
    }

    public List<Submission> submissions() {
        return (parent != null ? parent : this).submissions;
    }

    public <S> void submitModel(EntityModel<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
                                int overlay, int outlineColor) {
        // Keeps neither the state nor the pose, which Minecraft's collector renders the model
        // with.
        submissions().add(new Submission(order, model, renderType, lightCoords, overlay, outlineColor));
    }
}
