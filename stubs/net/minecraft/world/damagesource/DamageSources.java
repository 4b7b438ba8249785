package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's DamageSources: makes the damage sources of each kind.
 */
public class DamageSources {

    private DamageSource source(net.minecraft.resources.ResourceKey<DamageType> type, @Nullable Entity direct, @Nullable Entity cause) {
        return new DamageSource(type, direct, cause);
    }

    /**
     * Each call builds a new source here, whereas Minecraft's DamageSources makes the sources
     * without entities once and hands back the same object every time.
     */
    public DamageSource generic() { return source(DamageTypes.GENERIC, null, null); }
    public DamageSource genericKill() { return source(DamageTypes.GENERIC_KILL, null, null); }
    public DamageSource magic() { return source(DamageTypes.MAGIC, null, null); }
    public DamageSource wither() { return source(DamageTypes.WITHER, null, null); }
    public DamageSource fall() { return source(DamageTypes.FALL, null, null); }
    public DamageSource onFire() { return source(DamageTypes.ON_FIRE, null, null); }
    public DamageSource mobAttack(LivingEntity mob) { return source(DamageTypes.MOB_ATTACK, mob, mob); }
    public DamageSource playerAttack(Player player) { return source(DamageTypes.PLAYER_ATTACK, player, player); }
    public DamageSource indirectMagic(Entity direct, @Nullable Entity cause) { return source(DamageTypes.INDIRECT_MAGIC, direct, cause); }
    public DamageSource arrow(AbstractArrow arrow, @Nullable Entity shooter) { return source(DamageTypes.ARROW, arrow, shooter); }
    public DamageSource mobProjectile(Entity projectile, @Nullable LivingEntity shooter) { return source(DamageTypes.MOB_PROJECTILE, projectile, shooter); }
    public DamageSource fireball(Entity fireball, @Nullable Entity shooter) { return source(DamageTypes.FIREBALL, fireball, shooter); }
}
