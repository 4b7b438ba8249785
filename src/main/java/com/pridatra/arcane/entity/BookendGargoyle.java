/*
 * Runs a statue-like monster in three variants that sleeps as a statue, wakes when a player comes
 * near or hurts it, and returns to stone after losing its target for long enough. The server-side
 * tick drives the state machine. It counts down the pounce cooldown, checks for nearby players
 * every 10 ticks, tracks the target, applies the granite freeze while the gargoyle is watched,
 * halts movement while stone, and then steps the marble pounce phases. Statue, frozen and pounce
 * flags are synced entity data, so the client eases its pose and animation from them. Damage,
 * knockback, pushing and sounds all check the same stone and pounce flags.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Three flavors of statue-beast:
 *   granite  — fast walker that FREEZES while a player watches it
 *   marble   — fragile, pounces on targets from a distance
 *   obsidian — slow, heavily armored, knockback-proof, deflects projectiles
 *
 * All variants share the statue state machine.
 */
public class BookendGargoyle extends VariantMonster {

    /**
     * Variant ids; each one indexes NAMES and is matched by variant() throughout.
     */
    public static final int GRANITE = 0, MARBLE = 1, OBSIDIAN = 2;
    private static final String[] NAMES = {"granite", "marble", "obsidian"};

    /**
     * Pounce phases run in order: TELL crouches for TELL_TICKS, AIR lasts until landing, RECOVER
     * lasts RECOVER_TICKS, then the phase returns to NONE.
     */
    public static final int POUNCE_NONE = 0, POUNCE_TELL = 1, POUNCE_AIR = 2, POUNCE_RECOVER = 3;
    public static final int TELL_TICKS = 16;
    public static final int RECOVER_TICKS = 24;

    /**
     * Defaults to true in defineSynchedData, so a new gargoyle starts dormant.
     */
    private static final EntityDataAccessor<Boolean> DATA_STATUE =
            SynchedEntityData.defineId(BookendGargoyle.class, EntityDataSerializers.BOOLEAN);
    /** Granite only — observed by a player; cannot move. */
    private static final EntityDataAccessor<Boolean> DATA_FROZEN =
            SynchedEntityData.defineId(BookendGargoyle.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the current POUNCE_* phase, synced so both sides read the same value.
     */
    private static final EntityDataAccessor<Integer> DATA_POUNCE =
            SynchedEntityData.defineId(BookendGargoyle.class, EntityDataSerializers.INT);

    /**
     * Counts server ticks with no live target while awake; going past 100 turns the gargoyle back
     * to stone.
     */
    private int lostTicks;
    /**
     * Ticks spent in the current pounce phase; setPounce resets it to zero.
     */
    private int pounceTicks;
    /**
     * Starts at 40, so a marble cannot pounce in its first 40 ticks; startPounce raises it to 80.
     */
    private int pounceCooldown = 40;
    /** Orientation held while in stone form. */
    private float frozenYaw, frozenHeadYaw, frozenBodyYaw;
    /**
     * True once the current stretch of stillness has a recorded orientation; reset as soon as the
     * gargoyle is no longer stone.
     */
    private boolean captured;

    /**
     * Client-only animation values, updated in the client branch of tick.
     */
    public float animAge, animAgeO, limbPos, limbSpeed;
    /** 1 = full statue pose, 0 = fully awake. Renderer blends toward animated. */
    public float statueO, statue = 1f;

    public BookendGargoyle(EntityType<? extends BookendGargoyle> type, Level level) {
        super(type, level);
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30).add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.ATTACK_DAMAGE, 6).add(Attributes.ARMOR, 6)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.ATTACK_KNOCKBACK, 0.3)
                .add(Attributes.FOLLOW_RANGE, 24);
    }

    @Override public String[] variantNames() { return NAMES; }
    /**
     * Zone checks run in order, so a restricted zone uses the first weight table even if it is
     * also a vault.
     */
    @Override protected int chooseVariant(VariantMobs.Zone zone, RandomSource r) {
        if (zone.restricted()) return VariantMobs.weighted(r, 30, 30, 40);
        if (zone.is(LibraryLayout.Kind.VAULT)) return VariantMobs.weighted(r, 40, 40, 20);
        return VariantMobs.weighted(r, 60, 40, 0);
    }

    /**
     * Overrides the shared defaults for each variant; granite and marble both keep 6 attack
     * damage.
     */
    @Override protected void applyVariantStats(int v) {
        base(Attributes.MAX_HEALTH, v == MARBLE ? 28 : v == OBSIDIAN ? 48 : 30);
        base(Attributes.MOVEMENT_SPEED, v == GRANITE ? 0.36 : v == MARBLE ? 0.30 : 0.25);
        base(Attributes.ATTACK_DAMAGE, v == OBSIDIAN ? 9 : v == MARBLE ? 6 : 6);
        base(Attributes.ARMOR, v == OBSIDIAN ? 12 : 6);
        base(Attributes.KNOCKBACK_RESISTANCE, v == OBSIDIAN ? 1.0 : 0.6);
        base(Attributes.ATTACK_KNOCKBACK, v == OBSIDIAN ? 1.6 : 0.3);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        super.defineSynchedData(b);
        b.define(DATA_STATUE, true);
        b.define(DATA_FROZEN, false);
        b.define(DATA_POUNCE, POUNCE_NONE);
    }

    public boolean isStatue() { return entityData.get(DATA_STATUE); }
    public boolean isFrozen() { return entityData.get(DATA_FROZEN); }
    public int pounce() { return entityData.get(DATA_POUNCE); }
    /**
     * True either when dormant or when frozen under a player's gaze; most movement and damage
     * gates use this.
     */
    public boolean stone() { return isStatue() || isFrozen(); }

    private void setPounce(int p) { entityData.set(DATA_POUNCE, p); pounceTicks = 0; }

    /**
     * Only the statue flag is saved. Frozen and pounce state are transient, and loading clears
     * them.
     */
    @Override
    protected void addAdditionalSaveData(ValueOutput out) {
        super.addAdditionalSaveData(out);
        out.putBoolean("Statue", isStatue());
    }

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        entityData.set(DATA_STATUE, in.getBooleanOr("Statue", true));
        entityData.set(DATA_FROZEN, false);
        setPounce(POUNCE_NONE);
    }

    //region Brain
    @Override
    protected void registerGoals() {
        // Lower numbers take precedence, so an active pounce preempts melee when their flags
        // conflict.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new PounceGoal());
        // Melee stays off while the gargoyle is stone or in any pounce phase.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true) {
            @Override public boolean canUse() {
                return !stone() && pounce() == POUNCE_NONE && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                return !stone() && pounce() == POUNCE_NONE && super.canContinueToUse();
            }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // A dormant statue only targets players within its wake range, while an awake gargoyle
        // accepts any player.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                (t, l) -> !isStatue() || distanceToSqr(t) < wakeRange() * wakeRange()));
    }

    private double wakeRange() {
        return switch (variant()) { case MARBLE -> 10; case OBSIDIAN -> 4.5; default -> 16; };
    }

    /** Stone gargoyles hold their pose, as do gargoyles in the pre-leap crouch
     *  and the landing recovery. */
    @Override
    protected boolean isImmobile() {
        // POUNCE_AIR is not listed, so the leap velocity keeps carrying the body.
        if (super.isImmobile() || stone() || pounce() == POUNCE_TELL || pounce() == POUNCE_RECOVER) return true;
        return false;
    }
    //endregion

    @Override
    public void tick() {
        super.tick();
        // The client eases statue 20% of the remaining gap each tick: after waking from 1 it goes
        // 0.8, 0.64, 0.512 and so on. animAge stops while the gargoyle is frozen, which halts the
        // animation.
        if (level().isClientSide()) {
            animAgeO = animAge;
            statueO = statue;
            statue += ((isStatue() ? 1f : 0f) - statue) * 0.2f;
            if (!isFrozen()) { animAge++; limbPos = walkAnimation.position(); limbSpeed = walkAnimation.speed(); }
            return;
        }
        // The client branch returns above, so the state machine and rotation pinning below run
        // only on the server.
        if (level() instanceof ServerLevel sl && isAlive() && !isNoAi()) serverStateTick(sl);

        // Frozen gargoyles point one way: capture yaw on entering stillness,
        // reapply it every tick for as long as the stillness lasts.
        if (!stone()) {
            captured = false;
        } else if (!captured) {
            captureRotation();
        } else {
            setYRot(frozenYaw);
            yHeadRot = frozenHeadYaw;
            yBodyRot = frozenBodyYaw;
        }
    }

    /**
     * The step order matters: wake checks and target tracking decide isStatue before the granite
     * freeze reads it, and stone handling runs before tickPounce.
     */
    private void serverStateTick(ServerLevel sl) {
        if (pounceCooldown > 0) pounceCooldown--;
        // Wake when a player approaches.
        if (isStatue() && tickCount % 10 == 0) {
            // Only players in combat range of the variant's wake distance wake it: 16 blocks for
            // granite, 10 for marble and 4.5 for obsidian.
            Player p = sl.getNearestPlayer(TargetingConditions.forCombat().range(wakeRange()), this);
            if (p != null) wake(p);
        }
        LivingEntity t = getTarget();
        boolean wasStone = stone();
        // Without a target, lostTicks reaches 101 after about five seconds, which passes the check
        // and restores the statue. The !isStatue guard stops counting once the gargoyle is
        // dormant.
        if (t != null && t.isAlive()) { lostTicks = 0; if (isStatue()) setStatue(false); }
        else if (!isStatue() && ++lostTicks > 100 /* ~5s */) setStatue(true);

        // Granite observation freeze.
        if (variant() == GRANITE) {
            // A dormant statue is never marked frozen, so the freeze sounds only play for an awake
            // granite.
            boolean watched = !isStatue() && isWatched(sl);
            if (watched != isFrozen()) {
                entityData.set(DATA_FROZEN, watched);
                if (watched) VariantMobs.layered(this, VariantMobs.GARGOYLE_FREEZE.get(), 1f, 1f, VariantMobs.GARGOYLE_GRIND.get(), .5f, 1.4f);
                else VariantMobs.layered(this, VariantMobs.GARGOYLE_UNFREEZE.get(), 1f, 1f, VariantMobs.GARGOYLE_GRIND.get(), .5f, .8f);
            }
        }
        // Vertical speed is kept so a stone gargoyle still falls, while horizontal drift and
        // pathing stop.
        if (stone()) {
            if (!wasStone) captureRotation();
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
        }
        tickPounce(sl, t);
    }

    /** Record current orientation as the one to hold while petrified. */
    private void captureRotation() {
        captured = true;
        frozenYaw = getYRot();
        frozenHeadYaw = yHeadRot;
        frozenBodyYaw = yBodyRot;
    }

    /**
     * Rotation is captured before the flag flips, so the pose is pinned from the first dormant
     * tick.
     */
    public void setStatue(boolean s) {
        if (s) captureRotation();
        entityData.set(DATA_STATUE, s);
        if (!s) {
            VariantMobs.layered(this, VariantMobs.GARGOYLE_UNFREEZE.get(), 1f, .8f, VariantMobs.GARGOYLE_GRIND.get(), .8f, .7f);
            if (level() instanceof ServerLevel sl)
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                        getX(), getY() + .8, getZ(), 14, .3, .5, .3, .05);
        } else VariantMobs.play(this, VariantMobs.GARGOYLE_FREEZE.get(), .8f, .7f);
    }

    public boolean isWatched(ServerLevel sl) {
        for (Player p : sl.players()) {
            // Spectators, dead players and anyone beyond 32 blocks (compared squared, 1024) are
            // skipped.
            if (p.isSpectator() || !p.isAlive() || p.distanceToSqr(this) > 32 * 32) continue;
            // Checks the eyes, the mid-body and the point between eyes and feet.
            if (isLookingAtMe(p, 0.5, false, true,
                    getEyeY(), getY() + 0.5 * getScale(), (getEyeY() + getY()) / 2.0)) return true;
        }
        return false;
    }

    /**
     * The target is set before waking, so the following server tick sees a live target and resets
     * lostTicks.
     */
    public void wake(LivingEntity t) {
        setTarget(t);
        setStatue(false);
    }

    //region Pounce (marble) — triggered & steered by the Goal below.
    public void startPounce() {
        setPounce(POUNCE_TELL);
        pounceCooldown = 80;
        VariantMobs.layered(this, VariantMobs.GARGOYLE_GRIND.get(), 1f, .6f, VariantMobs.GARGOYLE_UNFREEZE.get(), .6f, 1.2f);
    }

    /**
     * Called each server tick; pounceTicks advances before the phase checks, so the first TELL
     * tick counts as 1.
     */
    private void tickPounce(ServerLevel sl, LivingEntity t) {
        int p = pounce();
        if (p == POUNCE_NONE) return;
        pounceTicks++;
        if (p == POUNCE_TELL) {
            getNavigation().stop();
            if (t != null) getLookControl().setLookAt(t, 60, 60);
            if (pounceTicks % 4 == 0)
                sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.CALCITE.defaultBlockState()),
                        getX(), getY() + .1, getZ(), 6, .4, .05, .4, .05);
            if (pounceTicks >= TELL_TICKS) {
                // If the target is gone by the end of the crouch, the pounce is dropped with no
                // leap.
                if (t == null) { setPounce(POUNCE_NONE); return; }
                Vec3 d = t.position().subtract(position());
                double horiz = Math.sqrt(d.x * d.x + d.z * d.z);
                // Leap speed scales with horizontal distance.
                double speed = Math.min(1.4, horiz / 11 + 0.2);
                Vec3 v = new Vec3(d.x, 0, d.z).normalize().scale(speed);
                // Upward speed is 0.62 plus 0.08 per block the target stands above. A target below
                // adds nothing.
                setDeltaMovement(v.x, 0.62 + Math.max(0, d.y) * 0.08, v.z);
                // Negating atan2(x, z) gives the yaw that faces along the leap direction, and body
                // and head are snapped to it.
                float yaw = -(float) Mth.atan2(d.x, d.z) * Mth.RAD_TO_DEG;
                setYRot(yaw);
                yBodyRot = yaw;
                yHeadRot = yaw;
                // Forces the new velocity to be sent to clients so the leap shows at once.
                needsSync = true;
                setPounce(POUNCE_AIR);
                VariantMobs.layered(this, VariantMobs.GARGOYLE_POUNCE.get(), 1f, 1f, VariantMobs.GARGOYLE_GRIND.get(), .6f, 1.5f);
            }
        } else if (p == POUNCE_AIR) {
            // Contact is tested every airborne tick with the box grown by 0.4.
            if (t != null && getBoundingBox().inflate(0.4).intersects(t.getBoundingBox())) doHurtTarget(sl, t);
            // The first 3 ticks are ignored, because the gargoyle may still count as grounded at
            // takeoff. The 40-tick limit ends a leap that never lands.
            if ((pounceTicks > 3 && onGround()) || pounceTicks > 40) land(sl, t);
        } else if (p == POUNCE_RECOVER) {
            if (pounceTicks % 6 == 0)
                sl.sendParticles(ParticleTypes.CRIT, getX(), getEyeY() + .3, getZ(), 3, .3, .1, .3, 0);
            if (pounceTicks >= RECOVER_TICKS) setPounce(POUNCE_NONE);
        }
    }

    private void land(ServerLevel sl, LivingEntity t) {
        setPounce(POUNCE_RECOVER);
        // Dust uses the block underfoot, falling back to stone when that block is air.
        BlockState under = sl.getBlockState(blockPosition().below());
        sl.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK,
                        under.isAir() ? Blocks.STONE.defaultBlockState() : under),
                getX(), getY() + .1, getZ(), 30, .8, .1, .8, .15);
        VariantMobs.layered(this, VariantMobs.GARGOYLE_LAND.get(), 1.2f, 1.0f, VariantMobs.GARGOYLE_HURT.get(), .6f, .6f);
        // If the target is in the landing footprint, hit it.
        if (t != null && distanceToSqr(t) < 4.0) doHurtTarget(sl, t);
    }
    //endregion

    @Override
    public boolean hurtServer(ServerLevel sl, DamageSource src, float amt) {
        // Obsidian: projectiles are deflected and deal no damage.
        if (variant() == OBSIDIAN && src.is(DamageTypeTags.IS_PROJECTILE)) {
            VariantMobs.layered(this, VariantMobs.GARGOYLE_DEFLECT.get(), 1f, 1f, VariantMobs.GARGOYLE_HURT.get(), .4f, 1.6f);
            sl.sendParticles(ParticleTypes.CRIT, getX(), getY() + 1, getZ(), 8, .3, .4, .3, .3);
            if (src.getEntity() instanceof LivingEntity a && isStatue()) wake(a);
            return false;
        }
        // The multipliers stack: 10 damage on a statue becomes 5, during recovery it becomes 15,
        // and frozen while recovering gives 7.5.
        if (isFrozen() || isStatue()) amt *= 0.5f;          // stone takes half damage
        if (pounce() == POUNCE_RECOVER) amt *= 1.5f;        // exposed after landing
        boolean hit = super.hurtServer(sl, src, amt);
        // Only a hit that lands wakes a statue, and only when the source is a living entity.
        if (hit && isStatue() && src.getEntity() instanceof LivingEntity a) wake(a);
        return hit;
    }

    @Override
    public void knockback(double s, double xd, double zd, DamageSource src, float amt, boolean exp) {
        // While stone, knockback is ignored entirely.
        if (!stone()) super.knockback(s, xd, zd, src, amt, exp);
    }
    @Override public boolean isPushable() { return !stone() && super.isPushable(); }

    /** On a successful hit, sends a struck player their own motion so the knockback
     *  shows on their client right away. */
    @Override
    public boolean doHurtTarget(ServerLevel sl, Entity target) {
        boolean hit = super.doHurtTarget(sl, target);
        if (hit) {
            VariantMobs.play(this, VariantMobs.GARGOYLE_LAND.get(), .6f, 1.4f);
            if (target instanceof ServerPlayer sp)
                sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
        }
        return hit;
    }

    /**
     * A stone gargoyle makes no ambient sound.
     */
    @Override protected SoundEvent getAmbientSound() {
        return stone() ? null : VariantMobs.GARGOYLE_GRIND.get();
    }
    @Override protected SoundEvent getHurtSound(DamageSource s) { return VariantMobs.GARGOYLE_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return VariantMobs.GARGOYLE_DEATH.get(); }
    /**
     * Obsidian steps use a lower pitch.
     */
    @Override protected void playStepSound(BlockPos p, BlockState s) {
        playSound(SoundEvents.DEEPSLATE_STEP, 0.6f, variant() == OBSIDIAN ? 0.6f : 0.9f);
    }
    @Override public float getVoicePitch() {
        return super.getVoicePitch() * (variant() == OBSIDIAN ? 0.7f : variant() == MARBLE ? 1.15f : 1f);
    }

    /**
     * Distance despawning is disabled, so placed statues persist.
     */
    @Override public boolean removeWhenFarAway(double d) { return false; }

    // ---- goal: leap onto a visible, in-range target -------------------------

    private final class PounceGoal extends Goal {
        PounceGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }
        @Override public boolean canUse() {
            // Returns true for a pounce already in progress, so the goal keeps its flags until the
            // phase returns to NONE.
            if (pounce() != POUNCE_NONE) return true;
            LivingEntity t = getTarget();
            if (variant() != MARBLE || stone() || t == null) return false;
            if (pounceCooldown > 0 || !onGround()) return false;
            double d2 = distanceToSqr(t);
            // The target must be between 3 and about 10.5 blocks away and visible, and each check
            // has a 1 in 5 chance.
            return d2 > 9 && d2 < 110 && hasLineOfSight(t) && random.nextInt(5) == 0;
        }
        @Override public boolean canContinueToUse() { return pounce() != POUNCE_NONE; }
        /**
         * The guard avoids restarting a pounce that is already underway.
         */
        @Override public void start() { if (pounce() == POUNCE_NONE) startPounce(); }
        @Override public boolean requiresUpdateEveryTick() { return true; }
    }

    /** Lerp between live and statue pose for the renderer. */
    public float statueAmount(float pt) { return Mth.lerp(pt, statueO, statue); }
}
