package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's NearestAttackableTargetGoal: now and then (one chance in the interval)
 * targets the nearest attackable entity of a class within follow range.
 */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {

    protected final Class<T> targetType;
    protected final int randomInterval;
    protected LivingEntity target;
    protected TargetingConditions targetConditions;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee, TargetingConditions.@Nullable Selector selector) {
        this(mob, targetType, 10, mustSee, false, selector);
    }

    /**
     * The mustReach argument is ignored here; in Minecraft it makes the goal skip targets the mob
     * has no path to.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee, boolean mustReach,
                                       TargetingConditions.@Nullable Selector selector) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = reducedTickDelay(randomInterval);
        setFlags(EnumSet.of(Flag.TARGET));
        this.targetConditions = TargetingConditions.forCombat().range(getFollowDistance()).selector(selector);
        if (!mustSee) targetConditions.ignoreLineOfSight();
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) return false;
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        if (!(mob.level() instanceof ServerLevel level)) return;
        double range = getFollowDistance();
        target = level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range, 4.0, range),
                        e -> targetConditions.range(range).test(level, mob, e))
                .stream().min((a, b) -> Double.compare(mob.distanceToSqr(a), mob.distanceToSqr(b))).orElse(null);
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
    }

    public void setTarget(@Nullable LivingEntity target) {
        this.target = target;
    }
}
