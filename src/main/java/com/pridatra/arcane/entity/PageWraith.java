/*
 * Runs a flying monster that picks one of four variants, circles its target, flutters as a
 * warning, then dives at it. The server AI step advances a synced phase: DiveGoal calls startTell,
 * the TELL branch calls startDive after tellTicks, and a dive ends in a hit (back to NONE with a
 * cooldown) or a miss (DAZED, then NONE). The client tick reads the same synced phase to ease
 * diveAmount and choose particles. Circling, drifting, warding and WraithMoveControl all stand
 * down while busy() is true, so the phase branches alone set velocity during a tell, dive or daze.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * PAGE WRAITH — a flying torn page that FLUTTERS as a warning tell, then
 * makes a fast homing dive. A missed dive leaves it dazed and taking extra
 * damage.
 *
 *   torn     10 hp · 3 dmg · faster flier, shorter tell, faster dive,
 *             longer daze.
 *   gilded    14 · 3 · +4 armor; wards nearby library dwellers with absorption.
 *   cursed    16 · 4 · hits apply Weakness; leaves a Weakness cloud on death.
 *   blank     18 · 2 · copies the target's attack damage when it dives.
 *
 * Restricted zones roll all four (25/15/32/28); reading rooms and studies
 * roll torn/gilded 55/45, anywhere else 75/25.
 */
public class PageWraith extends VariantMonster {
	/**
	 * Variant ids, compared against variant(); each id is also its name's position in NAMES.
	 */
	public static final int TORN = 0, GILDED = 1, CURSED = 2, BLANK = 3;
	private static final String[] NAMES = { "torn", "gilded", "cursed", "blank" };

	/**
	 * The phase is synced as its ordinal, so phase() depends on the order of these constants.
	 */
	public enum Phase { NONE, TELL, DIVE, DAZED }

	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.defineId(PageWraith.class, EntityDataSerializers.INT);
	/**
	 * Set to true only when a blank wraith copies attack damage above 2; it is saved under
	 * "Copied".
	 */
	private static final EntityDataAccessor<Boolean> DATA_COPIED = SynchedEntityData.defineId(PageWraith.class, EntityDataSerializers.BOOLEAN);

	/**
	 * setPhase resets this to 0 and the AI step increments it before the switch, so a phase's
	 * first step sees 1.
	 */
	private int phaseTicks;
	/**
	 * Starts at 40, so no dive can begin in the first 40 AI steps; DiveGoal requires it to be 0.
	 */
	private int cooldown = 40;
	/**
	 * Counts down to the first ward; wardAllies resets it to 120.
	 */
	private int wardCooldown = 60;
	/**
	 * Unit direction of the current dive, fixed at startDive and then blended during the first
	 * steps.
	 */
	private Vec3 diveDir = Vec3.ZERO;
	/**
	 * Client-side easing value; diveAmountO keeps the previous tick's value.
	 */
	public float diveAmountO, diveAmount;
	/**
	 * Set to 1 by entity event 61 and reduced by 0.05 each client tick, so it fades over 20 ticks.
	 */
	public float wardFlash;

	public PageWraith(EntityType<? extends PageWraith> type, Level level) {
		super(type, level);
		this.moveControl = new WraithMoveControl(this);
		this.setNoGravity(true);
		this.xpReward = 6;
	}

	/**
	 * Bases only; applyVariantStats replaces health, damage and flying speed, and sets armor, per
	 * variant.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 12.0)
				.add(Attributes.FLYING_SPEED, 0.6)
				.add(Attributes.MOVEMENT_SPEED, 0.3)
				.add(Attributes.ATTACK_DAMAGE, 3.0)
				.add(Attributes.FOLLOW_RANGE, 24.0);
	}

	@Override
	public String[] variantNames() {
		return NAMES;
	}

	@Override
	protected int chooseVariant(VariantMobs.Zone zone, RandomSource random) {
		// The restricted check comes first, so a restricted reading room still rolls all four
		// variants.
		if (zone.restricted()) return VariantMobs.weighted(random, 25, 15, 32, 28);
		// Zero weights for cursed and blank here and below.
		if (zone.is(LibraryLayout.Kind.READING_ROOM) || zone.is(LibraryLayout.Kind.STUDY))
			return VariantMobs.weighted(random, 55, 45, 0, 0);
		return VariantMobs.weighted(random, 75, 25, 0, 0);
	}

	@Override
	protected void applyVariantStats(int v) {
		// For example, GILDED gets 14 health, and TORN falls to the default of 10.
		base(Attributes.MAX_HEALTH, switch (v) { case GILDED -> 14; case CURSED -> 16; case BLANK -> 18; default -> 10; });
		base(Attributes.ATTACK_DAMAGE, switch (v) { case CURSED -> 4; case BLANK -> 2; default -> 3; });
		// Flying speed feeds the acceleration in WraithMoveControl, so torn closes distance 25%
		// faster.
		base(Attributes.FLYING_SPEED, v == TORN ? 0.75 : 0.6);
		base(Attributes.ARMOR, v == GILDED ? 4 : 0);
	}

	// ---------------------------------------------------------------- tuning

	/** Ticks of the visible flutter before the dive. */
	public int tellTicks() {
		return variant() == TORN ? 14 : 20;
	}

	public double diveSpeed() {
		return variant() == TORN ? 1.05 : 0.75;
	}

	public int dazeTicks() {
		return variant() == TORN ? 36 : 24;
	}

	// ----------------------------------------------------------------- data

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_PHASE, 0);
		builder.define(DATA_COPIED, false);
	}

	public Phase phase() {
		// The clamp keeps a bad synced int from indexing out of range: -1 reads as NONE, 9 as
		// DAZED.
		return Phase.values()[Mth.clamp(entityData.get(DATA_PHASE), 0, Phase.values().length - 1)];
	}

	private void setPhase(Phase phase) {
		entityData.set(DATA_PHASE, phase.ordinal());
		phaseTicks = 0;
	}

	public boolean copied() {
		return entityData.get(DATA_COPIED);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putBoolean("Copied", copied());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		entityData.set(DATA_COPIED, input.getBooleanOr("Copied", false));
		// setPhase also zeroes phaseTicks, so the reloaded wraith starts with clean phase timing.
		setPhase(Phase.NONE); // never reload mid-dive
	}

	// -------------------------------------------------------------------- ai

	@Override
	protected PathNavigation createNavigation(Level level) {
		FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
		// Cannot open doors, but can still path while in liquid.
		nav.setCanOpenDoors(false);
		nav.setCanFloat(true);
		return nav;
	}

	@Override
	protected void registerGoals() {
		// DiveGoal outranks CircleTargetGoal and DriftGoal on the MOVE flag. WardAlliesGoal claims
		// no flags, so it runs beside them.
		this.goalSelector.addGoal(0, new FloatGoal(this));
		this.goalSelector.addGoal(1, new DiveGoal());
		this.goalSelector.addGoal(2, new WardAlliesGoal());
		this.goalSelector.addGoal(3, new CircleTargetGoal());
		this.goalSelector.addGoal(8, new DriftGoal());
		this.goalSelector.addGoal(9, new LookAtPlayerGoal(this, Player.class, 10.0f));
		// When hurt, the wraith also sets its attacker as the target of nearby PageWraiths.
		this.targetSelector.addGoal(1, new HurtByTargetGoal(this).setAlertOthers(PageWraith.class));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
	}

	@Override
	public void tick() {
		// Cleared before super.tick so this tick's movement collides with blocks; the dive reads
		// those collision flags.
		this.noPhysics = false;
		super.tick();
		this.setNoGravity(true);
		if (level().isClientSide()) {
			this.diveAmountO = diveAmount;
			// Eases 30% toward the goal each tick: from 0 toward a dive it reads 0.3, then 0.51,
			// then 0.657.
			float goal = phase() == Phase.DIVE ? 1 : phase() == Phase.TELL ? -0.6f : 0;
			diveAmount += (goal - diveAmount) * 0.3f;
			if (wardFlash > 0) wardFlash -= 0.05f;
			// Cursed sheds smoke instead of ash.
			if (random.nextInt(phase() == Phase.DIVE ? 1 : 8) == 0) {
				level().addParticle(variant() == CURSED ? ParticleTypes.SMOKE : ParticleTypes.WHITE_ASH,
					getRandomX(0.6), getY() + random.nextDouble() * 1.2, getRandomZ(0.6), 0, -0.02, 0);
			}
		}
	}

	@Override
	public void handleEntityEvent(byte id) {
		// 61 is the event that wardAllies broadcasts; every other id goes to the superclass.
		if (id == 61) wardFlash = 1;
		else super.handleEntityEvent(id);
	}

	@Override
	protected void customServerAiStep(ServerLevel level) {
		super.customServerAiStep(level);
		// Counters advance before the switch, so phase checks see this step's count.
		phaseTicks++;
		if (cooldown > 0) cooldown--;
		if (wardCooldown > 0) wardCooldown--;
		LivingEntity target = getTarget();
		switch (phase()) {
			case TELL -> {
				// flutter in place: the warning
				setDeltaMovement(getDeltaMovement().scale(0.6).add(0, 0.02, 0));
				if (target != null) getLookControl().setLookAt(target, 60, 60);
				if (phaseTicks % 4 == 0)
					level.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 0.9, getZ(),
						6, 0.4, 0.4, 0.4, 0.4);
				// If the target died or was lost, the wraith returns to NONE without a new
				// cooldown.
				if (phaseTicks >= tellTicks()) {
					if (target != null && target.isAlive()) startDive(target);
					else setPhase(Phase.NONE);
				}
			}
			case DIVE -> {
				// Blend the aim during the first ticks so the dive homes in slightly
				if (target != null && phaseTicks < 5) {
					// Aims from a point 0.7 above the feet to the centre of the target's box, as
					// startDive does.
					Vec3 want = target.getBoundingBox().getCenter().subtract(position().add(0, 0.7, 0)).normalize();
					diveDir = diveDir.add(want.subtract(diveDir).scale(0.25)).normalize();
				}
				// Velocity is set, not added, each step, so the dive holds diveSpeed: about 1.05
				// blocks per tick for torn, 0.75 for the rest.
				setDeltaMovement(diveDir.scale(diveSpeed()));
				setYRot(-(float) Mth.atan2(diveDir.x, diveDir.z) * Mth.RAD_TO_DEG);
				yBodyRot = getYRot();
				// The hit test uses a box grown by 0.35 on every side, so the wraith strikes just
				// short of contact.
				AABB reach = getBoundingBox().inflate(0.35);
				if (target != null && reach.intersects(target.getBoundingBox())) {
					doHurtTarget(level, target);
					setPhase(Phase.NONE);
					// After a hit it waits 45 steps if torn and 70 if not, and recoils up and
					// back.
					cooldown = variant() == TORN ? 45 : 70;
					setDeltaMovement(diveDir.scale(-0.4).add(0, 0.3, 0));
				} else if ((phaseTicks > 2 && (horizontalCollision || verticalCollision))
						|| phaseTicks > 26) {
					setPhase(Phase.DAZED);
					level.sendParticles(ParticleTypes.CRIT, getX(), getY() + 0.8, getZ(),
						8, 0.3, 0.3, 0.3, 0.1);
					VariantMobs.play(this, VariantMobs.WRAITH_HURT.get(), 0.8f, 1.6f);
				}
			}
			case DAZED -> {
				// Halves drift each step and sinks slightly, leaving it slow and open to hits.
				setDeltaMovement(getDeltaMovement().scale(0.5).add(0, -0.015, 0));
				if (phaseTicks % 5 == 0)
					level.sendParticles(ParticleTypes.WHITE_ASH, getX(), getY() + 1.2, getZ(),
						4, 0.3, 0.1, 0.3, 0.0);
				if (phaseTicks >= dazeTicks()) {
					setPhase(Phase.NONE);
					// The cooldown after a daze is shorter than after a hit.
					cooldown = variant() == TORN ? 30 : 50;
				}
			}
			default -> {}
		}
	}

	/** Called by {@link DiveGoal}: the multi-tick flutter is the WARNING. */
	public void startTell(LivingEntity target) {
		setPhase(Phase.TELL);
		setTarget(target);
		VariantMobs.layered(this, VariantMobs.WRAITH_TELL.get(), 1.0f, 1.0f,
			VariantMobs.WRAITH_FLUTTER.get(), 0.8f, 0.7f);
	}

	private void startDive(LivingEntity target) {
		// The copy runs before the aim is taken, so the damage is set before the dive begins.
		if (variant() == BLANK) copyWeapon(target);
		diveDir = target.getBoundingBox().getCenter().subtract(position().add(0, 0.7, 0)).normalize();
		setPhase(Phase.DIVE);
		VariantMobs.layered(this, VariantMobs.WRAITH_DIVE.get(), 1.2f, 1.0f,
			VariantMobs.WRAITH_FLUTTER.get(), 0.7f, 1.4f);
	}

	/** Blank variant: adopt the target's attack damage. */
	public double copyWeapon(LivingEntity victim) {
		// Damage is floored at 2: a target with 1 attack damage gives 2 and leaves copied false,
		// while one with 7 gives 7 and sets copied true.
		double dmg = Math.max(2, victim.getAttributeValue(Attributes.ATTACK_DAMAGE));
		base(Attributes.ATTACK_DAMAGE, dmg);
		boolean wasCopied = copied();
		// The flag follows each dive, so dropping back to 2 clears it and a later strong target
		// replays the cue.
		entityData.set(DATA_COPIED, dmg > 2);
		// The sound and particles play only on the change from not copied to copied, and only on
		// the server.
		if (dmg > 2 && !wasCopied && level() instanceof ServerLevel server) {
			VariantMobs.play(this, VariantMobs.WRAITH_COPY.get(), 1.0f, 1.2f); // the reveal-cue
			server.sendParticles(ParticleTypes.ENCHANT, victim.getX(), victim.getEyeY(), victim.getZ(),
				20, 0.3, 0.3, 0.3, 1.0);
		}
		return dmg;
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		boolean hit = super.doHurtTarget(level, target);
		if (hit && variant() == CURSED && target instanceof LivingEntity living) {
			living.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 140, 0), this);
			level.sendParticles(ParticleTypes.WITCH, target.getX(), target.getEyeY(), target.getZ(),
				10, 0.3, 0.3, 0.3, 0.05);
		}
		return hit;
	}

	/** Daze is the punish window: the wraith takes +50%. */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// For example, 6 damage taken while dazed becomes 9.
		if (phase() == Phase.DAZED) damage *= 1.5f;
		return super.hurtServer(level, source, damage);
	}

	@Override
	public void die(DamageSource source) {
		super.die(source);
		// The cloud is added after the superclass death handling, and only on the server.
		if (variant() == CURSED && level() instanceof ServerLevel) {
			AreaEffectCloud cloud = new AreaEffectCloud(level(), getX(), getY() + 0.2, getZ());
			cloud.setRadius(2.2f);
			cloud.setDuration(100);
			// The radius shrinks by 0.01 per tick, from 2.2 to 1.2 over the cloud's 100 ticks.
			cloud.setRadiusPerTick(-0.01f);
			cloud.setCustomParticle(ParticleTypes.WITCH);
			cloud.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 160, 0));
			cloud.setOwner(this);
			level().addFreshEntity(cloud);
		}
	}

	// ----------------------------------------------------------------- move

	@Override
	public void travel(Vec3 input) {
		// In water, input is weak (0.02) and drag is heavy (0.8). In air, input scales with speed
		// and velocity keeps 91% after each move.
		if (isInWater()) {
			moveRelative(0.02f, input);
			move(MoverType.SELF, getDeltaMovement());
			setDeltaMovement(getDeltaMovement().scale(0.8));
		} else {
			moveRelative(getSpeed() * 0.1f, input);
			move(MoverType.SELF, getDeltaMovement());
			setDeltaMovement(getDeltaMovement().scale(0.91));
		}
	}

	@Override
	public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
		// A flier takes no fall damage, even after a dive or while sinking when dazed.
		return false;
	}

	@Override
	public boolean onClimbable() {
		return false;
	}

	@Override
	public void playAmbientSound() {
		VariantMobs.layered(this, VariantMobs.WRAITH_FLUTTER.get(), 0.6f, getVoicePitch(),
			VariantMobs.WRAITH_WHISPER.get(), 0.4f, getVoicePitch() * 0.8f);
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return VariantMobs.WRAITH_WHISPER.get();
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return VariantMobs.WRAITH_HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return VariantMobs.WRAITH_DEATH.get();
	}

	@Override
	public float getVoicePitch() {
		// Cursed sounds lower, at 0.75 of the base pitch, and blank higher, at 1.2.
		return super.getVoicePitch() * (variant() == CURSED ? 0.75f
			: variant() == BLANK ? 1.2f : 1.0f);
	}

	private boolean busy() {
		return phase() != Phase.NONE;
	}

	// -------------------------------------------------------------- goals

	/** Lance at the target — after a flutter-warning tell. */
	private final class DiveGoal extends Goal {
		DiveGoal() {
			// It claims MOVE and LOOK so no lower-priority movement or look goal runs during a
			// tell, dive or daze.
			this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			if (busy()) return true; // keep running once a tell, dive or daze has started
			LivingEntity t = getTarget();
			if (t == null || !t.isAlive() || cooldown > 0) return false;
			// Gilded passes this check only 1 time in 4, so it dives far less often.
			if (variant() == GILDED && random.nextInt(4) != 0) return false;
			double d = distanceToSqr(t);
			// Squared distance between 4 and 144 means a target 2 to 12 blocks away; line of sight
			// is also needed, then a 1-in-6 roll.
			return d < 144 && d > 4 && hasLineOfSight(t) && random.nextInt(6) == 0;
		}

		@Override
		public boolean canContinueToUse() {
			// The goal ends only when the phase returns to NONE.
			return busy();
		}

		@Override
		public void start() {
			LivingEntity t = getTarget();
			if (busy() || t == null) return; // continuation must not RE-tell
			startTell(t);
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			// Per-tick updates keep the goal in step with the phase changes made in
			// customServerAiStep.
			return true;
		}
	}

	/**
	 * Gilded only: while it has a target, periodically shields library
	 * dwellers within 10 blocks with absorption.
	 */
	private final class WardAlliesGoal extends Goal {
		WardAlliesGoal() {
			this.setFlags(EnumSet.noneOf(Flag.class));
		}

		@Override
		public boolean canUse() {
			// After start, wardCooldown becomes 120 and this turns false, so each activation wards
			// once.
			return variant() == GILDED && wardCooldown <= 0 && getTarget() != null && !busy();
		}

		@Override
		public void start() {
			wardAllies();
		}
	}

	/** Grant absorption to nearby library dwellers and itself; returns the number of allies warded. */
	public int wardAllies() {
		// The cooldown is reset before the server check, so a client-side call also resets it and
		// returns 0.
		wardCooldown = 120;
		if (level() instanceof ServerLevel server) {
			// The search box reaches 10 blocks on each axis, a cube rather than a sphere, and
			// leaves out the wraith itself.
			List<Mob> allies = server.getEntitiesOfClass(Mob.class, getBoundingBox().inflate(10),
				m -> m != this && m instanceof LibraryDweller && m.isAlive());
			for (Mob ally : allies) {
				ally.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 1), this);
				// Wax particle line from the wraith to the ally
				Vec3 from = position().add(0, 1.0, 0);
				Vec3 to = ally.position().add(0, ally.getBbHeight() * 0.6, 0);
				// Sends 9 evenly spaced points, i from 0 to 8, from the wraith's chest to 60% of
				// the ally's height.
				for (int i = 0; i <= 8; i++) {
					Vec3 p = from.lerp(to, i / 8.0);
					server.sendParticles(ParticleTypes.WAX_ON, p.x, p.y, p.z, 1, 0.02, 0.02, 0.02, 0);
				}
			}
			addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 0), this);
			server.broadcastEntityEvent(this, (byte) 61);
			VariantMobs.play(this, VariantMobs.WRAITH_WARD.get(), 1.0f, 1.0f);
			return allies.size();
		}
		return 0;
	}

	/** Orbit the target at a standoff distance between dives. */
	private final class CircleTargetGoal extends Goal {
		private int retarget;
		private float angle;

		CircleTargetGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			return getTarget() != null && !busy();
		}

		@Override
		public boolean canContinueToUse() {
			return canUse();
		}

		@Override
		public void start() {
			// A random starting angle spreads wraiths around the target.
			angle = random.nextFloat() * (float) (Math.PI * 2);
			retarget = 0;
		}

		@Override
		public void tick() {
			LivingEntity t = getTarget();
			if (t == null) return;
			// It picks a new orbit point every 10 to 19 ticks, stepping 0.6 to 1.0 radians around
			// the target.
			if (--retarget <= 0) {
				retarget = 10 + random.nextInt(10);
				angle += 0.6f + random.nextFloat() * 0.4f;
				// Gilded keeps farther and higher, at radius 7 and 3 above the target, than the
				// others at 4.5 and 2.2.
				double r = variant() == GILDED ? 7 : 4.5;
				double y = t.getY() + (variant() == GILDED ? 3 : 2.2);
				double x = t.getX() + Math.cos(angle) * r;
				double z = t.getZ() + Math.sin(angle) * r;
				// If the chosen spot is not air, the point drops to 1 block above the target's
				// feet.
				if (!level().getBlockState(BlockPos.containing(x, y, z)).isAir())
					y = t.getY() + 1.0;
				getMoveControl().setWantedPosition(x, y, z, 1.0);
			}
			getLookControl().setLookAt(t, 30, 30);
		}
	}

	/** Idle drift to a random open spot nearby. */
	private final class DriftGoal extends Goal {
		DriftGoal() {
			this.setFlags(EnumSet.of(Flag.MOVE));
		}

		@Override
		public boolean canUse() {
			// It runs only while idle with no pending move, and even then only on a random roll.
			return !getMoveControl().hasWanted() && getTarget() == null
				&& random.nextInt(reducedTickDelay(20)) == 0;
		}

		@Override
		public boolean canContinueToUse() {
			// One-shot: start sets a destination and WraithMoveControl carries it out.
			return false;
		}

		@Override
		public void start() {
			BlockPos origin = blockPosition();
			// It tries up to three random spots within 5 blocks horizontally and 2 vertically, and
			// needs two stacked empty blocks; if all three fail, nothing moves.
			for (int i = 0; i < 3; i++) {
				BlockPos p = origin.offset(random.nextInt(11) - 5, random.nextInt(5) - 2, random.nextInt(11) - 5);
				if (level().isEmptyBlock(p) && level().isEmptyBlock(p.above())) {
					// Drifting uses half speed, 0.5, against 1.0 when circling.
					getMoveControl().setWantedPosition(p.getX() + 0.5, p.getY() + 0.3, p.getZ() + 0.5, 0.5);
					return;
				}
			}
		}
	}

	private static final class WraithMoveControl extends MoveControl<PageWraith> {
		WraithMoveControl(PageWraith mob) {
			super(mob);
		}

		@Override
		public void tick() {
			// The move control does nothing while busy, so the phases set motion alone.
			if (this.operation != Operation.MOVE_TO || mob.busy()) return; // phases drive their own motion
			Vec3 delta = new Vec3(this.wantedX - mob.getX(), this.wantedY - mob.getY(), this.wantedZ - mob.getZ());
			double len = delta.length();
			// Within 0.5 blocks the move finishes and velocity is halved to settle it.
			if (len < 0.5) {
				this.operation = Operation.WAIT;
				mob.setDeltaMovement(mob.getDeltaMovement().scale(0.5));
				return;
			}
			double speed = mob.getAttributeValue(Attributes.FLYING_SPEED) * this.speedModifier;
			// Acceleration toward the goal is the same at any distance: 0.6 × 1.0 × 0.06 = 0.036
			// per tick, or 0.045 for torn.
			mob.setDeltaMovement(mob.getDeltaMovement().add(delta.scale(speed * 0.06 / len)));
			// Without a target it faces its movement; with one it faces the target while moving.
			if (mob.getTarget() == null) {
				Vec3 m = mob.getDeltaMovement();
				mob.setYRot(-(float) Mth.atan2(m.x, m.z) * Mth.RAD_TO_DEG);
			} else {
				double tx = mob.getTarget().getX() - mob.getX();
				double tz = mob.getTarget().getZ() - mob.getZ();
				mob.setYRot(-(float) Mth.atan2(tx, tz) * Mth.RAD_TO_DEG);
			}
			mob.yBodyRot = mob.getYRot();
		}
	}
}
