package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's Pose.
 */
public enum Pose {
    /**
     * Fewer constants than the game's Pose, so ordinals after CROUCHING differ.
     */
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, SPIN_ATTACK, CROUCHING, DYING
}
