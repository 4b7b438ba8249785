package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Stand-in for Minecraft's CubeListBuilder: a part's boxes (texture offsets are art, not kept).
 */
public class CubeListBuilder {

    private final List<ModelPart.Cube> cubes = new ArrayList<>();

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /**
     * Offsets are dropped, and mirror below does nothing; Minecraft's builder keeps both for
     * texture mapping.
     */
    public CubeListBuilder texOffs(int u, int v) {
        return this;
    }

    public CubeListBuilder mirror() {
        return this;
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d) {
        return addBox(x, y, z, w, h, d, CubeDeformation.NONE);
    }

    public CubeListBuilder addBox(float x, float y, float z, float w, float h, float d, CubeDeformation grow) {
        float g = grow.grow();
        cubes.add(new ModelPart.Cube(x - g, y - g, z - g, w + 2 * g, h + 2 * g, d + 2 * g));
        return this;
    }

    List<ModelPart.Cube> cubes() {
        return List.copyOf(cubes);
    }
}
