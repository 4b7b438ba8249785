package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's PathfinderMob: a mob that walks where it is sent.
 */
public abstract class PathfinderMob extends Mob {

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public boolean isPathFinding() {
        return !getNavigation().isDone();
    }
}
