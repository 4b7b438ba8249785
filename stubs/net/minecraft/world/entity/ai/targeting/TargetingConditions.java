package net.minecraft.world.entity.ai.targeting;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's TargetingConditions: whether an entity may be targeted: alive, not a
 * spectator or creative player (in combat), within range, in sight unless ignored, and passing
 * the selector.
 */
public class TargetingConditions {

    private final boolean combat;
    private double range = -1.0;
    private boolean checkLineOfSight = true;
    private @Nullable Selector selector;

    private TargetingConditions(boolean combat) {
        this.combat = combat;
    }

    public static TargetingConditions forCombat() {
        return new TargetingConditions(true);
    }

    public static TargetingConditions forNonCombat() {
        return new TargetingConditions(false);
    }

    public TargetingConditions range(double range) {
        this.range = range;
        return this;
    }

    public TargetingConditions ignoreLineOfSight() {
        this.checkLineOfSight = false;
        return this;
    }

    public TargetingConditions selector(@Nullable Selector selector) {
        this.selector = selector;
        return this;
    }

    public boolean test(ServerLevel level, @Nullable LivingEntity looker, LivingEntity target) {
        if (looker == target || !target.isAlive() || target.isSpectator()) return false;
        if (selector != null && !selector.test(target, level)) return false;
        if (looker == null) return true;
        if (combat && (!looker.canAttack(target) || target instanceof net.minecraft.world.entity.player.Player p && p.isCreative())) return false;
        // Uses the plain range; Minecraft scales it by the target's visibility, so sneaking or
        // invisible targets are noticed only closer.
        if (range > 0 && looker.distanceToSqr(target) > range * range) return false;
        return !checkLineOfSight || !(looker instanceof Mob mob) || mob.getSensing().hasLineOfSight(target);
    }

    @FunctionalInterface
    public interface Selector {
        boolean test(LivingEntity target, ServerLevel level);
    }
}
