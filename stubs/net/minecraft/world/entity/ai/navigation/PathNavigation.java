package net.minecraft.world.entity.ai.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's PathNavigation, without pathfinding: it steers the mob's move control
 * straight at the target (or the followed entity) until the mob is there.
 */
public abstract class PathNavigation {

    protected final Mob mob;
    protected final Level level;
    private Vec3 target;
    private Entity following;
    private double speedModifier;
    private boolean canFloat;
    private boolean canOpenDoors;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always returns true without planning a path; Minecraft's moveTo returns false when no path
     * is found.
     */
    public boolean moveTo(double x, double y, double z, double speed) {
        following = null;
        target = new Vec3(x, y, z);
        speedModifier = speed;
        return true;
    }

    public boolean moveTo(Entity entity, double speed) {
        moveTo(entity.getX(), entity.getY(), entity.getZ(), speed);
        following = entity;
        return true;
    }

    public void stop() {
        target = null;
        following = null;
    }

    public boolean isDone() {
        return target == null;
    }

    public boolean isInProgress() {
        return target != null;
    }

    public BlockPos getTargetPos() {
        return target == null ? null : BlockPos.containing(target);
    }

    public void setSpeedModifier(double speed) {
        speedModifier = speed;
    }

    public void setCanFloat(boolean canFloat) { this.canFloat = canFloat; }
    public boolean canFloat() { return canFloat; }
    public void setCanOpenDoors(boolean canOpenDoors) { this.canOpenDoors = canOpenDoors; }

    /** How close counts as arrived, horizontally and vertically. */
    protected boolean arrived(Vec3 at) {
        double dx = at.x - mob.getX(), dz = at.z - mob.getZ();
        float reach = Math.max(0.5F, mob.getBbWidth() * 0.75F);
        return dx * dx + dz * dz < reach * reach && Math.abs(at.y - mob.getY()) < 1.0;
    }

    public void tick() {
        if (target == null) return;
        if (following != null) {
            if (!following.isAlive()) {
                stop();
                return;
            }
            target = following.position();
        }
        if (arrived(target)) {
            if (following == null) stop();
            return;
        }
        mob.getMoveControl().setWantedPosition(target.x, target.y, target.z, speedModifier);
    }
}
