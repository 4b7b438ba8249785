/*
 * Stacks translations and scales only, with no matrices or rotation as in Blaze3D.
 */
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for Blaze3D's PoseStack: a stack of translations and scales (nothing is drawn with them).
 */
public class PoseStack {

    public record Pose(float x, float y, float z, float scaleX, float scaleY, float scaleZ) {}

    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() {
        poses.push(new Pose(0, 0, 0, 1, 1, 1));
    }

    public Pose last() {
        return poses.peek();
    }

    public void pushPose() {
        poses.push(last());
    }

    public void popPose() {
        poses.pop();
    }

    public void translate(double x, double y, double z) {
        Pose p = poses.pop();
        poses.push(new Pose((float) (p.x + x * p.scaleX), (float) (p.y + y * p.scaleY), (float) (p.z + z * p.scaleZ), p.scaleX, p.scaleY, p.scaleZ));
    }

    public void scale(float x, float y, float z) {
        Pose p = poses.pop();
        poses.push(new Pose(p.x, p.y, p.z, p.scaleX * x, p.scaleY * y, p.scaleZ * z));
    }
}
