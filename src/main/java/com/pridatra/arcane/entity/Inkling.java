/*
 * Runs a small hostile mob whose behaviour branches on one of four variants: red builds a swell
 * counter and explodes, gold flees players and drops dust, blue slows what it hits, and a
 * full-size black one splits into two small copies when it dies. The variant, the swell count and
 * the small flag live in synced entity data, so client renderers read them through the
 * `CreatureVisuals` methods. The swing timer is set on the server and copied to clients by entity
 * event 4. At spawn a variant is drawn from weights for the zone, and saves store the variant by
 * name. The AI goals check the variant every time they test whether they can run.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.AvoidEntityGoal;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * A small ink-creature of the library. Four variants; all are
 * {@link LibraryDweller}s and never attack other dwellers.
 */
public class Inkling extends Monster implements LibraryDweller, CreatureVisuals {

    /** The four varieties, each with a spawn weight for normal and restricted zones. */
    public enum Variant {
        /**
         * Each weight column sums to 100 (45+35+12+8 and 30+25+35+10), so each weight reads as a
         * share out of 100. In a restricted zone red rises from 12 to 35.
         */
        BLACK(45, 30), BLUE(35, 25), RED(12, 35), GOLD(8, 10);

        /**
         * Package-private so that `pickVariant` can choose the column that matches the zone.
         */
        final int normalWeight;
        final int restrictedWeight;
        Variant(int normalWeight, int restrictedWeight) { this.normalWeight = normalWeight; this.restrictedWeight = restrictedWeight; }
        /** The lowercase key — the saved value and a lang-key suffix. */
        public String id() { return name().toLowerCase(Locale.ROOT); }
    }

    /** {@link #swell()} required before an {@link Variant#RED} inkling detonates. */
    public static final int SWELL_TICKS = 30;
    /** Radius (blocks) of the detonation blast. */
    public static final double BURST_RADIUS = 3.0D;

    /**
     * Holds the enum ordinal, so reordering the constants changes which variant a live entity
     * shows. Saves are unaffected because they store `id()`.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);
    /** 0 idle … {@link #SWELL_TICKS} primed (red). */
    private static final EntityDataAccessor<Integer> DATA_SWELL = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.INT);
    /** {@link #makeSmall() Small swarm-mote} (the splitting black variant's spawn). */
    private static final EntityDataAccessor<Boolean> DATA_SMALL = SynchedEntityData.defineId(Inkling.class, EntityDataSerializers.BOOLEAN);

    /**
     * Swell value from the previous tick. `tick()` copies it before `super.tick()`, and
     * `actionProgress` interpolates from it.
     */
    private int oldSwell;
    /** Swing-arm animation timer. */
    private int attackAnim;

    public Inkling(EntityType<? extends Inkling> type, Level level) {
        super(type, level);
        this.xpReward = 3;
    }

    /**
     * Base stats only. `setVariant` overwrites movement speed, and `makeSmall` overwrites scale,
     * max health and attack damage.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 8.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.30D)
                .add(Attributes.ATTACK_DAMAGE, 2.0D)
                .add(Attributes.FOLLOW_RANGE, 16.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Ordinal 0 is `BLACK`, which holds until `finalizeSpawn` or loading sets a variant.
        builder.define(DATA_VARIANT, 0);
        builder.define(DATA_SWELL, 0);
        builder.define(DATA_SMALL, false);
    }

    public Variant variant() {
        // `floorMod` keeps any synced int in range: 5 maps to index 1 (`BLUE`) and -1 maps to
        // index 3 (`GOLD`).
        return Variant.values()[Math.floorMod(entityData.get(DATA_VARIANT), Variant.values().length)];
    }

    public Inkling setVariant(Variant variant) {
        this.entityData.set(DATA_VARIANT, variant.ordinal());
        // Gold moves faster (0.34) and red slower (0.27); black and blue keep the base 0.30.
        this.getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(
                variant == Variant.GOLD ? 0.34D : variant == Variant.RED ? 0.27D : 0.30D);
        return this;
    }

    public boolean isSmall() {
        return entityData.get(DATA_SMALL);
    }

    /** Mark this Inkling a {@link #isSmall() swarm-mote}: 0.6× scale, fewer HP and weaker hits. */
    public Inkling makeSmall() {
        this.entityData.set(DATA_SMALL, true);
        this.getAttribute(Attributes.SCALE).setBaseValue(0.6D);
        // Max health is lowered before `setHealth(4)`, so the mote starts at full health instead
        // of being clamped from 8.
        this.getAttribute(Attributes.MAX_HEALTH).setBaseValue(4.0D);
        this.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        this.setHealth(4.0F);
        return this;
    }

    @Override
    public int variantIndex() {
        // Lets the shared renderer pick a texture or model by ordinal.
        return variant().ordinal();
    }

    @Override
    public float actionProgress(float partialTick) {
        // 0 idle, 1 fully primed (red)
        float s = this.oldSwell + (entityData.get(DATA_SWELL) - this.oldSwell) * partialTick;
        // Example: `oldSwell` 10, current swell 11, `partialTick` 0.5 gives 10.5 / 30 = 0.35. The
        // clamp keeps the result within 0 to 1.
        return Math.max(0.0F, Math.min(1.0F, s / (float) SWELL_TICKS));
    }

    @Override
    public float attackProgress(float partialTick) {
        // `attackAnim` starts at 8 and counts down in `aiStep`. With 8 left and `partialTick` 0.25
        // the result is 7.75 / 8 ≈ 0.97; with 1 left and 0.5 it is 0.0625; when idle it is 0.
        return this.attackAnim <= 0 ? 0.0F : Math.max(0.0F, this.attackAnim - partialTick) / 8.0F;
    }

    @Override
    public boolean visualFlag() {
        // The single renderer flag is the small-mote state.
        return isSmall();
    }

    /**
     * Weighted variant draw for a zone. Red surges in the restricted wing;
     * gold is always the rare find.
     */
    public static Variant pickVariant(CreatureZones zone, RandomSource random) {
        // Restricted zones read `restrictedWeight` and all other zones read `normalWeight`, with
        // the random source coming from the caller.
        return CreatureZones.pick(Variant.values(),
                v -> zone.restricted() ? v.restrictedWeight : v.normalWeight, random);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // The zone is looked up at the mob's current block position, and the variant is set before
        // the superclass finishes spawn setup.
        setVariant(pickVariant(CreatureZones.at(level, blockPosition()), this.random));
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /**
     * Builds a per-variant translation key by appending the variant id to the entity description
     * id, for example "<description id>.gold".
     */
    @Override
    protected Component getTypeName() {
        // name the actual variety, not the generic entity noun.
        return Component.translatable(getType().getDescriptionId() + "." + variant().id());
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored by lowercase name rather than ordinal, so saves survive a reordering of the enum.
        output.putString("Variant", variant().id());
        output.putBoolean("Small", isSmall());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A save without a "Variant" key loads as black. The synced value is written directly here
        // rather than through `setVariant`.
        entityData.set(DATA_VARIANT, CreatureZones.byName(Variant.values(), input.getStringOr("Variant", "black")).ordinal());
        entityData.set(DATA_SMALL, input.getBooleanOr("Small", false));
    }

    @Override
    protected void registerGoals() {
        // A lower number means a higher priority. `SwellGoal` at 1 claims the MOVE flag, so while
        // a red inkling swells it overrides the melee charge at 3.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new SwellGoal());                                   // red: wind up
        // Flees players within 8 blocks at 1.1× speed, rising to 1.45× when close. Only gold uses
        // it.
        this.goalSelector.addGoal(2, new AvoidEntityGoal<Player>(this, Player.class, 8.0F, 1.1D, 1.45D) { // gold: flee
            @Override
            public boolean canUse() { return variant() == Variant.GOLD && super.canUse(); }
        });
        // Speed 1.15×. The `false` argument stops the chase once the target is out of sight, and
        // gold is excluded so it never charges.
        this.goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15D, false) {           // others: charge
            @Override
            public boolean canUse() { return variant() != Variant.GOLD && super.canUse(); }
        });
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 6.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Retaliation targeting applies to every variant. A gold inkling that gets a target this
        // way still cannot melee, because goal 3 rejects gold.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // the gold one never hunts players (it flees)
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Player>(this, Player.class, true,
                (player, level) -> variant() != Variant.GOLD));
    }

    @Override
    public void tick() {
        // Captured before `super.tick()` so that it holds the previous tick's value for
        // interpolation on the client.
        this.oldSwell = entityData.get(DATA_SWELL);
        super.tick();
        // Particles are client-side visuals only; the server spawns none here.
        if (level().isClientSide()) {
            // gold sheds wax sparkles; any inkling moving on the ground leaves an ink trail.
            if (variant() == Variant.GOLD && random.nextInt(5) == 0) {
                level().addParticle(ParticleTypes.WAX_ON, getRandomX(0.5D), getY() + random.nextDouble() * 0.6D,
                        getRandomZ(0.5D), 0.0D, 0.03D, 0.0D);
            }
            // A squared horizontal speed above 0.002 is about 0.045 blocks per tick, so a mob
            // standing still leaves no trail.
            if (onGround() && getDeltaMovement().horizontalDistanceSqr() > 0.002D && random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.SQUID_INK, getRandomX(0.4D), getY() + 0.05D, getRandomZ(0.4D),
                        0.0D, 0.0D, 0.0D);
            }
        }
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Counts the swing timer down by one per AI step until it reaches 0, which ends
        // `attackProgress`.
        if (this.attackAnim > 0) this.attackAnim--;
    }

    public int swell() {
        return entityData.get(DATA_SWELL);
    }

    /**
     * Raise (+1) or bleed off (−1) the red variant's detonation charge, clamped
     * to {@code [0, SWELL_TICKS]}; detonates the moment it tops out.
     */
    public void swellBy(int amount) {
        // Example: swell 29 plus 1 gives 30 and triggers a burst; swell 0 minus 1 stays at 0.
        int s = Math.max(0, Math.min(SWELL_TICKS, swell() + amount));
        // The primed sound plays only on the step from 0 to a positive value, not on every
        // increment.
        if (s > 0 && swell() == 0) playSound(SoundEvents.CREEPER_PRIMED, 0.8F, 1.6F);
        entityData.set(DATA_SWELL, s);
        // Detonation happens only on the server side, where `burst` also discards the entity.
        if (s >= SWELL_TICKS && level() instanceof ServerLevel server) burst(server);
    }

    /**
     * AoE ink blast: hits every {@link LivingEntity} within {@link #BURST_RADIUS}
     * (skipping {@link LibraryDweller}s) with {@code mobAttack} damage plus
     * blindness/slowness, particles + a boom, then dissolves.
     *
     * @return how many entities it damaged
     */
    public int burst(ServerLevel level) {
        int hit = 0;
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(BURST_RADIUS))) {
            if (victim == this || victim instanceof LibraryDweller) continue;
            if (victim.distanceToSqr(this) > BURST_RADIUS * BURST_RADIUS) continue;
            // `hit` counts only damage that landed, but blindness (80 ticks) and slowness (60
            // ticks) are applied to every victim in range either way.
            if (victim.hurtServer(level, damageSources().mobAttack(this), 5.0F)) hit++;
            victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 80, 0), this);
            victim.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 0), this);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.3D, getZ(), 70, 1.0D, 0.5D, 1.0D, 0.15D);
        level.sendParticles(ParticleTypes.EXPLOSION, getX(), getY() + 0.3D, getZ(), 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.playSound(null, blockPosition(), SoundEvents.SLIME_DEATH, getSoundSource(), 1.2F, 0.6F);
        level.playSound(null, blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), getSoundSource(), 0.4F, 1.6F);
        // `discard()` removes the entity without dying, so `die` and the death loot never run for
        // an inkling that detonates.
        discard();
        return hit;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Sets the same 8-tick timer that `attackProgress` divides by, and byte 4 tells clients to
        // start the matching swing.
        this.attackAnim = 8;
        level.broadcastEntityEvent(this, (byte) 4);
        boolean hit = super.doHurtTarget(level, target);
        // blue: numbing ink — slowness II on a hit.
        if (hit && variant() == Variant.BLUE && target instanceof LivingEntity living) {
            // Amplifier 1 means Slowness II, and 60 ticks is 3 seconds at 20 ticks per second.
            living.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 60, 1), this);
        }
        return hit;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 is used here as the swing cue; every other id falls through to the superclass.
        if (id == 4) this.attackAnim = 8;       // server→client swing cue
        else super.handleEntityEvent(id);
    }

    @Override
    public void die(DamageSource source) {
        // The not-small check stops the copies from splitting again, so splitting ends after one
        // generation.
        super.die(source);
        // a full-size black inkling splits into 2 small motes on death.
        if (variant() == Variant.BLACK && !isSmall() && level() instanceof ServerLevel level) split(level);
    }

    /**
     * Blow this {@code BLACK} inkling into 2 {@link #isSmall() small} copies of
     * itself (the black variant's {@link #die death} effect). The motes take
     * its target and scatter outward.
     *
     * @return how many motes were spawned (0 if none could be created)
     */
    public int split(ServerLevel level) {
        int made = 0;
        for (int i = 0; i < 2; i++) {
            // A null from `create` is skipped, so `made` counts only motes that were actually
            // added.
            Inkling mote = ModEntities.INKLING.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            if (mote == null) continue;
            mote.setVariant(Variant.BLACK).makeSmall();
            // The same random angle sets both the 0.3-block offset and the 0.25 outward velocity,
            // so each mote flies away from the centre. Each mote draws its own angle.
            double a = this.random.nextDouble() * Math.PI * 2.0D;
            mote.snapTo(getX() + Math.cos(a) * 0.3D, getY() + 0.2D, getZ() + Math.sin(a) * 0.3D,
                    this.random.nextFloat() * 360.0F, 0.0F);
            mote.setDeltaMovement(Math.cos(a) * 0.25D, 0.3D, Math.sin(a) * 0.25D);
            // The motes inherit the parent's current target, so they keep attacking without first
            // having to find one.
            if (getTarget() != null) mote.setTarget(getTarget());
            level.addFreshEntity(mote);
            made++;
        }
        // The burst of particles plays even when no mote was created.
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.3D, getZ(), 16, 0.3D, 0.2D, 0.3D, 0.05D);
        return made;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // gold drops a handful of lumen dust.
        if (variant() == Variant.GOLD) {
            // `nextInt(7)` returns 0 to 6, so the stack holds 6 to 12 dust.
            spawnAtLocation(level, new ItemStack(ModItems.LUMEN_DUST.get(), 6 + this.random.nextInt(7)));
        }
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        // No variant can travel through portals.
        return false;
    }

    // --- sounds: wet slime bleeps --------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Returning null leaves about two of every three ambient-sound calls silent.
        return this.random.nextInt(3) == 0 ? SoundEvents.SLIME_SQUISH_SMALL : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.SLIME_HURT_SMALL;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.SLIME_DEATH_SMALL;
    }

    @Override
    public float getVoicePitch() {
        // Small motes sound higher (1.5×) than full-size inklings (1.15×).
        return super.getVoicePitch() * (isSmall() ? 1.5F : 1.15F);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Any `LibraryDweller` is refused as a target, whatever the superclass would allow.
        return !(target instanceof LibraryDweller) && super.canAttack(target);
    }

    /** Red: wind up (and detonate) only while the target is close with a clear line; otherwise bleed down. */
    private final class SwellGoal extends Goal {
        /**
         * Claiming MOVE blocks lower-priority goals that also move the mob, which is why `start`
         * can stop navigation.
         */
        SwellGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            LivingEntity target = Inkling.this.getTarget();
            // The goal starts within 2.5 blocks but `tick` keeps swelling up to 5 blocks. A swell
            // above 0 keeps the goal running until it has drained back to 0, even with no target.
            return Inkling.this.variant() == Variant.RED
                    && (Inkling.this.swell() > 0 || (target != null
                    && Inkling.this.distanceToSqr(target) < 6.25D)); // within 2.5 blocks
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Swell changes by exactly one per game tick, so a full wind-up takes 30 ticks, about
            // 1.5 seconds.
            return true;
        }

        @Override
        public void start() {
            Inkling.this.getNavigation().stop();
        }

        @Override
        public void tick() {
            LivingEntity target = Inkling.this.getTarget();
            boolean close = target != null && target.isAlive()
                    && Inkling.this.distanceToSqr(target) < 25.0D
                    && Inkling.this.getSensing().hasLineOfSight(target);
            // If the target leaves the 5-block range, dies or loses line of sight, the charge
            // drains by one per tick instead of resetting.
            Inkling.this.swellBy(close ? 1 : -1);
        }
    }
}
