/*
 * Defines a hostile golem mob with three variants; a synced variant index selects its armour,
 * health, speed, sounds and special behaviour. Spawning rolls a variant from zone-dependent
 * weights, and setVariant stores the index and rebases attributes. On the server,
 * customServerAiStep runs a synced slam countdown that freezes the golem, blocks its melee goal
 * and ends in slam(). Ink golems drop slowness clouds while chasing, and blotted golems spawn
 * Inklings on death. Swing animation ticks are set on the server and mirrored to clients through
 * entity event 4.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModSounds;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A slow, heavy ink golem: the ironbound variant slams the floor when you
 * close the gap, the ink variant leaves slowing puddles, and the blotted
 * variant bursts into Inklings on death. Variants: ink / ironbound / blotted.
 */
public class InkGolem extends Monster implements LibraryDweller, CreatureVisuals {

    /** Telegraph before the floor slam lands (~0.9 s). */
    public static final int SLAM_TELL = 18;
    /**
     * Used both to widen the search box and as the exact cutoff, so the reach is a sphere of this
     * radius clipped to one block above and below the bounding box.
     */
    public static final double SLAM_RADIUS = 3.5;
    /**
     * Number of Inkling creation attempts in spawnBrood; it also divides the circle into equal
     * spawn angles.
     */
    public static final int BROOD = 3;

    /**
     * Declaration order fixes the ordinal stored in DATA_VARIANT, while saves use id(), so
     * reordering changes the synced index but not what is read back from disk.
     */
    public enum Variant {
        INK(70, 30),        // balanced; most common outside restricted zones
        IRONBOUND(10, 35),  // slow, huge armour, slam-happy; restricted zones
        BLOTTED(20, 35);    // brittle, death bursts into Inklings

        /**
         * Relative weights handed to CreatureZones.pick; each column sums to 100, so in a
         * restricted zone IRONBOUND and BLOTTED each get 35 of 100.
         */
        final int normalWeight;
        final int restrictedWeight;

        Variant(int normalWeight, int restrictedWeight) {
            this.normalWeight = normalWeight;
            this.restrictedWeight = restrictedWeight;
        }

        /**
         * Gives the save value and the translation-key suffix; Locale.ROOT keeps the lower-casing
         * independent of the default locale.
         */
        public String id() {
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * Holds the Variant ordinal; read through variant(), which tolerates out-of-range values.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(InkGolem.class, EntityDataSerializers.INT);
    /**
     * Slam countdown in ticks, where 0 means no slam; it is synced so clients can draw the
     * telegraph through actionProgress.
     */
    private static final EntityDataAccessor<Integer> DATA_SLAM =
            SynchedEntityData.defineId(InkGolem.class, EntityDataSerializers.INT);

    /**
     * Not synced: the server sets it and clients learn of it from entity event 4 in
     * handleEntityEvent.
     */
    private int attackAnimationTick;
    private int slamCooldown = 60;   // short initial grace, then slams apply real pressure
    /**
     * Starts at 0, so the first pre-decrement reaches -1 and an ink golem drops a puddle on its
     * first moving tick with a target.
     */
    private int puddleCooldown;

    public InkGolem(EntityType<? extends InkGolem> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 70)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ATTACK_DAMAGE, 9)
                .add(Attributes.ARMOR, 4)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 20);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, 0);
        builder.define(DATA_SLAM, 0);
    }

    public Variant variant() {
        // floorMod wraps any stored int into range, e.g. 4 maps to IRONBOUND and -1 maps to
        // BLOTTED.
        return Variant.values()[Math.floorMod(entityData.get(DATA_VARIANT), Variant.values().length)];
    }

    public void setVariant(Variant variant) {
        entityData.set(DATA_VARIANT, variant.ordinal());
        boolean iron = variant == Variant.IRONBOUND;
        getAttribute(Attributes.ARMOR).setBaseValue(iron ? 12 : 4);
        getAttribute(Attributes.KNOCKBACK_RESISTANCE).setBaseValue(iron ? 1.0 : 0.8);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(iron ? 0.2 : 0.22);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(
                iron ? 90 : (variant == Variant.BLOTTED ? 60 : 70));
        // Lowers health when the new max is smaller (IRONBOUND at 85 health switched to BLOTTED
        // drops to 60) and fills it before the first tick; otherwise health is not raised.
        if (getHealth() > getMaxHealth() || tickCount == 0) setHealth(getMaxHealth());
    }

    // --- CreatureVisuals --------------------------------------------------

    @Override
    public int variantIndex() {
        return variant().ordinal();
    }

    @Override
    public float actionProgress(float partialTick) {
        int slam = entityData.get(DATA_SLAM);
        // Turns the countdown into 0..1 progress: 18 gives 0, 9 gives 0.5, and 1 with partialTick
        // 0.5 gives about 0.97.
        return slam <= 0 ? 0 : Math.min(1, 1 - (slam - partialTick) / (float) SLAM_TELL);
    }

    @Override
    public float attackProgress(float partialTick) {
        // Runs from 1 down to 0 across the 10-tick swing, e.g. 5 ticks left with partialTick 0.5
        // gives 0.45.
        return attackAnimationTick <= 0 ? 0
                : Math.max(0, attackAnimationTick - partialTick) / 10f;
    }

    /** Zone-keyed variant roll. */
    public static Variant pickVariant(CreatureZones zone, RandomSource random) {
        return CreatureZones.pick(Variant.values(),
                v -> zone.restricted() ? v.restrictedWeight : v.normalWeight, random);
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        // The zone is looked up at the spawn block, so the same golem type rolls different odds
        // inside and outside restricted zones.
        setVariant(pickVariant(CreatureZones.at(level, blockPosition()), random));
        // setVariant fills health only when tickCount is 0, so this keeps a spawned golem at full
        // health in every case.
        setHealth(getMaxHealth());
        return result;
    }

    @Override
    protected Component getTypeName() {
        return Component.translatable(getType().getDescriptionId() + "." + variant().id());
    }

    // --- Persistence ------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Variant", variant().id());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Writes the index directly rather than calling setVariant, so no attribute or health
        // change happens here; a missing key falls back to "ink".
        entityData.set(DATA_VARIANT, CreatureZones.byName(
                Variant.values(), input.getStringOr("Variant", "ink")).ordinal());
        // A loaded golem never resumes a slam in progress.
        entityData.set(DATA_SLAM, 0);
    }

    // --- Goals & attack ---------------------------------------------------

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Wrapped so the golem neither chases nor swings while DATA_SLAM counts down; the true
        // flag keeps it pursuing without line of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return entityData.get(DATA_SLAM) <= 0 && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return entityData.get(DATA_SLAM) <= 0 && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** Ticks left in the attack swing animation. */
    public int getAttackAnimationTick() {
        return attackAnimationTick;
    }

    public boolean isSlamming() {
        return entityData.get(DATA_SLAM) > 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // aiStep runs on both client and server, so each side counts its own copy down.
        if (attackAnimationTick > 0) attackAnimationTick--;
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        LivingEntity target = getTarget();
        // Ticks even during a slam, so after the 18-tick tell only 92 of the 110 cooldown ticks
        // remain before another slam.
        if (slamCooldown > 0) slamCooldown--;

        // Mid-slam: stand like a wall, countdown, land.
        int slam = entityData.get(DATA_SLAM);
        if (slam > 0) {
            getNavigation().stop();
            if (target != null) getLookControl().setLookAt(target, 30, 30);
            // Decrementing before the zero check lands the slam on the 18th server tick after
            // startSlam.
            entityData.set(DATA_SLAM, --slam);
            if (slam == 0) slam(level);
            // Returning here skips both the slam trigger and puddle dropping while the tell runs.
            return;
        }

        // Trigger the slam: ironbound when the target closes to ~4.5 blocks.
        if (variant() == Variant.IRONBOUND && target != null && slamCooldown <= 0
                && onGround() && distanceToSqr(target) < 4.5 * 4.5) {
            startSlam();
        }

        // Ink variant bleeds slowing puddles while it moves.
        if (variant() == Variant.INK && target != null) {
            // The counter drops on every targeting tick but drops a puddle only while the golem
            // moves faster than 0.01 blocks per tick horizontally; when it stands still it goes
            // negative, so the next step drops a puddle at once.
            if (--puddleCooldown <= 0 && getDeltaMovement().horizontalDistanceSqr() > 1.0E-4) {
                puddleCooldown = 30;
                dropPuddle(level);
            }
        }
    }

    /** Ink trail under the stalking golem — slowness. */
    public AreaEffectCloud dropPuddle(ServerLevel level) {
        AreaEffectCloud cloud = new AreaEffectCloud(level, getX(), getY(), getZ());
        cloud.setOwner(this);
        cloud.setRadius(1.6F);
        cloud.setDuration(140);
        cloud.setWaitTime(5);
        // Over its 140-tick life the radius shrinks by 0.56, from 1.6 to 1.04.
        cloud.setRadiusPerTick(-0.004F);
        cloud.setCustomParticle(ParticleTypes.SQUID_INK);
        // Amplifier 1 is Slowness II, applied for 50 ticks to entities inside the cloud.
        cloud.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 50, 1));
        level.addFreshEntity(cloud);
        return cloud;
    }

    public void startSlam() {
        entityData.set(DATA_SLAM, SLAM_TELL);
        // Set together with the tell so the cooldown begins counting from the wind-up.
        slamCooldown = 110;
        playSound(SoundEvents.IRON_GOLEM_REPAIR, 1.2F, 0.5F);   // the wind-up spike
    }

    /** Sets the slam countdown, clamped to the tell length. */
    public void poseSlam(int ticksLeft) {
        // Clamping keeps actionProgress in range, e.g. 25 becomes 18 and -3 becomes 0.
        entityData.set(DATA_SLAM, Math.max(0, Math.min(SLAM_TELL, ticksLeft)));
    }

    /** Floor slam: heavy ground damage + launch in a 3.5-block radius. */
    public int slam(ServerLevel level) {
        int hit = 0;
        attackAnimationTick = 10;
        // Event 4 makes clients replay the 10-tick swing that was just set here on the server.
        level.broadcastEntityEvent(this, (byte) 4);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SLAM_RADIUS, 1.0, SLAM_RADIUS))) {
            // Fellow LibraryDweller entities and the golem itself are never hit.
            if (victim == this || victim instanceof LibraryDweller) continue;
            if (victim.distanceToSqr(this) > SLAM_RADIUS * SLAM_RADIUS) continue;
            if (victim instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            // Only successful damage is counted in the return value, but knockback below applies
            // either way.
            if (victim.hurtServer(level, damageSources().mobAttack(this), 8.0F)) hit++;
            Vec3 away = victim.position().subtract(position()).multiply(1, 0, 1);
            // A victim standing at the same x and z would give a zero vector that cannot be
            // normalized, so it is pushed along +z.
            away = away.lengthSqr() < 1.0E-4 ? new Vec3(0, 0, 1) : away.normalize();
            victim.setDeltaMovement(away.x * 0.9, 0.7, away.z * 0.9);
            victim.needsSync = true;
            // Player motion is simulated on the client, so players get the new velocity in a
            // direct packet for the launch to take effect.
            if (victim instanceof ServerPlayer sp) {
                sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
            }
        }
        // The tell's payoff — floor-shatter cloud + quake + boom.
        BlockState floor = level.getBlockState(blockPosition().below());
        // Particles use the block under the golem's feet, so the debris matches the floor it
        // struck.
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, floor),
                getX(), getY() + 0.1, getZ(), 60, 1.6, 0.1, 1.6, 0.2);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3, getZ(),
                2, 0.8, 0.1, 0.8, 0);
        level.playSound(null, blockPosition(), SoundEvents.ANVIL_LAND, getSoundSource(), 1.2F, 0.5F);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(),
                getSoundSource(), 0.6F, 0.8F);
        return hit;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // The swing animation and event play even if the attack then misses.
        attackAnimationTick = 10;
        level.broadcastEntityEvent(this, (byte) 4);
        boolean hit = super.doHurtTarget(level, target);
        // Effects follow only a successful hit: Slowness II for 80 ticks, plus Blindness for 50 on
        // blotted golems.
        if (hit && target instanceof LivingEntity living) {
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 80, 1), this);
            if (variant() == Variant.BLOTTED) {
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 50, 0), this);
            }
        }
        return hit;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Client-side counterpart of the broadcasts in slam and doHurtTarget; other event ids keep
        // the default handling.
        if (id == 4) attackAnimationTick = 10;
        else super.handleEntityEvent(id);
    }

    // --- Death: the blotted shatters into brood ---------------------------

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Brood spawns only on the server side.
        if (variant() == Variant.BLOTTED && level() instanceof ServerLevel level) {
            spawnBrood(level, source);
        }
    }

    /** Burst of Inklings around the golem, set on its killer or target. */
    public int spawnBrood(ServerLevel level, @Nullable DamageSource source) {
        int made = 0;
        // The killer is preferred when it is a living entity; otherwise the golem's last target
        // inherits the grudge.
        LivingEntity grudge = source != null && source.getEntity() instanceof LivingEntity l
                ? l : getTarget();
        for (int i = 0; i < BROOD; i++) {
            Inkling inkling = ModEntities.INKLING.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed creation is skipped, so the return value can be below BROOD.
            if (inkling == null) continue;
            // Spacing is 120 degrees plus a random offset below one radian, e.g. i = 1 gives about
            // 2.09 to 3.09 radians.
            double a = i * Math.PI * 2 / BROOD + random.nextDouble();
            inkling.snapTo(getX() + Math.cos(a) * 0.8, getY() + 0.5,
                    getZ() + Math.sin(a) * 0.8, random.nextFloat() * 360F, 0);
            // Exactly one Inkling per burst is BLUE and the rest are BLACK.
            inkling.setVariant(i == 0 ? Inkling.Variant.BLUE : Inkling.Variant.BLACK);
            inkling.setDeltaMovement(Math.cos(a) * 0.3, 0.4, Math.sin(a) * 0.3);
            // Inklings are never aimed at a LibraryDweller even when one dealt the killing blow.
            if (grudge != null && !(grudge instanceof LibraryDweller)) inkling.setTarget(grudge);
            level.addFreshEntity(inkling);
            made++;
        }
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 1.2, getZ(),
                50, 0.8, 0.8, 0.8, 0.08);
        level.playSound(null, blockPosition(), SoundEvents.SLIME_SQUISH, getSoundSource(), 1.5F, 0.5F);
        return made;
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        // Golems never travel through portals.
        return false;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Ironbound golems use a lower step pitch to sound heavier.
        playSound(ModSounds.GOLEM_STEP.get(), 0.8F, variant() == Variant.IRONBOUND ? 0.55F : 0.7F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return variant() == Variant.BLOTTED ? SoundEvents.SLIME_HURT : SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Checked before the default rules, so no variant ever targets a LibraryDweller.
        return !(target instanceof LibraryDweller) && super.canAttack(target);
    }
}
