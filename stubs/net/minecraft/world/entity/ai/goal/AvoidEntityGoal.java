package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's AvoidEntityGoal: runs from the nearest entity of a class within range,
 * faster while it is close (within seven blocks).
 */
public class AvoidEntityGoal<T extends LivingEntity> extends Goal {

    protected final PathfinderMob mob;
    protected final Class<T> avoidClass;
    protected final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    protected T toAvoid;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier, double sprintSpeedModifier) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        toAvoid = mob.level().getEntitiesOfClass(avoidClass, mob.getBoundingBox().inflate(maxDist, 3.0, maxDist),
                e -> e.isAlive() && !e.isSpectator() && !(e instanceof net.minecraft.world.entity.player.Player p && p.isCreative()))
                .stream().min((a, b) -> Double.compare(mob.distanceToSqr(a), mob.distanceToSqr(b))).orElse(null);
        if (toAvoid == null) return false;
        Vec3 away = DefaultRandomPos.getPosAway(mob, 16, 7, toAvoid.position());
        if (away == null || toAvoid.distanceToSqr(away) < toAvoid.distanceToSqr(mob)) return false;
        // Vanilla only builds a path here and starts moving in start(); this stub sets the mob
        // moving while merely checking whether the goal can run.
        return mob.getNavigation().moveTo(away.x, away.y, away.z, walkSpeedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }

    @Override
    public void stop() {
        toAvoid = null;
    }

    @Override
    public void tick() {
        mob.getNavigation().setSpeedModifier(mob.distanceToSqr(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
