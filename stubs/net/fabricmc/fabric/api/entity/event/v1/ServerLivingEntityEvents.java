/*
 * Unlike Fabric API's class, only ALLOW_DEATH and AFTER_DAMAGE exist here; ALLOW_DAMAGE,
 * AFTER_DEATH and the mob conversion event are absent.
 */
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;

/**
 * Stand-in for Fabric API's ServerLivingEntityEvents: after a living entity is hurt, and before
 * it dies (any listener may keep it alive).
 */
public final class ServerLivingEntityEvents {

    private ServerLivingEntityEvents() {}

    public static final Event<AllowDeath> ALLOW_DEATH = new Event<>(listeners -> (entity, source, amount) -> {
        for (AllowDeath l : listeners) {
            if (!l.allowDeath(entity, source, amount)) return false;
        }
        return true;
    });

    public static final Event<AfterDamage> AFTER_DAMAGE = new Event<>(listeners -> (entity, source, base, taken, blocked) -> {
        for (AfterDamage l : listeners) l.afterDamage(entity, source, base, taken, blocked);
    });

    @FunctionalInterface
    public interface AllowDeath {
        boolean allowDeath(LivingEntity entity, DamageSource source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(LivingEntity entity, DamageSource source, float baseDamageTaken, float damageTaken, boolean blocked);
    }
}
