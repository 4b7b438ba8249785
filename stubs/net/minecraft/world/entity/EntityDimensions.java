/*
 * Lacks Minecraft's attachment points; otherwise the sizes, eye height and scaling match.
 */
package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's EntityDimensions: a hitbox width and height, and the eye height.
 */
public record EntityDimensions(float width, float height, float eyeHeight, boolean fixed) {

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F, false);
    }

    public EntityDimensions withEyeHeight(float eye) {
        return new EntityDimensions(width, height, eye, fixed);
    }

    public EntityDimensions scale(float factor) {
        return fixed || factor == 1.0F ? this : new EntityDimensions(width * factor, height * factor, eyeHeight * factor, false);
    }
}
