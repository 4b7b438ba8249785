/*
 * Defines a fireball-based magic projectile whose damage, on-hit effect, speed and lifetime are
 * set by chained builder calls after it is constructed. It has no fire behaviour, leaves an
 * end-rod trail and never hits Library Dwellers. On the server it either deals indirect magic
 * damage attributed to its owner, plus an optional effect, and vanishes in sparks on impact, or it
 * dissolves in an ink burst once it outlives its lifetime.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A magic projectile that dissolves (with a brief ink burst) once its lifetime runs out, 5 seconds by default.
 */
public class ArcaneBolt extends Fireball {
	/**
	 * This is the default damage when damage(float) is never called.
	 */
	private float damage = 4f;
	/**
	 * The effect is applied only when this is non-null; effectTicks is ignored otherwise.
	 */
	@Nullable private Holder<MobEffect> effect;
	private int effectTicks;
	private int lifetime = 100; // ~5 seconds

	public ArcaneBolt(EntityType<? extends ArcaneBolt> type, Level level) {
		super(type, level);
		setItem(sprite());
	}

	public ArcaneBolt(Level level, LivingEntity owner, Vec3 direction) {
		super(ModEntities.ARCANE_BOLT.get(), owner, direction, level);
		setItem(sprite());
	}

	/**
	 * Builds the stack shown as the bolt's sprite: lumen dust with its item model overridden to
	 * the mod's arcane_bolt model. Both constructors set it.
	 */
	private static ItemStack sprite() {
		ItemStack stack = new ItemStack(ModItems.LUMEN_DUST.get());
		stack.set(DataComponents.ITEM_MODEL, ArcaneMod.id("arcane_bolt"));
		return stack;
	}

	public ArcaneBolt damage(float damage) {
		this.damage = damage;
		return this;
	}

	public ArcaneBolt effect(Holder<MobEffect> effect, int ticks) {
		this.effect = effect;
		this.effectTicks = ticks;
		return this;
	}

	/**
	 * Sets the bolt moving along {@code direction} at {@code blocksPerTick}, with the acceleration
	 * power scaled to match the speed.
	 */
	public ArcaneBolt speed(double blocksPerTick, Vec3 direction) {
		// Acceleration scales linearly with the speed, so 1.9 blocks per tick gives an
		// acceleration power of 0.1. The direction is normalized first, so its length does not
		// affect the speed.
		this.accelerationPower = blocksPerTick / 19.0;
		setDeltaMovement(direction.normalize().scale(blocksPerTick));
		return this;
	}

	public ArcaneBolt lifetime(int ticks) {
		this.lifetime = ticks;
		return this;
	}

	@Override
	public void tick() {
		super.tick();
		// super.tick runs first, so the bolt can still move and hit something on its final tick.
		// With the default lifetime of 100, it is erased on the tick where tickCount first exceeds
		// 100. This check runs on the server only.
		if (!level().isClientSide() && tickCount > lifetime) erase();
	}

	public void erase() {
		if (level() instanceof ServerLevel server) {
			server.sendParticles(ParticleTypes.SQUID_INK, getX(), getY(), getZ(), 6, 0.1, 0.1, 0.1, 0.02);
		}
		discard();
	}

	@Override
	protected boolean canHitEntity(Entity entity) {
		// Library Dwellers are never hit by arcane bolts.
		return !(entity instanceof LibraryDweller) && super.canHitEntity(entity);
	}

	protected boolean shouldBurn() {
		return false;
	}

	protected @Nullable ParticleOptions getTrailParticle() {
		return ParticleTypes.END_ROD;
	}

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		if (!(level() instanceof ServerLevel server)) return;
		Entity target = hit.getEntity();
		Entity owner = getOwner();
		// The effect depends on hurtServer returning true, so a target that takes no damage, for
		// example because it is invulnerable, gets no effect. The owner may be null.
		if (target.hurtServer(server, damageSources().indirectMagic(this, owner), damage)
				&& effect != null && target instanceof LivingEntity living) {
			living.addEffect(new MobEffectInstance(effect, effectTicks), owner);
		}
	}

	@Override
	protected void onHit(HitResult hit) {
		// super.onHit dispatches to onHitEntity first, so damage is dealt before the sparks appear
		// and the bolt is discarded on both entity and block hits.
		super.onHit(hit);
		if (!(level() instanceof ServerLevel server)) return;
		server.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY(), getZ(), 10, 0.15, 0.15, 0.15, 0.2);
		discard();
	}
}
