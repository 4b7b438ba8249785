/*
 * Defines a wall-climbing monster with three variants, picked per library zone, each with its own
 * stats and behaviour. The server AI runs a small state machine (idle, aiming, writing) kept in
 * synced data. VolleyGoal starts aiming for Needle and RuneGoal starts writing for Scribe.
 * customServerAiStep then counts actionTicks until the action ends, fires arrows or places a
 * slowing cloud, and sets a cooldown. Clients read the same synced action to ease a rear-raise
 * value that renderers fetch via rearAmount, while the climbing flag is taken from horizontal
 * collision on the server and synced so both sides agree on onClimbable.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

/**
 * Quill Stalker — climbs the Library's walls and comes in three variants:
 *
 * <p>Needle: ranged. The stalker holds still with its rear raised, then
 * looses a volley of three quill 'arrows'.
 *
 * <p>Inkfang: melee. Fast, leaps at its target, and its bite poisons and
 * briefly blinds.
 *
 * <p>Scribe: etches a slowing rune on the ground where the player is
 * heading.
 */
public class QuillStalker extends VariantMonster {

    /**
     * Variant indices returned by variant() and used to index NAMES. The three weights passed to
     * each weighted call in chooseVariant are listed in this same needle, inkfang, scribe order.
     */
    public static final int NEEDLE = 0;
    public static final int INKFANG = 1;
    public static final int SCRIBE = 2;
    /**
     * Returned by variantNames; its order must match the index constants above.
     */
    private static final String[] NAMES = {"needle", "inkfang", "scribe"};

    //state machine -----------------------------------------------------

    public static final int ACTION_NONE = 0;
    /**
     * Values stored in DATA_ACTION. ACTION_NONE is the idle state that both special goals and the
     * melee goal check before acting.
     */
    public static final int ACTION_AIM = 1;
    public static final int ACTION_WRITE = 2;
    /**
     * Durations in server AI steps, compared against actionTicks: a volley fires 14 steps after
     * aiming starts, a rune lands 20 steps after writing starts.
     */
    public static final int AIM_TICKS = 14;
    public static final int WRITE_TICKS = 20;

    //synced ------------------------------------------------------------
    private static final EntityDataAccessor<Byte> DATA_CLIMBING =
            SynchedEntityData.defineId(QuillStalker.class, EntityDataSerializers.BYTE);
    /**
     * Synced so the client can drive the rear animation from the current action without running
     * the AI.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(QuillStalker.class, EntityDataSerializers.INT);

    /**
     * Steps since the last setAction; zeroed there and incremented in customServerAiStep.
     */
    private int actionTicks;
    /**
     * Steps until a Needle may aim again. Starting at 30 delays the first volley after spawning,
     * and it is later reset to 50..69 after a volley or 40 after an interrupting hit.
     */
    private int shootCooldown = 30;
    private int runeCooldown = 40; //scribes don't write a rune immediately
    /**
     * Point chosen by startRune; read on every write step for the ink line and at the end for
     * placeRune.
     */
    private Vec3 runeAt = Vec3.ZERO;

    //client-side smoothed rear raise
    public float rearO;
    public float rear;

    public QuillStalker(EntityType<? extends QuillStalker> type, Level level) {
        super(type, level);
        this.xpReward = 6;
    }

    /**
     * Shared defaults; applyVariantStats replaces health, damage and speed per variant, while
     * scale 1.3 and follow range 24 stay for all three.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16.0)
                .add(Attributes.SCALE, 1.3)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ATTACK_DAMAGE, 2.0)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public String[] variantNames() {
        return NAMES;
    }

    //zone weights: restricted zones favour scribes, the scriptorium has
    //few of them, and elsewhere there are none.
    @Override
    protected int chooseVariant(VariantMobs.Zone zone, RandomSource random) {
        // Checked first, so a restricted scriptorium uses these weights. Each branch sums to 100,
        // e.g. a restricted zone yields a Scribe 40 times in 100.
        if (zone.restricted()) {
            return VariantMobs.weighted(random, 25, 35, 40);
        }
        if (zone.is(LibraryLayout.Kind.SCRIPTORIUM)) {
            return VariantMobs.weighted(random, 45, 45, 10);
        }
        // The zero weight means no Scribes spawn outside restricted zones and the scriptorium.
        return VariantMobs.weighted(random, 60, 40, 0);
    }

    @Override
    protected void applyVariantStats(int variant) {
        // Needle 14 health, Inkfang 18, Scribe 22; Needle keeps the lower 2.0 damage; only Inkfang
        // gets the faster 0.33 speed.
        base(Attributes.MAX_HEALTH, variant == INKFANG ? 18 : variant == SCRIBE ? 22 : 14);
        base(Attributes.ATTACK_DAMAGE, variant == INKFANG ? 3.0 : variant == SCRIBE ? 3.0 : 2.0);
        base(Attributes.MOVEMENT_SPEED, variant == INKFANG ? 0.33 : 0.29);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIMBING, (byte) 0);
        builder.define(DATA_ACTION, ACTION_NONE);
    }

    public int action() {
        return entityData.get(DATA_ACTION);
    }

    /**
     * Zeroing actionTicks on every transition makes each action's length count from the step it
     * began.
     */
    private void setAction(int action) {
        entityData.set(DATA_ACTION, action);
        actionTicks = 0;
    }

    public boolean isClimbing() {
        return entityData.get(DATA_CLIMBING) != 0;
    }

    //an action in progress is not resumed after loading
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // actionTicks is not read back here, so a restored aim or write could fire at the wrong
        // time; clearing the action avoids that.
        setAction(ACTION_NONE);
    }

    //navigation for walls ----------------------------------------------

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Lets paths run up vertical faces; actual climbing depends on onClimbable below.
        return new WallClimberNavigation(this, level);
    }

    @Override
    public boolean onClimbable() {
        // Uses the synced flag so client movement treats walls as ladders exactly when the server
        // does.
        return isClimbing();
    }

    //cobwebs don't slow stalkers
    @Override
    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        if (!state.is(Blocks.COBWEB)) {
            super.makeStuckInBlock(state, speedMultiplier);
        }
    }

    //goals -------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // VolleyGoal and RuneGoal take MOVE and LOOK at priority 2, ahead of melee at 4, so while
        // either runs the melee goal cannot steer the mob.
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new VolleyGoal());
        goalSelector.addGoal(2, new RuneGoal());
        // Leaping is limited to Inkfang; the other variants never use this goal.
        goalSelector.addGoal(3, new LeapAtTargetGoal(this, 0.4f) {
            @Override
            public boolean canUse() {
                return variant() == INKFANG && super.canUse();
            }
        });
        // Melee pauses during any action. A Needle only melees inside closeTarget range, the same
        // threshold VolleyGoal.canUse rejects, so the two goals hand off at one distance.
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, true) {
            @Override
            public boolean canUse() {
                return action() == ACTION_NONE
                        && (variant() != NEEDLE || closeTarget())
                        && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return action() == ACTION_NONE
                        && (variant() != NEEDLE || closeTarget())
                        && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(6, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    private boolean closeTarget() {
        LivingEntity t = getTarget();
        // Squared distance: 6.0 is about 2.45 blocks.
        return t != null && distanceToSqr(t) < 6.0;
    }

    //tick --------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Written every server tick, so the flag is true only while the mob is pressed sideways
        // into a block.
        if (!level().isClientSide()) {
            //horizontal collision counts as a wall to climb
            entityData.set(DATA_CLIMBING, (byte) (horizontalCollision ? 1 : 0));
        } else {
            rearO = rear;
            // rear moves 30% of the remaining gap each client tick, e.g. aiming from 0 gives 0.3,
            // 0.51, 0.657 and so on toward 1; writing pulls it toward -0.5.
            float goal = action() == ACTION_AIM ? 1.0f : action() == ACTION_WRITE ? -0.5f : 0.0f;
            rear += (goal - rear) * 0.3f;
            // About one tick in 14 on average.
            if (variant() == INKFANG && random.nextInt(14) == 0) {
                level().addParticle(ParticleTypes.SQUID_INK,
                        getX(), getY() + 0.4, getZ(), 0.0, -0.02, 0.0);
            }
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Counts on every step, but its value only matters while an action is active, since
        // setAction zeroes it.
        actionTicks++;
        // Both cooldowns tick down even when there is no target, so a mob can act at once on
        // acquiring one.
        if (shootCooldown > 0) {
            shootCooldown--;
        }
        if (runeCooldown > 0) {
            runeCooldown--;
        }
        LivingEntity target = getTarget();

        if (action() == ACTION_AIM) {
            //hold still while aiming
            getNavigation().stop();
            if (target != null) {
                getLookControl().setLookAt(target, 60.0f, 60.0f);
            }
            // When the target has died or been lost, no arrows fire, yet the aim still ends and
            // the full cooldown applies.
            if (actionTicks >= AIM_TICKS) {
                if (target != null && target.isAlive()) {
                    volley(level, target);
                }
                setAction(ACTION_NONE);
                shootCooldown = 50 + random.nextInt(20);
            }
        } else if (action() == ACTION_WRITE) {
            // Writing also pins the mob in place.
            getNavigation().stop();
            if (target != null) {
                getLookControl().setLookAt(target, 60.0f, 60.0f);
            }
            //ink line drawing itself towards the rune spot
            Vec3 from = position().add(0, 0.3, 0);
            // The fraction runs from 0.05 on the first step (setAction zeroed it, then it was
            // incremented) to 1.0 on step 20. The start follows the mob while the end stays at
            // runeAt.
            Vec3 p = from.lerp(runeAt.add(0, 0.1, 0), actionTicks / (double) WRITE_TICKS);
            level.sendParticles(ParticleTypes.ENCHANT, p.x, p.y, p.z, 3, 0.05, 0.05, 0.05, 0.0);
            // Steps 5, 10, 15 and 20.
            if (actionTicks % 5 == 0) {
                VariantMobs.play(this, VariantMobs.STALKER_SCRIBBLE.get(), 0.7f, 1.0f + random.nextFloat() * 0.3f);
            }
            if (actionTicks >= WRITE_TICKS) {
                // The rune goes to the point fixed when writing began, not where the target is
                // now.
                placeRune(level, runeAt);
                setAction(ACTION_NONE);
                // 120..159 steps before RuneGoal can start again.
                runeCooldown = 120 + random.nextInt(40);
            }
        }
    }

    /**
     * Called from VolleyGoal.tick once range, sight and cooldown allow.
     */
    public void startAim() {
        setAction(ACTION_AIM);
        VariantMobs.layered(this, VariantMobs.STALKER_AMBIENT.get(), 1.0f, 1.6f,
                VariantMobs.STALKER_SCRIBBLE.get(), 0.6f, 0.7f);
    }

    /** Number of quill 'arrows' this stalker has loosed. */
    public int quillsLoosed() {
        return quillsLoosed;
    }

    /**
     * Counts only quills the level actually accepted in volley.
     */
    private int quillsLoosed;

    private void volley(ServerLevel level, LivingEntity target) {
        // Launch point 0.7 above the feet, not the true eye height.
        Vec3 eye = new Vec3(getX(), getY() + 0.7, getZ());
        for (int i = -1; i <= 1; i++) {
            Arrow quill = new Arrow(level, this, new ItemStack(Items.ARROW), null);
            // Spent quills cannot be collected as items.
            quill.pickup = AbstractArrow.Pickup.DISALLOWED;
            quill.setPos(eye.x, eye.y, eye.z);
            quill.setBaseDamage(1.5);
            //spread the three quills sideways across the target
            double dx = target.getX() - eye.x;
            double dz = target.getZ() - eye.z;
            double dy = target.getY(0.4) - eye.y;
            double dist = Math.sqrt(dx * dx + dz * dz);
            // Horizontal vector at right angles to the line of fire, scaled by i so the quills
            // spread -1, 0 and +1 steps. For a target 10 blocks away the outer quills aim 1.2
            // blocks to either side.
            Vec3 side = new Vec3(-dz, 0, dx).normalize().scale(i * 0.12 * dist);
            // The upward term dist*0.18 raises the aim with range to offset drop, e.g. 1.8 extra
            // at 10 blocks.
            quill.shoot(dx + side.x, dy + dist * 0.18, dz + side.z, 1.5f, 4.0f);
            if (level.addFreshEntity(quill)) {
                quillsLoosed++;
            }
        }
        VariantMobs.layered(this, VariantMobs.STALKER_SHOOT.get(), 1.0f, 1.0f,
                VariantMobs.STALKER_SCRIBBLE.get(), 0.5f, 1.4f);
    }

    /**
     * Called from RuneGoal.start with the predicted spot; the write steps in customServerAiStep
     * read runeAt.
     */
    public void startRune(Vec3 at) {
        runeAt = at;
        setAction(ACTION_WRITE);
    }

    private void placeRune(ServerLevel level, Vec3 at) {
        // Radius 1.4 for 160 ticks, idle for the first 20. Zero per-tick and on-use changes keep
        // size and life fixed however many entities it touches. The effect is Slowness amplifier 4
        // for 30 ticks.
        AreaEffectCloud rune = new AreaEffectCloud(level, at.x, at.y, at.z);
        rune.setRadius(1.4f);
        rune.setDuration(160);
        rune.setWaitTime(20);
        rune.setRadiusPerTick(0.0f);
        rune.setRadiusOnUse(0.0f);
        rune.setDurationOnUse(0);
        rune.setCustomParticle(ParticleTypes.ENCHANT);
        rune.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 30, 4));
        rune.setOwner(this);
        level.addFreshEntity(rune);
        level.sendParticles(ParticleTypes.GLOW, at.x, at.y + 0.1, at.z,
                16, 0.7, 0.02, 0.7, 0.0);
        VariantMobs.play(this, VariantMobs.STALKER_SCRIBBLE.get(), 1.0f, 0.6f);
    }

    //combat ------------------------------------------------------------

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // Sound and Inkfang effects only follow a hit that landed.
        if (hit) {
            VariantMobs.play(this, VariantMobs.STALKER_BITE.get(), 0.8f, 1.0f);
            if (variant() == INKFANG && target instanceof LivingEntity living) {
                // Poison for 100 ticks and blindness for 30, both credited to this mob.
                living.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), this);
                living.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 30, 0), this);
                level.sendParticles(ParticleTypes.SQUID_INK,
                        target.getX(), target.getEyeY(), target.getZ(),
                        12, 0.25, 0.25, 0.25, 0.05);
            }
        }
        return hit;
    }

    /** Hits of 3 or more damage interrupt aiming. */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Only a hit that landed, dealt 3 or more, and arrived while aiming cancels the action.
        // The 40-step cooldown is shorter than the normal 50..69, and writing is never
        // interrupted.
        if (hurt && action() == ACTION_AIM && damage >= 3.0f) {
            setAction(ACTION_NONE);
            shootCooldown = 40;
        }
        return hurt;
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Poison never applies to stalkers, whatever other effects the superclass allows.
        return !effect.is(MobEffects.POISON) && super.canBeAffected(effect);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return VariantMobs.STALKER_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return VariantMobs.STALKER_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return VariantMobs.STALKER_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Quiet, high-pitched spider step.
        playSound(SoundEvents.SPIDER_STEP, 0.15f, 1.4f);
    }

    //goals -------------------------------------------------------------

    /**
     * Needle keeps 6–12 blocks from its target: it closes in when farther
     * or without line of sight, backs away when nearer than 6, and starts
     * aiming within 14 blocks once it has line of sight.
     */
    private final class VolleyGoal extends Goal {
        /**
         * Countdown to the next path decision. It starts at 0 so the first tick paths at once,
         * then refreshes every 10 ticks.
         */
        private int repath;

        VolleyGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Only a Needle with a live target beyond closeTarget range; nearer than that, melee
            // takes over.
            return variant() == NEEDLE && getTarget() != null
                    && getTarget().isAlive() && !closeTarget();
        }

        @Override
        public boolean canContinueToUse() {
            //never abandon an aim in progress
            return action() == ACTION_AIM || canUse();
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            // While an action runs, customServerAiStep controls the mob and this goal stays idle.
            if (t == null || action() != ACTION_NONE) {
                return;
            }
            getLookControl().setLookAt(t, 30.0f, 30.0f);
            double d = distanceToSqr(t);
            if (--repath <= 0) {
                repath = 10;
                // 144 is 12 blocks squared and 36 is 6 blocks squared, giving the 6..12 block hold
                // band.
                if (d > 144.0 || !hasLineOfSight(t)) {
                    //closing in, or getting clear of whatever's between
                    getNavigation().moveTo(t, 1.0);
                } else if (d < 36.0) {
                    //too close to shoot: backpedal
                    Vec3 away = DefaultRandomPos.getPosAway(QuillStalker.this, 6, 3, t.position());
                    // getPosAway can find no spot, in which case the mob keeps its current path.
                    if (away != null) {
                        getNavigation().moveTo(away.x, away.y, away.z, 1.2);
                    }
                } else {
                    getNavigation().stop();
                }
            }
            // Checked every tick, not just on repath. With 196 (14 blocks) it can begin aiming
            // while still closing in or backing away.
            if (shootCooldown <= 0 && d < 196.0 && hasLineOfSight(t)) {
                startAim();
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Needed so the repath countdown and aim check run once per tick.
            return true;
        }
    }

    private final class RuneGoal extends Goal {
        RuneGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // Stays usable while writing so the goal holds control. Otherwise it needs a Scribe
            // with cooldown done and a grounded target in sight within 12 blocks.
            if (action() == ACTION_WRITE) {
                return true;
            }
            LivingEntity t = getTarget();
            return variant() == SCRIBE && t != null && runeCooldown <= 0 && t.onGround()
                    && distanceToSqr(t) < 144.0 && hasLineOfSight(t);
        }

        @Override
        public boolean canContinueToUse() {
            // Lasts exactly as long as the write action.
            return action() == ACTION_WRITE;
        }

        @Override
        public void start() {
            LivingEntity t = getTarget();
            // Only begins a new rune from idle; if writing is already under way, the stored runeAt
            // is kept.
            if (action() == ACTION_NONE && t != null) {
                //rune where they're going: 4 ticks of lead
                Vec3 lead = t.getDeltaMovement().multiply(4.0, 0.0, 4.0);
                startRune(t.position().add(lead));
            }
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /** Client renderer hook: 0..1 rear raise for aim, negative for write. */
    public float rearAmount(float partial) {
        // partial is the fraction of the current tick, blending last tick's rear with this tick's.
        return Mth.lerp(partial, rearO, rear);
    }
}
