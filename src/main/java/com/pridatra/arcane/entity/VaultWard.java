package com.pridatra.arcane.entity;

import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Vault ward: a stationary, hovering ranged construct.
 *
 * <p>Four variants:
 * <ul>
 *   <li>{@code sentinel} — slowing bolts; links the nearest fellow dweller with Resistance and a beam.</li>
 *   <li>{@code bulwark} — reflects incoming projectiles; heavier slowing bolts.</li>
 *   <li>{@code seeker} — glowing bolts that home in on the target for a short while.</li>
 *   <li>{@code keys} — mining-fatigue bolts; seals nearby containers ({@link #isLocked}).
 *       Only rolled at the centre of a vault.</li>
 * </ul>
 */
public class VaultWard extends Monster implements RangedAttackMob, LibraryDweller, CreatureVisuals {
	/**
	 * The ordinal is the synced value and what variantIndex() reports for visuals, so new variants
	 * go at the end; saves use id().
	 */
	public enum Variant {
		/**
		 * Both weight columns total 100, so SENTINEL rolls 55% in normal zones and 25% in
		 * restricted ones.
		 */
		SENTINEL(55, 25),
		BULWARK(30, 30),
		SEEKER(15, 45),
		/**
		 * Weight 0 in both columns; KEYS only comes from the central-vault branch of pickVariant.
		 */
		KEYS(0, 0);

		/** Spawn weights in normal and restricted zones (0 = never rolled). */
		final int normalWeight;
		final int restrictedWeight;

		Variant(int normalWeight, int restrictedWeight) {
			this.normalWeight = normalWeight;
			this.restrictedWeight = restrictedWeight;
		}

		public String id() {
			return name().toLowerCase(Locale.ROOT);
		}
	}

	/**
	 * Used both as a box half-width (truncated to 8 blocks) and as a spherical distance, compared
	 * squared (64).
	 */
	public static final double LOCK_RADIUS = 8.0;
	public static final double LINK_RADIUS = 10.0;
	private static final EntityDataAccessor<Integer> DATA_VARIANT =
			SynchedEntityData.defineId(VaultWard.class, EntityDataSerializers.INT);
	/** Entity id the sentinel is linked to, or -1 — drives `visualFlag`. */
	private static final EntityDataAccessor<Integer> DATA_LINK =
			SynchedEntityData.defineId(VaultWard.class, EntityDataSerializers.INT);

	// Ticks until the ward fades; 0 = permanent.
	private int lifetime;
	/**
	 * Set to 10 on each shot, on the server directly and on clients via entity event 4; counts
	 * down once per aiStep.
	 */
	private int attackAnim;
	/** Seeker bolts being steered (the list self-prunes). */
	private final List<ArcaneBolt> seeking = new ArrayList<>();

	public VaultWard(EntityType<? extends VaultWard> type, Level level) {
		super(type, level);
		this.setNoGravity(true); // hovers in place
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 18.0)
				.add(Attributes.ARMOR, 2.0)
				.add(Attributes.MOVEMENT_SPEED, 0.0) // planted mechanicals
				.add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
				.add(Attributes.FOLLOW_RANGE, 18.0);
	}

	/**
	 * Zero or a negative value never fades, since the countdown only runs while lifetime > 0.
	 */
	public VaultWard fadeAfter(int ticks) {
		this.lifetime = ticks;
		return this;
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_VARIANT, 0);
		// -1 means no link; visualFlag() tests >= 0.
		builder.define(DATA_LINK, -1);
	}

	public Variant variant() {
		// floorMod wraps any stored int into range: 5 reads as BULWARK and -1 as KEYS.
		return Variant.values()[Math.floorMod(entityData.get(DATA_VARIANT), Variant.values().length)];
	}

	public VaultWard setVariant(Variant variant) {
		entityData.set(DATA_VARIANT, variant.ordinal());
		var health = getAttribute(Attributes.MAX_HEALTH);
		// Max health / armour: sentinel 18/2, bulwark 30/8, seeker 16/2, keys 40/6.
		health.setBaseValue(variant == Variant.BULWARK ? 30.0 : variant == Variant.SEEKER ? 16.0 : variant == Variant.KEYS ? 40.0 : 18.0);
		getAttribute(Attributes.ARMOR).setBaseValue(variant == Variant.BULWARK ? 8.0 : variant == Variant.KEYS ? 6.0 : 2.0);
		// Health is cut down to a lower cap, but only raised on a fresh entity (tickCount 0); a
		// live 18-health ward switched to BULWARK stays at 18.
		if (this.getHealth() > health.getBaseValue() || this.tickCount == 0) {
			this.setHealth((float) health.getBaseValue());
		}
		return this;
	}

	@Override
	public int variantIndex() {
		return variant().ordinal();
	}

	/** Attack swing progress for rendering, falling from 1 to 0 over 10 ticks. */
	@Override
	public float attackProgress(float partial) {
		return attackAnim <= 0 ? 0 : Math.max(0, attackAnim - partial) / 10F;
	}

	/** True while the sentinel holds a link. */
	@Override
	public boolean visualFlag() {
		return entityData.get(DATA_LINK) >= 0;
	}

	/** The centre of a vault always gets KEYS; elsewhere the restricted/normal weights roll
	 *  (KEYS weighs 0 there, so it never rolls). */
	public static Variant pickVariant(CreatureZones zone, RandomSource random) {
		if (zone.in(LibraryLayout.Kind.VAULT) && zone.central()) {
			return Variant.KEYS;
		}
		return CreatureZones.pick(Variant.values(), v -> zone.restricted() ? v.restrictedWeight : v.normalWeight, random);
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData data) {
		data = super.finalizeSpawn(level, difficulty, reason, data);
		setVariant(pickVariant(CreatureZones.at(level, blockPosition()), random));
		// Fills to getMaxHealth(), which includes modifiers, whereas setVariant only sets health
		// to the base value.
		this.setHealth(this.getMaxHealth());
		return data;
	}

	@Override
	protected Component getTypeName() {
		// Per-variant name key, e.g. the type's description id followed by ".sentinel".
		return Component.translatable(this.getType().getDescriptionId() + "." + variant().id());
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		out.putInt("Lifetime", lifetime);
		out.putString("Variant", variant().id());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		this.lifetime = in.getIntOr("Lifetime", 0);
		// Writes the index directly instead of calling setVariant, so loading keeps the saved
		// attributes and health rather than reapplying the stat table.
		entityData.set(DATA_VARIANT, CreatureZones.byName(Variant.values(), in.getStringOr("Variant", "sentinel")).ordinal());
	}

	@Override
	protected void registerGoals() {
		// Speed 0 fits the planted ward; fires every 30–46 ticks at targets within 18 blocks.
		this.goalSelector.addGoal(2, new RangedAttackGoal(this, 0.0, 30, 46, 18.0F));
		this.goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 16.0F));
		this.goalSelector.addGoal(6, new RandomLookAroundGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (attackAnim > 0) {
			attackAnim--;
		}
		// Keys: client-side wax particles around the casing.
		if (level().isClientSide() && variant() == Variant.KEYS && random.nextInt(6) == 0) {
			level().addParticle(ParticleTypes.WAX_ON, getRandomX(0.6), getY() + random.nextDouble() * 1.2,
					getRandomZ(0.6), 0.0, 0.02, 0.0);
		}
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		// Decrements only while positive; on reaching 0 the ward is removed and skips its variant
		// behaviour that tick.
		if (lifetime > 0 && --lifetime == 0) {
			level.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.6, getZ(), 12, 0.3, 0.3, 0.3, 0.02);
			discard();
			return;
		}
		switch (variant()) {
			case SENTINEL -> tickLink(level);
			case SEEKER -> steerBolts();
			case KEYS -> {
				// Once a second.
				if (tickCount % 20 == 0) {
					// Periodic shimmer over every sealed container.
					for (BlockPos pos : lockedContainers(level)) {
						level.sendParticles(ParticleTypes.WAX_ON, pos.getX() + 0.5, pos.getY() + 1.05, pos.getZ() + 0.5,
								1, 0.2, 0.0, 0.2, 0.0);
					}
				}
			}
			default -> { /* bulwark has no passive behaviour */ }
		}
	}

	/** Links the nearest living Library dweller within {@link #LINK_RADIUS}, granting it Resistance II
	 *  and drawing a beam. Returns the linked mob, or null. */
	public @Nullable LivingEntity tickLink(ServerLevel level) {
		LivingEntity link = null;
		// Starting at the radius squared keeps only mobs strictly within 10 blocks, although the
		// box query is cubic.
		double best = LINK_RADIUS * LINK_RADIUS;
		for (Mob mob : level.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(LINK_RADIUS))) {
			// Sentinels, moths and archivists are never linked.
			if (mob != this && mob instanceof LibraryDweller && !(mob instanceof VaultWard w && w.variant() == Variant.SENTINEL)
					&& mob.isAlive() && !(mob instanceof LumenMoth)
					&& !(mob instanceof Archivist)) {
				double d = mob.distanceToSqr(this);
				if (d < best) {
					best = d;
					link = mob;
				}
			}
		}
		// Rewritten every server tick, so the link clears as soon as no candidate remains.
		entityData.set(DATA_LINK, link == null ? -1 : link.getId());
		if (link != null) {
			// Amplifier 1 is Resistance II; 30 ticks, refreshed every tick, so it lapses about 1.5
			// s after the link ends.
			link.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 30, 1, true, false), this);
			// Beam only every third tick.
			if (tickCount % 3 == 0) {
				beam(level, link);
			}
		}
		return link;
	}

	/** Particle line from this ward to the linked mob. */
	private void beam(ServerLevel level, LivingEntity to) {
		Vec3 a = new Vec3(getX(), getY() + 0.75, getZ());
		Vec3 b = to.position().add(0.0, to.getBbHeight() * 0.6, 0.0);
		// Two particles per block: 4.2 blocks gives ceil(8.4) = 9 steps, 10 particles; the max(1,
		// steps) below avoids dividing by zero at distance 0.
		int steps = (int) Math.ceil(a.distanceTo(b) * 2.0);
		var dust = new DustParticleOptions(0xC48CFF, 0.8F);
		for (int i = 0; i <= steps; i++) {
			Vec3 p = a.lerp(b, (double) i / Math.max(1, steps));
			level.sendParticles(dust, p.x, p.y, p.z, 1, 0.0, 0.0, 0.0, 0.0);
		}
	}

	/** Seeker homing: each tracked bolt bends toward the current target for its first 50 ticks.
	 *  {@code needsSync} pushes the new motion to tracking clients. */
	private void steerBolts() {
		LivingEntity target = getTarget();
		// Pruned before the target check so the list still shrinks while there is no target.
		seeking.removeIf(b -> b.isRemoved() || b.tickCount > 50);
		if (target == null) {
			return;
		}
		for (ArcaneBolt bolt : seeking) {
			Vec3 v = bolt.getDeltaMovement();
			// Floor of 0.35 keeps a nearly stopped bolt moving.
			double speed = Math.max(0.35, v.length());
			Vec3 want = target.getEyePosition().subtract(bolt.position()).normalize().scale(speed);
			// Blends 82% current heading with 18% toward the target's eyes, then restores the
			// original speed, so bolts turn gradually without speeding up.
			bolt.setDeltaMovement(v.scale(0.82).add(want.scale(0.18)).normalize().scale(speed));
			bolt.needsSync = true;
		}
	}

	/** Number of seeker bolts currently being steered. */
	public int seekingBolts() {
		return seeking.size();
	}

	@Override
	public void performRangedAttack(LivingEntity target, float power) {
		// Event 4 starts the same 10-tick swing on clients; handleEntityEvent must keep matching
		// this byte.
		level().broadcastEntityEvent(this, (byte) 4);
		attackAnim = 10;
		// Same origin height as the sentinel beam.
		Vec3 start = new Vec3(getX(), getY() + 0.75, getZ());
		Vec3 aim = target.getEyePosition().subtract(start);
		ArcaneBolt bolt = new ArcaneBolt(level(), this, aim.normalize());
		switch (variant()) {
			case BULWARK -> bolt.damage(5.0F).effect(MobEffects.SLOWNESS, 60);
			case SEEKER -> {
				bolt.damage(3.0F).effect(MobEffects.GLOWING, 100);
				// Only seeker bolts are tracked for steering.
				seeking.add(bolt);
			}
			case KEYS -> bolt.damage(4.0F).effect(MobEffects.MINING_FATIGUE, 200);
			default -> bolt.damage(4.0F).effect(MobEffects.SLOWNESS, 60);
		}
		bolt.setPos(start.x, start.y, start.z);
		level().addFreshEntity(bolt);
		playSound(ModSounds.WARD_ZAP.get(), 1.0F, variant() == Variant.SEEKER ? 1.4F : 1.0F);
	}

	@Override
	public void handleEntityEvent(byte id) {
		if (id == 4) {
			attackAnim = 10;
		} else {
			super.handleEntityEvent(id);
		}
	}

	/** Bulwark parry: projectiles not fired by this ward bounce back instead of hurting it. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		// Excluding its own projectiles means a reflected shot, now owned by this ward, hurts it
		// if it comes back.
		if (variant() == Variant.BULWARK && source.getDirectEntity() instanceof Projectile projectile
				&& projectile.getOwner() != this) {
			reflect(level, projectile);
			// False: the hit deals no damage.
			return false;
		}
		return super.hurtServer(level, source, amount);
	}

	/** Sends a projectile back toward its shooter (or back the way it came) and takes ownership of it. */
	public void reflect(ServerLevel level, Projectile projectile) {
		Entity shooter = projectile.getOwner();
		// Aims at the shooter's eyes when there is one, otherwise reverses the projectile's
		// motion.
		Vec3 back = shooter != null
				? shooter.getEyePosition().subtract(projectile.position()).normalize()
				: projectile.getDeltaMovement().scale(-1).normalize();
		// Floor of 0.6 so a slow projectile still bounces back with force.
		double speed = Math.max(0.6, projectile.getDeltaMovement().length());
		projectile.setOwner(this); // the bounce can hurt the player
		projectile.setDeltaMovement(back.scale(speed));
		projectile.needsSync = true;
		level.sendParticles(ParticleTypes.ELECTRIC_SPARK, projectile.getX(), projectile.getY(), projectile.getZ(), 12, 0.2, 0.2, 0.2, 0.3);
		playSound(SoundEvents.SHIELD_BLOCK.value(), 1.0F, 1.3F);
	}

	/* ================= Keys-variant seal — other code asks "is this one sealed shut?" ================= */

	public List<BlockPos> lockedContainers(ServerLevel level) {
		List<BlockPos> out = new ArrayList<>();
		BlockPos origin = blockPosition();
		int r = (int) LOCK_RADIUS;
		// Scans ±8 blocks horizontally and ±4 vertically, then keeps those within 8 blocks of the
		// ward's block; immutable() copies each position out of the reused cursor.
		for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-r, -4, -r), origin.offset(r, 4, r))) {
			if (level.getBlockEntity(pos) instanceof Container && pos.distSqr(origin) <= LOCK_RADIUS * LOCK_RADIUS) {
				out.add(pos.immutable());
			}
		}
		return out;
	}

	/** Is any living keys ward sealing {@code pos}? */
	public static boolean isLocked(Level level, BlockPos pos) {
		// No ±4 height limit here, unlike lockedContainers; any container within 8 blocks of a
		// live KEYS ward counts.
		AABB box = new AABB(pos).inflate(LOCK_RADIUS);
		for (VaultWard ward : level.getEntitiesOfClass(VaultWard.class, box)) {
			if (ward.isAlive() && ward.variant() == Variant.KEYS && ward.blockPosition().distSqr(pos) <= LOCK_RADIUS * LOCK_RADIUS) {
				return true;
			}
		}
		return false;
	}

	/* ================= Bound + planted ================= */

	@Override
	public boolean isPushable() {
		// Cannot be shoved off its spot.
		return false;
	}

	@Override
	public boolean canUsePortal(boolean ignorePassenger) {
		return false;
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		// Hovers with no gravity, so falls never hurt it.
		return false;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.AMETHYST_CLUSTER_HIT;
	}

	@Override
	protected SoundEvent getDeathSound() {
		return variant() == Variant.KEYS ? SoundEvents.CHEST_LOCKED : SoundEvents.AMETHYST_CLUSTER_BREAK;
	}

	/** Library dwellers never attack each other. */
	@Override
	public boolean canAttack(LivingEntity target) {
		return !(target instanceof LibraryDweller) && super.canAttack(target);
	}
}
