package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's RandomStrollGoal: about once in {@code interval} ticks, walks to a random
 * spot up to ten blocks away.
 */
public class RandomStrollGoal extends Goal {

    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected final int interval;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Unlike vanilla, which only picks the spot here and moves in start(), this stub starts
        // moving during the check.
        if (mob.getRandom().nextInt(reducedTickDelay(interval)) != 0) return false;
        Vec3 at = getPosition();
        return at != null && mob.getNavigation().moveTo(at.x, at.y, at.z, speedModifier);
    }

    protected Vec3 getPosition() {
        return DefaultRandomPos.getPos(mob, 10, 7);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
