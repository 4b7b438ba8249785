package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's PushReaction: what a piston does to a block.
 */
public enum PushReaction {
    NORMAL, DESTROY, BLOCK, IGNORE, PUSH_ONLY, IMMOVEABLE
}
