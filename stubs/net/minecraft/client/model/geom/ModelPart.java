package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Stand-in for Minecraft's ModelPart: a part of a baked model, with its boxes, pose and children.
 */
public final class ModelPart {

    public record Cube(float x, float y, float z, float w, float h, float d) {}

    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final PartPose initialPose;
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children, PartPose pose) {
        this.cubes = cubes;
        this.children = children;
        this.initialPose = pose;
        resetPose();
    }

    public List<Cube> cubes() {
        return cubes;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new java.util.NoSuchElementException("Can't find part " + name);
        return child;
    }

    public boolean hasChild(String name) {
        return children.containsKey(name);
    }

    public void resetPose() {
        x = initialPose.x();
        y = initialPose.y();
        z = initialPose.z();
        xRot = initialPose.xRot();
        yRot = initialPose.yRot();
        zRot = initialPose.zRot();
        // Minecraft puts back the scale stored in the initial pose; this PartPose stores no scale,
        // so here the scale always returns to 1.
        xScale = yScale = zScale = 1;
    }

    /** This part and all below it. */
    public List<ModelPart> getAllParts() {
        List<ModelPart> out = new ArrayList<>();
        out.add(this);
        for (ModelPart child : children.values()) out.addAll(child.getAllParts());
        return out;
    }

    /** Every part below this one by name (null for an unknown name). */
    public Function<String, ModelPart> createPartLookup() {
        Map<String, ModelPart> byName = new LinkedHashMap<>();
        collect(byName);
        return byName::get;
    }

    private void collect(Map<String, ModelPart> byName) {
        children.forEach((name, child) -> {
            byName.putIfAbsent(name, child);
            child.collect(byName);
        });
    }
}
