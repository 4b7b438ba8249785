package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's PanicGoal: after being hurt (or while burning), runs to a random spot.
 */
public class PanicGoal extends Goal {

    protected final PathfinderMob mob;
    protected final double speedModifier;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        boolean scared = mob.getLastHurtByMob() != null && mob.tickCount - mob.getLastHurtByMobTimestamp() < 100 || mob.isOnFire();
        if (!scared) return false;
        Vec3 at = DefaultRandomPos.getPos(mob, 5, 4);
        // Unlike vanilla, which moves in start() and seeks water when burning, this stub moves at
        // once and never seeks water.
        return at != null && mob.getNavigation().moveTo(at.x, at.y, at.z, speedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
