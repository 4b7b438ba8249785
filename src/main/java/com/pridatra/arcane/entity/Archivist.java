/*
 * Runs a boss mob that guards a fixed home spot, picks weighted special moves on the server and
 * plays each one as tells, an active window and a recovery. customServerAiStep drives everything.
 * It refreshes the boss bar and wards, drops invalid targets and starts a TRANSITION when health
 * crosses a phase threshold. It then either advances the running move through tickMove, which
 * calls telegraph and then act, or picks a new move with chooseMove and startMove. The move, the
 * phase and a flag byte are written to synced data, and the client reads them in
 * onSyncedDataUpdated to switch animation states. Saves keep only the phase and home, so a
 * reloaded boss resumes with no move running.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.registry.ModTriggers;
import com.pridatra.arcane.worldgen.LibraryLayout;
import com.pridatra.arcane.worldgen.Mat;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiConsumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Archivist: a boss with a boss bar and three phases. Each move is a telegraphed state machine
 * (windup tells, an active window, then recovery) layered over vanilla melee; the current move, phase and
 * flags are synced so the client can pick animations.
 */
public class Archivist extends Monster implements LibraryDweller {

    /**
     * Holds the running move's ordinal as a byte. endMove and loading write 0 at the same time as
     * they set the server field to NONE, and move() decodes this value on both sides.
     */
    private static final EntityDataAccessor<Byte> DATA_MOVE = SynchedEntityData.defineId(Archivist.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_PHASE = SynchedEntityData.defineId(Archivist.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Byte> DATA_FLAGS = SynchedEntityData.defineId(Archivist.class, EntityDataSerializers.BYTE);
    /**
     * Bit masks packed into DATA_FLAGS (1, 2 and 4). setFlag turns one bit on or off without
     * touching the others.
     */
    private static final int FLAG_FIGHTING = 1;
    private static final int FLAG_WARDED = 1 << 1;
    private static final int FLAG_HOVER = 1 << 2;
    /**
     * Height above home's Y that hover() steers toward, before the small sine bob is added.
     */
    public static final double HOVER_HEIGHT = 1.4;
    /**
     * validTarget drops any target farther than this from home. The check compares squared
     * distances, so the limit is 484.
     */
    private static final double LEASH = 22.0;

    // Tell palette.
    private static final ParticleOptions AIM_GOLD = ParticleTypes.END_ROD;
    private static final ParticleOptions AIM_RED = ParticleTypes.FLAME;
    private static final DustParticleOptions SPOKE = new DustParticleOptions(0xB07CFF, 1.0f);
    private static final DustParticleOptions ERASE_LINE = new DustParticleOptions(0xFF3050, 1.6f);
    private static final DustParticleOptions ERASE_EDGE = new DustParticleOptions(0xE02040, 1.2f);
    private static final DustParticleOptions TETHER = new DustParticleOptions(0xC08CFF, 1.0f);
    private static final ParticleOptions TETHER_WEAK = ParticleTypes.ELECTRIC_SPARK;
    private static final ParticleOptions SLAM_RING = ParticleTypes.FLAME;
    private static final ParticleOptions SLAM_FILL = ParticleTypes.SMALL_FLAME;
    private static final ParticleOptions SLAM_HOT = ParticleTypes.END_ROD;
    private static final ParticleOptions RUNE = ParticleTypes.SOUL_FIRE_FLAME;

    /**
     * The bar's name set here is replaced every 10 ticks by updateBossBar and at once by
     * setCustomName. Players join and leave the bar only through updateBossBar, die and remove.
     */
    private final ServerBossEvent bossEvent = new ServerBossEvent(
        getUUID(), getDisplayName(), BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.NOTCHED_6
    );
    /**
     * Client-side states. The idle state is restarted on every client tick, and the other seven
     * are stopped and started together whenever DATA_MOVE changes.
     */
    public final AnimationState idleAnimation = new AnimationState();
    public final AnimationState stormAnimation = new AnimationState();
    public final AnimationState erasureAnimation = new AnimationState();
    public final AnimationState recallAnimation = new AnimationState();
    public final AnimationState slamAnimation = new AnimationState();
    public final AnimationState indexAnimation = new AnimationState();
    public final AnimationState transitionAnimation = new AnimationState();
    public final AnimationState staggerAnimation = new AnimationState();

    // ---- important state ----
    /** The aisle it guards. Set on first tick; saved. */
    private @Nullable BlockPos home;
    /**
     * Server-side value. DATA_PHASE mirrors it for the client, and it only rises, one step per
     * finished transition.
     */
    private int phaseReached = 1;                 // 1..3; drives the bar color and the move set
    private ArchivistPattern.Move move = ArchivistPattern.Move.NONE;
    /**
     * Counts ticks since startMove, which resets it to 0. Ticks below moveWindup are tells, the
     * next active() ticks are the active window, and the move ends once the count reaches moveEnd.
     * Example: windup 20, active 10 and recover 15 give tells on ticks 1 to 19, act with t 0 to 9
     * on ticks 20 to 29, and endMove on tick 45.
     */
    private int moveTick;
    private int moveWindup;                       // tick at which the active window starts
    private int moveEnd;

    // Per-move working state (server).
    private @Nullable LivingEntity moveTarget;
    /**
     * STORM's aim. stormTell keeps refreshing it from the target until the lock tick, and the fan
     * is then fired along it.
     */
    private Vec3 aimPoint = Vec3.ZERO;
    /**
     * Start of ERASURE's lines. It is captured once at startMove at floor height, so the lines do
     * not follow the boss.
     */
    private Vec3 lineOrigin = Vec3.ZERO;
    /**
     * One yaw per erasure line, taken from ArchivistPattern.erasureYaws for the phase.
     */
    private float[] lineYaws = {};
    /**
     * Pull target spot, computed once on RECALL's first active tick.
     */
    private Vec3 pullDest = Vec3.ZERO;
    /**
     * Ward spawn spots, chosen at INDEX start so the tells can mark them before indexAct spawns
     * there.
     */
    private final List<BlockPos> sockets = new ArrayList<>();
    /**
     * UUIDs already hit by the current move. startMove clears it, so a chained move can hit the
     * same victims again.
     */
    private final Set<UUID> hitThisMove = new HashSet<>();
    /**
     * UUIDs of summoned wards. tickWards prunes the entries whose entity is missing or dead.
     */
    private final List<UUID> wards = new ArrayList<>();
    /**
     * Per-move cooldowns. They count down by one only on autonomous fighting ticks with no move
     * running, so they do not tick while a move plays.
     */
    private final Map<ArchivistPattern.Move, Integer> cooldowns = new EnumMap<>(ArchivistPattern.Move.class);
    /**
     * Starts at 40, so the first move waits at least 40 fighting ticks. After that, each endMove
     * sets it from ArchivistPattern.globalCooldown.
     */
    private int globalCooldown = 40;
    /**
     * Rises by 1 on each tick the target is within 3.5 blocks and falls by 2 otherwise, never
     * below 0. Above 40 it makes SLAM available. Example: standing close for 41 ticks allows SLAM,
     * and backing off for 3 ticks brings it down to 35.
     */
    private int hugTicks;
    /**
     * Counts ticks without a fight and is reset as soon as fighting resumes. It gates both the
     * walk home and the out-of-combat healing.
     */
    private int calmTicks;
    /** When false, the Archivist picks no moves of its own and holds still. */
    private boolean autonomous = true;
    /** The generated library layout, used to spare generated blocks from erasure. */
    private @Nullable LibraryLayout layout;

    /** Observable counters for the fight. */
    public final Stats stats = new Stats();

    /**
     * Counters that this class only increments. The moves list records every move started, in
     * order, including chained, forced and transition moves.
     */
    public static final class Stats {
        public int stormBolts, erasedBlocks, erasedProjectiles, erasureHits, pulls, snaps, slamHits,
            wardsSummoned, transitions;
        public final List<ArchivistPattern.Move> moves = new ArrayList<>();

        @Override
        public String toString() {
            return "bolts=" + stormBolts + " erasedBlocks=" + erasedBlocks + " erasedProjectiles=" + erasedProjectiles
                + " erasureHits=" + erasureHits + " pulls=" + pulls + " snaps=" + snaps + " slamHits=" + slamHits
                + " wards=" + wardsSummoned + " transitions=" + transitions + " moves=" + moves;
        }
    }

    /**
     * Persistence keeps the boss from despawning. Screen darkening on the bar is turned off here
     * once.
     */
    public Archivist(EntityType<? extends Archivist> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        bossEvent.setDarkenScreen(false);
    }

    @Override
    protected int getBaseExperienceReward(ServerLevel level) {
        // Base experience dropped on death.
        return 500;
    }

    // ---------------- Attributes ----------------

    public static AttributeSupplier.Builder createAttributes() {
        // 360 health is the pool that ArchivistPattern.phaseFor divides into phases through the
        // health fraction. A knockback resistance of 1.0 cancels knockback entirely, and SCALE
        // enlarges the model and hitbox by 1.6.
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 360.0)
            .add(Attributes.ARMOR, 8.0)
            .add(Attributes.ARMOR_TOUGHNESS, 4.0)
            .add(Attributes.ATTACK_DAMAGE, 10.0)
            .add(Attributes.MOVEMENT_SPEED, 0.24)
            .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
            .add(Attributes.FOLLOW_RANGE, 32.0)
            .add(Attributes.SCALE, 1.6);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // These defaults match the server fields' starting values: move 0, phase 1 and no flags.
        builder.define(DATA_MOVE, (byte) 0);
        builder.define(DATA_PHASE, (byte) 1);
        builder.define(DATA_FLAGS, (byte) 0);
    }

    @Override
    protected void registerGoals() {
        // HoldStillGoal at priority 1 claims MOVE, LOOK and JUMP. While it runs, the melee goal at
        // priority 2 cannot hold those flags, but FloatGoal at 0 still keeps the boss afloat in
        // water.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new HoldStillGoal());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 16.0f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** While a move is running, while it hovers, and while it is not autonomous, the vanilla melee must stand down. */
    private final class HoldStillGoal extends Goal {
        HoldStillGoal() {
            // Holding these flags blocks any lower-priority goal that needs movement, looking or
            // jumping.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            return holdsStill();
        }

        @Override
        public boolean canContinueToUse() {
            return holdsStill();
        }

        @Override
        public void start() {
            // Stops the path once when the hold begins. tickMove and hover stop navigation again
            // on every tick they run.
            getNavigation().stop();
        }
    }

    public boolean holdsStill() {
        // Reads the synced move rather than the server field. It is true for the whole time a move
        // runs, for all of phase 3 (hover stays on) and whenever autonomy is off.
        return move() != ArchivistPattern.Move.NONE || isHovering() || !autonomous;
    }

    // ---------------- Synced state ----------------

    public ArchivistPattern.Move move() {
        // Decodes the synced byte, so the result is the same on the client and the server.
        return ArchivistPattern.Move.byId(entityData.get(DATA_MOVE));
    }

    public int moveTick() {
        // Updated only by the server tick. On the client it and moveWindup keep their initial
        // value of 0.
        return moveTick;
    }

    public int moveWindup() {
        return moveWindup;
    }

    public int phase() {
        return entityData.get(DATA_PHASE);
    }

    public boolean isFighting() {
        return (entityData.get(DATA_FLAGS) & FLAG_FIGHTING) != 0;
    }

    public boolean isWarded() {
        return (entityData.get(DATA_FLAGS) & FLAG_WARDED) != 0;
    }

    public boolean isHovering() {
        return (entityData.get(DATA_FLAGS) & FLAG_HOVER) != 0;
    }

    public boolean isStaggered() {
        return move() == ArchivistPattern.Move.STAGGER;
    }

    public @Nullable BlockPos home() {
        return home;
    }

    /** Turns the Archivist's own move choice on or off. */
    public void setAutonomous(boolean autonomous) {
        // When off, customServerAiStep returns before cooldowns and move choice. A move already
        // running still finishes, because tickMove is reached before this check.
        this.autonomous = autonomous;
    }

    /** Start a move immediately against {@code target}. */
    public void forceMove(ArchivistPattern.Move m, LivingEntity target) {
        // Skips weights, the global cooldown and per-move cooldowns, and replaces any running
        // move. startMove still puts this move on its cooldown.
        setTarget(target);
        startMove(m, target);
    }

    /** Summoned wards that still exist and are alive. */
    public List<Entity> liveWards() {
        // Resolves the stored UUIDs on each call. The result is empty on the client, where the
        // list is never filled.
        List<Entity> out = new ArrayList<>();
        if (level() instanceof ServerLevel server) {
            for (UUID id : wards) {
                Entity e = server.getEntity(id);
                if (e != null && e.isAlive()) {
                    out.add(e);
                }
            }
        }
        return out;
    }

    private void setFlag(int flag, boolean on) {
        byte b = entityData.get(DATA_FLAGS);
        // Sets or clears one bit. Example: flags 0b101 with WARDED cleared stay 0b101, so nothing
        // is written and no resync is sent.
        byte n = (byte) (on ? (b | flag) : (b & ~flag));
        if (n != b) {
            entityData.set(DATA_FLAGS, n);
        }
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Reacts only on the client and only to move changes. Idle is left running underneath,
        // while every move animation is stopped before the matching one restarts at the current
        // tickCount.
        if (DATA_MOVE.equals(accessor) && level().isClientSide()) {
            for (AnimationState s : List.of(stormAnimation, erasureAnimation, recallAnimation, slamAnimation,
                    indexAnimation, transitionAnimation, staggerAnimation)) {
                s.stop();
            }
            switch (move()) {
                case STORM -> stormAnimation.start(tickCount);
                case ERASURE -> erasureAnimation.start(tickCount);
                case RECALL -> recallAnimation.start(tickCount);
                case SLAM -> slamAnimation.start(tickCount);
                case INDEX -> indexAnimation.start(tickCount);
                case TRANSITION -> transitionAnimation.start(tickCount);
                case STAGGER -> staggerAnimation.start(tickCount);
                default -> {}
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // startIfStopped leaves a running idle animation alone, so this does not restart it
            // each tick.
            idleAnimation.startIfStopped(tickCount);
        }
    }

    // ---------------- Server brain ----------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Home is fixed at the first server tick's position unless a save already supplied it. The
        // restriction radius of 9 limits where pathing may go.
        if (home == null) {
            home = blockPosition();
            setHomeTo(home, 9);
        }
        // The boss bar is updated before tickWards, so its blue color follows the warded flag from
        // the previous tick.
        updateBossBar(level);
        tickWards(level);

        LivingEntity target = getTarget();
        // A target that died, left the dimension, turned creative or spectator, or strayed beyond
        // the leash is dropped here.
        if (target != null && !validTarget(target)) {
            setTarget(null);
            target = null;
        }
        // A move running without any target still counts as fighting, which keeps the bar shown at
        // 40 blocks.
        boolean fighting = target != null || move != ArchivistPattern.Move.NONE;
        setFlag(FLAG_FIGHTING, fighting);

        if (isHovering()) {
            hover();
        }

        // Each transition raises phaseReached by exactly one. A health drop past two thresholds
        // therefore starts a second transition on the tick after the first one ends.
        int want = ArchivistPattern.phaseFor(getHealth() / getMaxHealth(), phaseReached);
        // The test against TRANSITION stops it from restarting itself. Any other move, STAGGER
        // included, is cut off by the transition.
        if (want > phaseReached && move != ArchivistPattern.Move.TRANSITION) {
            startMove(ArchivistPattern.Move.TRANSITION, target);
        }

        // While a move runs, the walk home, cooldowns and move choice are all skipped.
        if (move != ArchivistPattern.Move.NONE) {
            tickMove(level);
            return;
        }
        if (!fighting) {
            // After 60 calm ticks it walks home if it stands more than 2 blocks from home (squared
            // distance 4). The hover check keeps a phase-3 boss from pathing.
            if (++calmTicks > 60 && !isHovering() && home != null
                    && distanceToSqr(Vec3.atBottomCenterOf(home)) > 4.0) {
                getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 0.8);
            }
            // After 100 calm ticks it heals 2 health every 20 ticks while below maximum.
            if (calmTicks > 100 && tickCount % 20 == 0 && getHealth() < getMaxHealth()) {
                heal(2.0f);
            }
            return;
        }
        calmTicks = 0;
        if (!autonomous) {
            return;
        }

        // Horizontal distance only, so a target above or below still counts as close.
        double dist = horizontalDistance(target);
        hugTicks = dist < 3.5 ? hugTicks + 1 : Math.max(0, hugTicks - 2);
        // During a fight it heads home once it is more than 10 blocks away (squared distance 100)
        // and not hovering.
        if (home != null && !isHovering() && distanceToSqr(Vec3.atBottomCenterOf(home)) > 100.0) {
            getNavigation().moveTo(home.getX() + 0.5, home.getY(), home.getZ() + 0.5, 1.0);
        }

        cooldowns.replaceAll((m, cd) -> Math.max(0, cd - 1));
        // While the global cooldown runs, nothing is chosen. Once it reaches 0, a choice is tried
        // on every tick until a move starts.
        if (globalCooldown > 0) {
            globalCooldown--;
            return;
        }
        ArchivistPattern.Move next = chooseMove(target, dist);
        if (next != ArchivistPattern.Move.NONE) {
            startMove(next, target);
        }
    }

    private boolean validTarget(LivingEntity target) {
        if (!target.isAlive() || target.level() != level()) {
            return false;
        }
        if (target instanceof Player p && (p.isCreative() || p.isSpectator())) {
            return false;
        }
        // Before home is set, the leash is measured from the boss's current position.
        Vec3 h = home == null ? position() : Vec3.atBottomCenterOf(home);
        return target.distanceToSqr(h) < LEASH * LEASH;
    }

    private double horizontalDistance(Entity e) {
        double dx = e.getX() - getX();
        double dz = e.getZ() - getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    // ---------------- Move selection ----------------

    private ArchivistPattern.Move chooseMove(LivingEntity target, double dist) {
        int phase = phaseReached;
        List<ArchivistPattern.Move> pool = new ArrayList<>();
        List<Integer> weight = new ArrayList<>();
        BiConsumer<ArchivistPattern.Move, Integer> offer = (m, w) -> {
            // A zero weight or a cooldown still above 0 leaves the move out of the pool.
            if (w > 0 && cooldowns.getOrDefault(m, 0) <= 0) {
                pool.add(m);
                weight.add(w);
            }
        };
        boolean sees = hasLineOfSight(target);
        // Storm needs some range and a line of sight.
        offer.accept(ArchivistPattern.Move.STORM, dist > 3.0 && sees ? 3 : 0);
        offer.accept(ArchivistPattern.Move.ERASURE, 3);
        // SLAM is strongly weighted when someone has hugged the boss for over 40 ticks, or when
        // the boss hovers with the target within 3.5 blocks.
        offer.accept(ArchivistPattern.Move.SLAM, hugTicks > 40 || (isHovering() && dist < 3.5) ? 6 : 0);
        if (phase >= 2) {
            offer.accept(ArchivistPattern.Move.RECALL, dist > 6.0 ? 3 : 0);
            // INDEX is offered only when no wards are alive. Its weight drops from 4 to 2 in phase
            // 3. Example: in phase 2 at distance 8 with no wards, the pool is STORM 3, ERASURE 3,
            // RECALL 3 and INDEX 4, for a total of 13.
            offer.accept(ArchivistPattern.Move.INDEX, liveWards().isEmpty() ? (phase >= 3 ? 2 : 4) : 0);
        }
        int total = weight.stream().mapToInt(Integer::intValue).sum();
        if (total <= 0) {
            return ArchivistPattern.Move.NONE;
        }
        // The roll lies below the weight sum, so subtracting weights in order always lands on one
        // entry.
        int roll = random.nextInt(total);
        for (int i = 0; i < pool.size(); i++) {
            roll -= weight.get(i);
            if (roll < 0) {
                return pool.get(i);
            }
        }
        return ArchivistPattern.Move.NONE;
    }

    // ---------------- Move lifecycle ----------------

    private void startMove(ArchivistPattern.Move m, @Nullable LivingEntity target) {
        // A transition is timed with the phase it leads into. Example: a transition from phase 1
        // uses phase 2's windup, active and recovery.
        int phase = m == ArchivistPattern.Move.TRANSITION ? phaseReached + 1 : phaseReached;
        // May run mid-move through chains and forced moves. Every field of the old move is
        // overwritten here.
        move = m;
        moveTick = 0;
        moveTarget = target;
        moveWindup = ArchivistPattern.windup(m, phase);
        moveEnd = moveWindup + ArchivistPattern.active(m, phase) + ArchivistPattern.recover(m, phase);
        hitThisMove.clear();
        // Writing the ordinal is what triggers the client's animation switch.
        entityData.set(DATA_MOVE, (byte) m.ordinal());
        getNavigation().stop();
        // The cooldown is set at start, but it only counts down on idle fighting ticks after the
        // move ends.
        cooldowns.put(m, ArchivistPattern.cooldown(m, phase));
        stats.moves.add(m);
        ArcaneMod.LOGGER.debug("Archivist phase {} starts {}", phase, m);

        // Windup captures and one-time state.
        switch (m) {
            case STORM -> {
                sound(ModSounds.ARCHIVIST_STORM_CHARGE.get(), 1.6f, 1.0f);
                if (target != null) {
                    // With no target, the previous aimPoint is kept.
                    aimPoint = target.position().add(0, 1.0, 0);
                }
            }
            case ERASURE -> {
                // groundY puts the lines on the floor even while hovering. Because tickMove does
                // not turn an ERASURE toward its target, the boss keeps the facing set by faceYaw
                // below.
                lineOrigin = new Vec3(getX(), groundY(), getZ());
                float aim = target == null ? getYRot()
                    : ArchivistPattern.yawTo(getX(), getZ(), target.getX(), target.getZ());
                lineYaws = ArchivistPattern.erasureYaws(phase, aim);
                faceYaw(aim);
                sound(ModSounds.ARCHIVIST_ERASE_CHARGE.get(), 1.8f, 0.8f);
            }
            case RECALL -> sound(ModSounds.ARCHIVIST_RECALL_CHARGE.get(), 2.0f, 0.7f);
            case SLAM -> sound(ModSounds.ARCHIVIST_SLAM_CHARGE.get(), 1.8f, 0.8f);
            case INDEX -> {
                // Sockets must be chosen now, since indexTell draws them during the windup.
                pickSockets(phase, target);
                sound(ModSounds.ARCHIVIST_INDEX.get(), 2.0f, 0.8f);
            }
            case TRANSITION -> beginTransition(phase);
            default -> {
            }
        }
    }

    private void endMove() {
        // DATA_MOVE is reset before finishTransition runs, so the opening move that
        // finishTransition starts writes its own value afterwards.
        ArchivistPattern.Move ended = move;
        move = ArchivistPattern.Move.NONE;
        moveTarget = null;
        entityData.set(DATA_MOVE, (byte) 0);
        // The global cooldown uses the phase as it stands at the end, before a transition raises
        // it.
        globalCooldown = ArchivistPattern.globalCooldown(phaseReached);
        if (ended == ArchivistPattern.Move.TRANSITION) {
            finishTransition();
        }
    }

    private void tickMove(ServerLevel level) {
        // Incremented before anything else, so tells first see t = 1. act sees t = 0 on the first
        // active tick.
        moveTick++;
        LivingEntity target = moveTarget;
        if (target != null && !target.isAlive()) {
            moveTarget = null;
            target = null;
        }
        getNavigation().stop();
        // ERASURE keeps its aimed facing, while STAGGER and TRANSITION do not track the target.
        if (target != null && move != ArchivistPattern.Move.ERASURE && move != ArchivistPattern.Move.STAGGER
                && move != ArchivistPattern.Move.TRANSITION) {
            faceYaw(ArchivistPattern.yawTo(getX(), getZ(), target.getX(), target.getZ()));
            getLookControl().setLookAt(target, 60.0f, 60.0f);
        }

        ArchivistPattern.Move current = move;
        if (moveTick < moveWindup) {
            telegraph(level, target, moveTick);
        } else if (moveTick < moveWindup + ArchivistPattern.active(move, phaseReached)) {
            act(level, target, moveTick - moveWindup);
        }
        // act may call startMove (RECALL into SLAM or STAGGER), which resets moveTick and moveEnd.
        // Returning here keeps endMove from cancelling the new move on the same tick.
        if (move != current) {
            // The move chained into another one mid-tick (RECALL into SLAM or STAGGER).
            return;
        }
        if (moveTick >= moveEnd) {
            endMove();
        }
    }

    private void faceYaw(float yaw) {
        // Body and head are set along with the yaw so the model turns at once instead of easing.
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    private double groundY() {
        // While hovering, home's Y stands in for the floor. Example: home Y 64 with the boss near
        // 65.4 gives 64, so ground effects still lie on the floor.
        return isHovering() && home != null ? home.getY() : getY();
    }

    private Vec3 chest() {
        // All chest-height effects start 2 blocks above groundY.
        return new Vec3(getX(), groundY() + 2.0, getZ());
    }

    // ======================== TELLS ========================

    private void telegraph(ServerLevel level, @Nullable LivingEntity target, int t) {
        switch (move) {
            case STORM -> stormTell(level, target, t);
            case ERASURE -> erasureTell(level, t);
            case RECALL -> recallTell(level, target, t);
            case SLAM -> slamTell(level, t);
            case INDEX -> indexTell(level, t);
            case TRANSITION -> transitionTell(level, t);
            case STAGGER -> {
                if (t % 4 == 0) {
                    for (int i = 0; i < 5; i++) {
                        // Five crits circle 0.8 blocks out and 3.4 above the feet, advancing 0.3
                        // radians per step, every fourth tick.
                        double a = t * 0.3 + i * Math.PI * 2 / 5;
                        particle(level, ParticleTypes.CRIT, getX() + Math.cos(a) * 0.8, getY() + 3.4,
                                getZ() + Math.sin(a) * 0.8);
                    }
                }
            }
            default -> {
            }
        }
    }

    private void stormTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        // Aim follows the target up to and including lockAt and is frozen after it. Example:
        // windup 30 with a lock offset of 10 tracks through t = 20, plays the lock sound at 20 and
        // draws red aim lines from 21.
        int lockAt = moveWindup - ArchivistPattern.STORM_LOCK_BEFORE;
        if (target != null && t <= lockAt) {
            aimPoint = target.position().add(0, 1.0, 0);
        }
        if (t == lockAt) {
            sound(ModSounds.ARCHIVIST_STORM_LOCK.get(), 1.4f, 1.6f);
        }
        // Runes circle the chest and contract as the charge gathers.
        Vec3 c = chest();
        for (int i = 0; i < 4; i++) {
            double a = t * 0.35 + i * Math.PI / 2;
            // The rune ring shrinks by 0.04 each tick from 2.2. At t = 20 the radius is 1.4.
            double r = 2.2 - t * 0.04;
            // With a count of 0, the three offsets act as a motion vector scaled by 0.6. Here it
            // points toward the boss's vertical axis, so the runes drift inward.
            level.sendParticles(ParticleTypes.ENCHANT, c.x + Math.cos(a) * r, c.y + 0.6 + Math.sin(t * 0.2 + i) * 0.5,
                    c.z + Math.sin(a) * r, 0, -Math.cos(a), 0, -Math.sin(a), 0.6);
        }
        boolean locked = t > lockAt;
        // Aim lines are drawn every fourth tick before the lock and every second tick after it.
        if (t % (locked ? 2 : 4) != 0) {
            return;
        }
        // Phase 3 fires rotating volleys rather than a fan, so it draws no aim lines.
        if (phaseReached < 3) {
            float baseYaw = ArchivistPattern.yawTo(getX(), getZ(), aimPoint.x, aimPoint.z);
            for (float off : ArchivistPattern.fanOffsets(phaseReached)) {
                // Builds the same direction stormAct uses. It is a horizontal unit vector plus a
                // slope of height difference over distance (distance at least 1), normalized.
                // Example: an aim 1 block below the chest at distance 8 adds -0.125.
                Vec3 dir = Vec3.directionFromRotation(0, baseYaw + off)
                        .add(0, (aimPoint.y - c.y) / Math.max(1.0, c.distanceTo(aimPoint)), 0)
                        .normalize();
                for (double s = 1.6; s < 8.5; s += 0.7) {
                    Vec3 p = c.add(dir.scale(s));
                    particle(level, locked ? AIM_RED : AIM_GOLD, p.x, p.y, p.z);
                }
            }
        }
        // Phase 2 foreshadows its ring of bolts.
        if (phaseReached == 2 && t > moveWindup / 2) {
            spokes(level, ArchivistPattern.RING_BOLTS, 0f, 1.4, 3.4);
        }
        // Phase 3 winds up three turning spokes.
        if (phaseReached >= 3) {
            // Turns 9 degrees per tick, the same rate stormAct's phase-3 volleys turn.
            spokes(level, 3, t * 9f, 1.4, 4.0);
        }
    }

    /** Draws {@code n} evenly spaced spokes around the Archivist. */
    private void spokes(ServerLevel level, int n, float startYaw, double from, double to) {
        // Spokes run 1.2 blocks above the floor, with dots every 0.6 from the inner to the outer
        // distance.
        double y = groundY() + 1.2;
        for (int i = 0; i < n; i++) {
            Vec3 dir = Vec3.directionFromRotation(0, startYaw + i * 360f / n);
            for (double s = from; s <= to; s += 0.6) {
                particle(level, SPOKE, getX() + dir.x * s, y, getZ() + dir.z * s);
            }
        }
    }

    private void erasureTell(ServerLevel level, int t) {
        // A second, higher-pitched charge sound marks the last 12 windup ticks, and the same
        // cutoff turns on the extra end rods.
        if (t == moveWindup - 12) {
            sound(ModSounds.ARCHIVIST_ERASE_CHARGE.get(), 1.8f, 1.3f);
        }
        // A red line along each erasure path, with edges marking its width.
        if (t % 2 != 0) {
            return;
        }
        boolean late = t > moveWindup - 12;
        double y0 = lineOrigin.y + 0.12;
        for (float yaw : lineYaws) {
            Vec3 dir = Vec3.directionFromRotation(0, yaw);
            // Rotating dir by 90 degrees in the horizontal plane and scaling by the half width
            // places the edge dots on the band's two borders.
            Vec3 side = new Vec3(-dir.z, 0, dir.x).scale(ArchivistPattern.ERASE_HALF_WIDTH);
            for (double s = 0.8; s <= ArchivistPattern.ERASE_LENGTH; s += 0.5) {
                Vec3 p = lineOrigin.add(dir.scale(s));
                particle(level, ERASE_LINE, p.x, y0, p.z);
                particle(level, ERASE_EDGE, p.x + side.x, y0, p.z + side.z);
                particle(level, ERASE_EDGE, p.x - side.x, y0, p.z - side.z);
                // Picks every third half-block sample. Example: s of 0.8, 1.3 and 1.8 give indexes
                // 1, 2 and 3, so only 1.8 gets an end rod.
                if (late && ((int) (s / 0.5)) % 3 == 0) {
                    particle(level, ParticleTypes.END_ROD, p.x, y0 + 0.1, p.z);
                }
            }
        }
    }

    private void recallTell(ServerLevel level, @Nullable LivingEntity target, int t) {
        if (target == null) {
            return;
        }
        // A chain sound 10 ticks before the pull warns of it.
        if (t == moveWindup - 10) {
            sound(SoundEvents.CHAIN_PLACE, 1.5f, 0.6f);
        }
        // The line-of-sight check here only changes the look. The snap decision is made again on
        // the first active tick.
        boolean holds = hasLineOfSight(target);
        Vec3 from = tomePoint();
        Vec3 to = target.position().add(0, target.getBbHeight() * 0.55, 0);
        double len = from.distanceTo(to);
        Vec3 step = to.subtract(from).normalize();
        // The tether sways, and turns broken and sparking without line of sight.
        double sway = Math.sin(t * 0.5) * 0.15;
        for (double s = 0.3; s < len; s += 0.45) {
            Vec3 p = from.add(step.scale(s)).add(0, Math.sin(s * 0.9 + t * 0.6) * sway, 0);
            if (holds) {
                particle(level, TETHER, p.x, p.y, p.z);
            } else if ((int) (s / 0.45) % 3 != 2) {
                particle(level, TETHER_WEAK, p.x, p.y, p.z);
            }
        }
        // Reverse-portal puffs at the target's feet every fourth tick show who will be pulled.
        if (t % 4 == 0) {
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, target.getX(), target.getY() + 0.2, target.getZ(),
                    8, 0.4, 0.1, 0.4, 0.02);
        }
    }

    private Vec3 tomePoint() {
        // The point is 1.2 blocks ahead along the body's yaw and 2.3 above the floor. It tracks
        // the facing that tickMove sets.
        Vec3 fwd = Vec3.directionFromRotation(0, getYRot());
        return new Vec3(getX() + fwd.x * 1.2, groundY() + 2.3, getZ() + fwd.z * 1.2);
    }

    private void slamTell(ServerLevel level, int t) {
        double y = groundY() + 0.15;
        // hot covers the last 6 windup ticks and switches the rim particle.
        boolean hot = t > moveWindup - 6;
        if (t % 2 == 0) {
            // The rim is already there (full radius); the fill climbs to it by the last tick.
            int n = 40;
            for (int i = 0; i < n; i++) {
                double a = i * Math.PI * 2 / n;
                particle(level, hot ? SLAM_HOT : SLAM_RING, getX() + Math.cos(a) * ArchivistPattern.SLAM_RADIUS, y,
                        getZ() + Math.sin(a) * ArchivistPattern.SLAM_RADIUS);
            }
            // The fill radius climbs to the full radius on the last windup tick. Example: windup
            // 20 at t = 9 gives half the radius. The point count grows as r times 6, with at least
            // 8.
            double r = ArchivistPattern.SLAM_RADIUS * (t + 1) / (double) moveWindup;
            int m = Math.max(8, (int) (r * 6));
            for (int i = 0; i < m; i++) {
                double a = i * Math.PI * 2 / m + t * 0.1;
                particle(level, SLAM_FILL, getX() + Math.cos(a) * r, y, getZ() + Math.sin(a) * r);
            }
        }
        if (hot) {
            // Crits gather above the tome while the slam is about to land.
            level.sendParticles(ParticleTypes.CRIT, tomePoint().x, tomePoint().y + 1.5, tomePoint().z,
                    3, 0.3, 0.3, 0.3, 0.1);
        }
    }

    private void indexTell(ServerLevel level, int t) {
        if (t % 2 != 0) {
            return;
        }
        for (BlockPos s : sockets) {
            double cx = s.getX() + 0.5;
            double cz = s.getZ() + 0.5;
            double y = s.getY() + 0.12;
            // Fourteen rune points circle 1.1 blocks around each socket and rotate slowly.
            for (int i = 0; i < 14; i++) {
                double a = i * Math.PI * 2 / 14 + t * 0.08;
                particle(level, RUNE, cx + Math.cos(a) * 1.1, y, cz + Math.sin(a) * 1.1);
            }
            // The rising column reaches 2.6 blocks at the end of the windup. Example: at half the
            // windup it is 1.3, centered at 0.65 above the floor.
            double rise = 2.6 * t / moveWindup;
            level.sendParticles(ParticleTypes.END_ROD, cx, y + rise * 0.5, cz, 2, 0.15, rise * 0.25, 0.15, 0.0);
            // In the last 14 windup ticks, a dotted line links the chest to each socket.
            if (t > moveWindup - 14) {
                Vec3 from = chest();
                Vec3 to = new Vec3(cx, y + 1.4, cz);
                Vec3 step = to.subtract(from);
                for (double k = 0.1; k < 1.0; k += 0.08) {
                    particle(level, SPOKE, from.x + step.x * k, from.y + step.y * k, from.z + step.z * k);
                }
            }
        }
    }

    private void transitionTell(ServerLevel level, int t) {
        Vec3 c = chest();
        for (int i = 0; i < 3; i++) {
            double a = t * 0.5 + i * Math.PI * 2 / 3;
            // Three end rods spiral around the chest, starting 1.5 below it and rising 0.06 per
            // tick.
            level.sendParticles(ParticleTypes.END_ROD, c.x + Math.cos(a) * 1.4, c.y - 1.5 + t * 0.06,
                    c.z + Math.sin(a) * 1.4, 1, 0, 0, 0, 0);
        }
        if (t % 5 == 0) {
            level.sendParticles(ParticleTypes.ENCHANT, c.x, c.y + 0.5, c.z, 30, 1.0, 1.4, 1.0, 1.2);
        }
        // The ring of 48 sonic booms at radius 4 appears only when the windup lasts past tick 30,
        // since tells run only before it ends.
        if (t == 30) {
            for (int i = 0; i < 48; i++) {
                double a = i * Math.PI * 2 / 48;
                level.sendParticles(ParticleTypes.SONIC_BOOM, getX() + Math.cos(a) * 4, groundY() + 0.6,
                        getZ() + Math.sin(a) * 4, 1, 0, 0, 0, 0);
            }
        }
    }

    // ======================== ACTIVE ========================

    private void act(ServerLevel level, @Nullable LivingEntity target, int t) {
        // TRANSITION and STAGGER do nothing in their active window, so only their tells and
        // recovery run.
        switch (move) {
            case STORM -> stormAct(level, t);
            case ERASURE -> erasureAct(level, t);
            case RECALL -> recallAct(level, target, t);
            case SLAM -> slamAct(level);
            case INDEX -> indexAct(level, target);
            default -> {
            }
        }
    }

    // ---- Arcane storm ----

    private void stormAct(ServerLevel level, int t) {
        Vec3 c = chest();
        // Phase 3 fires every second tick: three bolts 120 degrees apart, turning 9 degrees per
        // tick. Example: t = 0 fires at 0, 120 and 240, and t = 2 fires at 18, 138 and 258. Each
        // bolt starts 1 block out at speed 0.5 with 4 damage.
        if (phaseReached >= 3) {
            // Turning volleys across the whole active window.
            if (t % 2 == 0) {
                for (int k = 0; k < 3; k++) {
                    Vec3 dir = Vec3.directionFromRotation(0, t * 9f + k * 120f);
                    bolt(level, new Vec3(getX(), groundY() + 1.2, getZ()).add(dir.scale(1.0)), dir, 0.5, 4.0f);
                }
                if (t % 6 == 0) {
                    sound(ModSounds.ARCHIVIST_STORM_RELEASE.get(), 0.9f, 1.4f);
                }
            }
            return;
        }
        // Phases 1 and 2 fire the whole fan once, on the first active tick. Each bolt deals 6
        // damage and applies 40 ticks of slowness.
        if (t == 0) {
            float baseYaw = ArchivistPattern.yawTo(getX(), getZ(), aimPoint.x, aimPoint.z);
            for (float off : ArchivistPattern.fanOffsets(phaseReached)) {
                Vec3 dir = Vec3.directionFromRotation(0, baseYaw + off)
                        .add(0, (aimPoint.y - c.y) / Math.max(1.0, c.distanceTo(aimPoint)), 0).normalize();
                bolt(level, c.add(dir.scale(1.2)), dir, 0.9, 6.0f).effect(MobEffects.SLOWNESS, 40);
            }
            sound(ModSounds.ARCHIVIST_STORM_RELEASE.get(), 1.5f, 0.9f);
        }
        // The ring fires only if the active window reaches t = 10. Its bolts are slower (0.45) and
        // deal 5 damage.
        if (phaseReached == 2 && t == 10) {
            // A ring of bolts follows the fan ten ticks later.
            for (int i = 0; i < ArchivistPattern.RING_BOLTS; i++) {
                Vec3 dir = Vec3.directionFromRotation(0, i * 360f / ArchivistPattern.RING_BOLTS);
                bolt(level, new Vec3(getX(), groundY() + 1.2, getZ()).add(dir.scale(1.0)), dir, 0.45, 5.0f);
            }
            sound(ModSounds.ARCHIVIST_STORM_RELEASE.get(), 1.5f, 0.6f);
        }
    }

    private ArcaneBolt bolt(ServerLevel level, Vec3 at, Vec3 dir, double speed, float damage) {
        // Returns the spawned bolt so callers can chain further settings, as the fan does with its
        // effect.
        ArcaneBolt bolt = new ArcaneBolt(level, this, dir).damage(damage).speed(speed, dir).lifetime(60);
        bolt.setPos(at.x, at.y, at.z);
        level.addFreshEntity(bolt);
        stats.stormBolts++;
        return bolt;
    }

    // ---- Erasure ----

    private void erasureAct(ServerLevel level, int t) {
        if (t == 0) {
            sound(ModSounds.ARCHIVIST_ERASE.get(), 2.0f, 0.9f);
        }
        // Each tick handles the stretch from prev to front. front advances by ERASE_SPEED and
        // stops at ERASE_LENGTH. Example: at a speed of 1.5, tick 0 covers 0.6 to 1.5 and tick 3
        // covers 4.5 to 6.0. Once prev passes the length, later ticks return early.
        double prev = t * ArchivistPattern.ERASE_SPEED;
        double front = Math.min(ArchivistPattern.ERASE_LENGTH, (t + 1) * ArchivistPattern.ERASE_SPEED);
        if (prev > ArchivistPattern.ERASE_LENGTH) {
            return;
        }
        double y0 = lineOrigin.y;
        // Block removal is asked of the platform service once per tick and applies to every line.
        boolean grief = Services.PLATFORM.canGrief(level, this);
        for (float yaw : lineYaws) {
            Vec3 dir = Vec3.directionFromRotation(0, yaw);
            Vec3 side = new Vec3(-dir.z, 0, dir.x);
            // The crumbling front, advancing this tick.
            for (double s = Math.max(0.6, prev); s <= front; s += 0.5) {
                Vec3 p = lineOrigin.add(dir.scale(s));
                level.sendParticles(ParticleTypes.SQUID_INK, p.x, y0 + 0.3, p.z, 2, 0.4, 0.1, 0.4, 0.01);
                level.sendParticles(ParticleTypes.END_ROD, p.x, y0 + 0.2, p.z, 1, 0.3, 0.6, 0.3, 0.02);
                // Every other half-block sample gets a sweep particle.
                if ((int) (s * 2) % 2 == 0) {
                    level.sendParticles(ParticleTypes.SWEEP_ATTACK, p.x, y0 + 0.9, p.z, 1, 0, 0, 0, 0);
                }
                if (grief) {
                    // Five offsets across the band (-1.0 to 1.0; the 1.1 bound keeps the last
                    // step) times four heights give up to 20 positions per sample. Air is skipped
                    // early in eraseBlock.
                    for (double w = -1.0; w <= 1.1; w += 0.5) {
                        // Clear four blocks upward from the line's floor.
                        for (int h = 0; h < 4; h++) {
                            eraseBlock(level, BlockPos.containing(p.x + side.x * w, y0 + h, p.z + side.z * w));
                        }
                    }
                }
            }
            // Projectiles and enemies in this tick's stretch of the band; each victim is hit once per move.
            AABB band = new AABB(lineOrigin.add(dir.scale(prev)), lineOrigin.add(dir.scale(front)))
                    .inflate(ArchivistPattern.ERASE_HALF_WIDTH + 0.6, 0.0, ArchivistPattern.ERASE_HALF_WIDTH + 0.6)
                    .expandTowards(0, 3.5, 0).move(0, -0.5, 0);
            // No owner check is made here, so the Archivist's own bolts in the band are erased as
            // well.
            for (Projectile proj : level.getEntitiesOfClass(Projectile.class, band)) {
                if (!ArchivistPattern.inBand(lineOrigin.x, lineOrigin.z, yaw, proj.getX(), proj.getZ())) {
                    continue;
                }
                stats.erasedProjectiles++;
                if (proj instanceof ArcaneBolt b) {
                    b.erase();
                } else {
                    level.sendParticles(ParticleTypes.SQUID_INK, proj.getX(), proj.getY(), proj.getZ(),
                            6, 0.1, 0.1, 0.1, 0.02);
                    proj.discard();
                }
            }
            // hitThisMove is shared by all lines and ticks, so a victim crossed by two lines still
            // takes one hit. The height limit is 3 blocks from the line's floor.
            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, band, this::isEnemy)) {
                if (!ArchivistPattern.inBand(lineOrigin.x, lineOrigin.z, yaw, victim.getX(), victim.getZ())
                        || Math.abs(victim.getY() - y0) > 3.0 || !hitThisMove.add(victim.getUUID())) {
                    continue;
                }
                if (victim.hurtServer(level, damageSources().mobAttack(this), 12.0f)) {
                    stats.erasureHits++;
                }
                // The longest beneficial effect breaks.
                MobEffectInstance longest = null;
                // Infinite effects win over finite ones, and among finite effects the longest
                // wins. A later infinite effect replaces an earlier one. Example: Speed 600,
                // Regeneration 200 and an infinite Night Vision remove Night Vision.
                for (MobEffectInstance fx : victim.getActiveEffects()) {
                    if (fx.getEffect().value().isBeneficial() && (longest == null || fx.isInfiniteDuration()
                            || (!longest.isInfiniteDuration() && fx.getDuration() > longest.getDuration()))) {
                        longest = fx;
                    }
                }
                if (longest != null) {
                    victim.removeEffect(longest.getEffect());
                }
                // The dot product with side tells which side of the line the victim stands on. A
                // victim exactly on the line is pushed toward the positive side.
                double sideSign = Math.signum((victim.getX() - lineOrigin.x) * side.x
                        + (victim.getZ() - lineOrigin.z) * side.z);
                shove(victim, side.scale(sideSign == 0 ? 1 : sideSign).scale(0.7).add(0, 0.35, 0));
                level.sendParticles(ParticleTypes.SQUID_INK, victim.getX(), victim.getY() + 1.0, victim.getZ(),
                        20, 0.3, 0.6, 0.3, 0.05);
            }
        }
    }

    /**
     * Erase a block in the library within 8 blocks of home. Blocks with a block entity are spared, and so is
     * anything the generated layout placed: only blocks where the layout has air are destroyed, without drops.
     */
    private void eraseBlock(ServerLevel level, BlockPos pos) {
        // Only acts in the library dimension, within an 8-block square around home. No Y limit is
        // applied.
        if (!level.dimension().equals(PortalTravel.LIBRARY) || home == null
                || Math.abs(pos.getX() - home.getX()) > 8 || Math.abs(pos.getZ() - home.getZ()) > 8) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || level.getBlockEntity(pos) != null) {
            return;
        }
        // Built lazily from the world seed on first use and kept for later calls.
        if (layout == null) {
            layout = new LibraryLayout(level.getSeed());
        }
        Mat mat = layout.blockAt(pos.getX(), pos.getY(), pos.getZ());
        if (mat != Mat.AIR) {  // generated library blocks stay
            return;
        }
        // destroyBlock is called with drops off, and only successful removals are counted.
        if (level.destroyBlock(pos, false, this)) {
            stats.erasedBlocks++;
        }
    }

    // ---- Tether-pull ----

    private void recallAct(ServerLevel level, @Nullable LivingEntity target, int t) {
        // The range and sight check happens once, on the first active tick.
        if (t == 0) {
            if (target == null || target.distanceTo(this) > ArchivistPattern.RECALL_RANGE
                    || !hasLineOfSight(target)) {
                // Out of range or out of sight: the tether snaps and the Archivist staggers.
                Vec3 from = tomePoint();
                Vec3 mid = target == null ? from : from.add(target.position().add(0, 1, 0)).scale(0.5);
                level.sendParticles(ParticleTypes.CRIT, mid.x, mid.y, mid.z, 30, 0.5, 0.5, 0.5, 0.4);
                level.sendParticles(ParticleTypes.LARGE_SMOKE, from.x, from.y, from.z, 12, 0.3, 0.3, 0.3, 0.02);
                sound(ModSounds.ARCHIVIST_TETHER_SNAP.get(), 2.0f, 0.9f);
                stats.snaps++;
                // STAGGER replaces RECALL mid-tick, and tickMove sees the change and returns
                // without ending it.
                startMove(ArchivistPattern.Move.STAGGER, target);
                return;
            }
            stats.pulls++;
            sound(ModSounds.ARCHIVIST_RECALL_PULL.get(), 2.0f, 0.8f);
            // The destination is fixed once, so a target that moves during the pull is still
            // dragged to the same spot.
            pullDest = pullDestination(level, target);
        }
        if (target == null) {
            return;
        }
        // Each tick moves the target one share of the remaining way. Example: 8 blocks left with
        // left = 4 moves 2 blocks, and the next tick with left = 3 covers a third of the remaining
        // 6. The max with 1 keeps the divisor positive.
        int left = ArchivistPattern.PULL_TICKS - t;
        // Each tick the target covers its share of the remaining way to the destination.
        Vec3 now = target.position();
        Vec3 next = now.add(pullDest.subtract(now).scale(1.0 / Math.max(1, left)));
        level.sendParticles(ParticleTypes.REVERSE_PORTAL, now.x, now.y + 1.0, now.z, 10, 0.3, 0.5, 0.3, 0.05);
        target.teleportTo(next.x, next.y, next.z);
        // Clearing velocity and fall distance stops the teleports from building momentum or fall
        // damage.
        target.setDeltaMovement(Vec3.ZERO);
        target.resetFallDistance();
        // Active tick 5 hands straight over to SLAM on the same target. SLAM's windup then begins
        // and the teleports stop.
        if (t == 5) {
            startMove(ArchivistPattern.Move.SLAM, target);
        }
    }

    private Vec3 pullDestination(ServerLevel level, LivingEntity target) {
        // Points from the boss toward the target on the horizontal plane. If they stand within
        // 0.01 blocks, the boss's facing is used instead.
        Vec3 dir = new Vec3(target.getX() - getX(), 0, target.getZ() - getZ());
        dir = dir.lengthSqr() < 1.0e-4 ? Vec3.directionFromRotation(0, getYRot()) : dir.normalize();
        double y = groundY();
        // Tries spots 2.4 to 7.9 blocks out in 0.5 steps, at floor height. It returns the first
        // spot where the target's moved box collides with nothing, or the target's current
        // position if none fits.
        for (double d = 2.4; d < 8.0; d += 0.5) {
            Vec3 p = new Vec3(getX() + dir.x * d, y, getZ() + dir.z * d);
            AABB box = target.getBoundingBox().move(p.x - target.getX(), p.y - target.getY(), p.z - target.getZ());
            if (level.noCollision(target, box)) {
                return p;
            }
        }
        return target.position();
    }

    // ---- Slam ----

    private void slamAct(ServerLevel level) {
        // act calls this on every active tick. Unlike erasure it keeps no per-move hit set, so
        // each active tick strikes every enemy in range again.
        sound(ModSounds.ARCHIVIST_SLAM.get(), 2.0f, 0.8f);
        double y = groundY();
        for (int i = 0; i < 16; i++) {
            double a = i * Math.PI * 2 / 16;
            // The explosion ring at 3.5 blocks is only visual. The hit area comes from
            // SLAM_RADIUS.
            double r = 3.5;
            level.sendParticles(ParticleTypes.EXPLOSION, getX() + Math.cos(a) * r, y + 0.4, getZ() + Math.sin(a) * r,
                    1, 0, 0, 0, 0);
        }
        level.sendParticles(ParticleTypes.SQUID_INK, getX(), y + 0.3, getZ(), 60, 2.5, 0.1, 2.5, 0.05);
        // A square box around the feet, 3 tall and lowered 0.5. horizontalDistance then trims it
        // to a circle.
        AABB area = new AABB(getX(), y, getZ(), getX(), y, getZ())
                .inflate(ArchivistPattern.SLAM_RADIUS, 0, ArchivistPattern.SLAM_RADIUS)
                .expandTowards(0, 3.0, 0)
                .move(0, -0.5, 0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class, area, this::isEnemy)) {
            if (horizontalDistance(victim) > ArchivistPattern.SLAM_RADIUS) {
                continue;
            }
            if (victim.hurtServer(level, damageSources().mobAttack(this), 12.0f)) {
                stats.slamHits++;
            }
            Vec3 out = new Vec3(victim.getX() - getX(), 0, victim.getZ() - getZ());
            // An enemy standing at the boss's exact center is pushed along +X.
            out = out.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : out.normalize();
            shove(victim, out.scale(1.1).add(0, 0.45, 0));
            victim.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 40, 0), this);
        }
    }

    // ---- Index (ward summoning) ----

    private void pickSockets(int phase, @Nullable LivingEntity target) {
        sockets.clear();
        if (home == null) {
            return;
        }
        List<BlockPos> all = new ArrayList<>();
        // Four corners 5 blocks diagonal from home, on home's Y level.
        for (int[] o : new int[][] {{5, 5}, {-5, 5}, {5, -5}, {-5, -5}}) {  // four diagonal spots around home
            all.add(home.offset(o[0], 0, o[1]));
        }
        if (target != null) {
            // Farthest from the target first.
            all.sort((a, b) -> Double.compare(b.distToCenterSqr(target.position()), a.distToCenterSqr(target.position())));
        }
        // Takes wardsFor(phase) sockets, at most four. With home unset the list stays empty and
        // INDEX summons nothing.
        for (int i = 0; i < ArchivistPattern.wardsFor(phase) && i < all.size(); i++) {
            sockets.add(all.get(i));
        }
    }

    private void indexAct(ServerLevel level, @Nullable LivingEntity target) {
        sound(SoundEvents.EVOKER_CAST_SPELL, 2.0f, 0.6f);
        // Spawns one ward per socket each time it runs, and act calls it on every active tick.
        for (BlockPos s : sockets) {
            VaultWard ward = ModEntities.VAULT_WARD.get().create(level, EntitySpawnReason.MOB_SUMMONED);
            // A failed create skips that socket and records nothing.
            if (ward == null) {
                continue;
            }
            // Placed 1.2 above the socket block, centered, with a random yaw.
            ward.snapTo(s.getX() + 0.5, s.getY() + 1.2, s.getZ() + 0.5, random.nextFloat() * 360f, 0f);
            ward.finalizeSpawn(level, level.getCurrentDifficultyAt(s), EntitySpawnReason.MOB_SUMMONED, null);
            ward.fadeAfter(1200);
            if (target != null) {
                ward.setTarget(target);  // wards go after the Archivist's target
            }
            level.addFreshEntity(ward);
            // Tracking the UUID is what lets the ward cut damage, tint the bar blue and block
            // further INDEX choices.
            wards.add(ward.getUUID());
            stats.wardsSummoned++;
            level.sendParticles(ParticleTypes.ENCHANT, ward.getX(), ward.getY() + 0.6, ward.getZ(),
                    40, 0.4, 0.6, 0.4, 1.0);
            level.sendParticles(ParticleTypes.POOF, ward.getX(), ward.getY() + 0.6, ward.getZ(), 12, 0.3, 0.3, 0.3, 0.02);
        }
    }

    private void tickWards(ServerLevel level) {
        // live is gathered before pruning. Both use the same alive test, so the beams and the
        // warded flag agree.
        List<Entity> live = liveWards();
        wards.removeIf(id -> {
            Entity e = level.getEntity(id);
            return e == null || !e.isAlive();
        });
        boolean warded = !live.isEmpty();
        setFlag(FLAG_WARDED, warded);
        // Beams are drawn only every fourth tick while at least one ward lives.
        if (!warded || tickCount % 4 != 0) {
            return;
        }
        // A beam from each live ward to the Archivist's chest shows what is shielding it.
        Vec3 c = chest();
        for (Entity w : live) {
            Vec3 from = w.position().add(0, 0.7, 0);
            Vec3 d = c.subtract(from);
            double len = d.length();
            // Dots every 0.7 blocks from each ward's body to the boss's chest.
            for (double k = 0.0; k < len; k += 0.7) {
                Vec3 p = from.add(d.scale(k / len));
                particle(level, WARD_BEAM, p.x, p.y, p.z);
            }
        }
        level.sendParticles(ParticleTypes.ENCHANT, c.x, c.y, c.z, 6, 0.8, 1.0, 0.8, 0.4);
    }

    private static final DustParticleOptions WARD_BEAM = new DustParticleOptions(0x7FD8FF, 0.9f);

    // ---- Phase transitions ----

    private void beginTransition(int toPhase) {
        // The argument is the phase being entered. Phase 3 plays at a lower pitch and uses the
        // phase-3 message.
        sound(ModSounds.ARCHIVIST_PHASE.get(), 3.0f, toPhase >= 3 ? 0.7f : 1.0f);
        if (level() instanceof ServerLevel level) {
            Component line = Component.translatable(toPhase >= 3
                    ? "message.arcane.archivist.phase3" : "message.arcane.archivist.phase2")
                .withStyle(ChatFormatting.LIGHT_PURPLE, ChatFormatting.ITALIC);
            // The overlay message goes only to players currently on the boss bar.
            for (ServerPlayer p : bossEvent.getPlayers()) {
                p.sendOverlayMessage(line);
            }
            // Nearby bolts dissolve and close enemies are pushed away.
            for (ArcaneBolt b : level.getEntitiesOfClass(ArcaneBolt.class, getBoundingBox().inflate(24.0))) {
                b.erase();
            }
            // Enemies within 6 blocks sideways and 2 vertically get an outward push of 1.0 plus
            // 0.4 upward.
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(6.0, 2.0, 6.0), this::isEnemy)) {
                Vec3 out = new Vec3(e.getX() - getX(), 0, e.getZ() - getZ());
                out = out.lengthSqr() < 1.0e-4 ? new Vec3(1, 0, 0) : out.normalize();
                shove(e, out.scale(1.0).add(0, 0.4, 0));
            }
        }
    }

    private void finishTransition() {
        // Capped at 3, so phase never passes 3 even if more transitions are started.
        phaseReached = Math.min(3, phaseReached + 1);
        stats.transitions++;
        entityData.set(DATA_PHASE, (byte) phaseReached);
        // Clearing cooldowns makes every move available in the new phase.
        cooldowns.clear();
        LivingEntity target = getTarget();
        // Both opening moves start at once, without waiting for the global cooldown that endMove
        // just set.
        if (phaseReached == 2) {
            startMove(ArchivistPattern.Move.INDEX, target);  // phase 2 opens by summoning wards
        } else if (phaseReached >= 3) {
            // Hover and no-gravity are never turned off afterwards. They last for the rest of
            // phase 3 and are restored on load.
            setFlag(FLAG_HOVER, true);
            setNoGravity(true);
            startMove(ArchivistPattern.Move.STORM, target);  // phase 3 opens with the storm
        }
    }

    private void hover() {
        setNoGravity(true);
        getNavigation().stop();
        if (home == null) {
            return;
        }
        // The target point bobs by 0.12 blocks using a sine of tickCount.
        Vec3 want = new Vec3(home.getX() + 0.5, home.getY() + HOVER_HEIGHT + Math.sin(tickCount * 0.08) * 0.12,
                home.getZ() + 0.5);
        // Velocity is a quarter of the remaining offset each tick. Example: 1 block below the
        // point gives 0.25 upward, so the boss settles smoothly without overshooting.
        setDeltaMovement(want.subtract(position()).scale(0.25));
    }

    // ---------------- helpers ----------------

    private boolean isEnemy(LivingEntity e) {
        // Area attacks use this test, sparing the boss itself, other library dwellers, dead
        // entities and creative or spectator players.
        return e != this && !(e instanceof LibraryDweller) && e.isAlive()
            && !(e instanceof Player p && (p.isCreative() || p.isSpectator()));
    }

    private static void shove(LivingEntity e, Vec3 impulse) {
        // The impulse is added to current motion, so it stacks with the victim's own movement.
        e.setDeltaMovement(e.getDeltaMovement().add(impulse));
        e.needsSync = true;
        // Players move client-side, so the explicit motion packet is what makes the push reach
        // them.
        if (e instanceof ServerPlayer sp) {
            sp.connection.send(new ClientboundSetEntityMotionPacket(sp));
        }
    }

    private void particle(ServerLevel level, ParticleOptions p, double x, double y, double z) {
        // Sends one particle exactly at the point, with no spread or speed.
        level.sendParticles(p, true, true, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
    }

    private void sound(SoundEvent sound, float volume, float pitch) {
        playSound(sound, volume, pitch);
    }

    // ---------------- Boss bar ----------------

    private void updateBossBar(ServerLevel level) {
        // Progress and color update every tick. The bar is blue while warded, red in phase 3 and
        // purple otherwise.
        bossEvent.setProgress(getHealth() / getMaxHealth());
        bossEvent.setColor(isWarded() ? BossEvent.BossBarColor.BLUE
                : phaseReached >= 3 ? BossEvent.BossBarColor.RED : BossEvent.BossBarColor.PURPLE);
        // The name and the player list refresh only every 10 ticks.
        if (tickCount % 10 != 0) {
            return;
        }
        bossEvent.setName(Component.translatable(
            phaseReached >= 3 ? "boss.arcane.archivist.phase3"
                : phaseReached == 2 ? "boss.arcane.archivist.phase2" : "boss.arcane.archivist.phase1",
            getDisplayName()));
        // Iterates a copy because removePlayer changes the bar's own set. Players that are
        // removed, dead or in another dimension leave the bar.
        for (ServerPlayer stale : new ArrayList<>(bossEvent.getPlayers())) {
            if (stale.isRemoved() || !stale.isAlive() || stale.level() != level) {
                bossEvent.removePlayer(stale);
            }
        }
        for (ServerPlayer player : level.players()) {
            // Players within 40 blocks see the bar during a fight. Outside a fight they must be
            // within 14.
            boolean near = player.isAlive() && !player.isSpectator() && distanceToSqr(player) < 40.0 * 40.0
                    && (isFighting() || distanceToSqr(player) < 14.0 * 14.0);
            if (near) {
                bossEvent.addPlayer(player);
            } else {
                bossEvent.removePlayer(player);
            }
        }
    }

    // ---------------- Damage & death ----------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // A transition ignores all damage except sources that bypass invulnerability.
        if (move == ArchivistPattern.Move.TRANSITION && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // Wards cut damage to a quarter, and a stagger raises it by half. Both can apply together.
        // Example: a 20-damage hit while warded and staggered becomes 7.5.
        if (isWarded()) {
            amount *= 0.25f;
        }
        if (move == ArchivistPattern.Move.STAGGER) {
            amount *= 1.5f;
        }
        // Before phase 3 a killing blow leaves it at 1 health, so the next phase still comes.
        if (phaseReached < 3 && amount >= getHealth() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            amount = Math.max(0.0f, getHealth() - 1.0f);
        }
        return super.hurtServer(level, source, amount);
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // These damage types are rejected outright, before hurtServer's changes apply.
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC) || source.is(DamageTypes.WITHER)) {
            return true;  // immune to magic and wither damage
        }
        return super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;  // never takes fall damage
    }

    @Override
    public void die(DamageSource source) {
        // Death runs first, then the wards are discarded so none outlive the boss.
        super.die(source);
        if (level() instanceof ServerLevel server) {
            for (Entity w : liveWards()) {
                w.discard();
            }
            // Every server player inside a cube reaching 48 blocks out from the boss's block gets
            // the "slain_archivist" trigger.
            for (ServerPlayer player : server.getEntitiesOfClass(ServerPlayer.class,
                    new AABB(blockPosition()).inflate(48))) {
                ModTriggers.ARCANE.get().trigger(player, "slain_archivist");
            }
            server.sendParticles(ParticleTypes.ENCHANT, getX(), getY() + 1.5, getZ(), 200, 1.0, 1.5, 1.0, 2.0);
            bossEvent.removeAllPlayers();
        }
    }

    @Override
    public void remove(Entity.RemovalReason reason) {
        // Clears the bar for every removal reason, including unloading, so no player keeps a stale
        // bar.
        bossEvent.removeAllPlayers();
        super.remove(reason);
    }

    // ---------------- Save data ----------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only phase and home are saved. Moves, cooldowns, ward UUIDs and stats start fresh after
        // a load.
        super.addAdditionalSaveData(output);
        output.putInt("Phase", phaseReached);
        if (home != null) {
            output.putInt("HomeX", home.getX());
            output.putInt("HomeY", home.getY());
            output.putInt("HomeZ", home.getZ());
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Clamps the loaded phase to 1 through 3. A missing value means 1.
        phaseReached = Mth.clamp(input.getIntOr("Phase", 1), 1, 3);
        entityData.set(DATA_PHASE, (byte) phaseReached);
        // A missing HomeY marks no saved home. In that case the next server tick sets home from
        // the current position.
        if (input.getIntOr("HomeY", Integer.MIN_VALUE) != Integer.MIN_VALUE) {
            home = new BlockPos(input.getIntOr("HomeX", 0), input.getIntOr("HomeY", 0), input.getIntOr("HomeZ", 0));
            setHomeTo(home, 9);
        }
        // Phase is kept, but a loaded Archivist starts with no move running.
        move = ArchivistPattern.Move.NONE;
        entityData.set(DATA_MOVE, (byte) 0);
        // A loaded phase-3 boss hovers again at once, since finishTransition will not run again.
        setFlag(FLAG_HOVER, phaseReached >= 3);
        setNoGravity(phaseReached >= 3);
    }

    // ---------------- overrides ----------------

    @Override
    public boolean removeWhenFarAway(double distanceSqr) {
        // Never despawns by distance.
        return false;
    }

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        // Portals never move it out of its library.
        return false;
    }

    @Override
    public boolean isPushable() {
        // Collisions cannot shove it off its spot.
        return false;
    }

    @Override
    public void setCustomName(@Nullable Component name) {
        super.setCustomName(name);
        // Takes effect at once, but updateBossBar replaces it with the phase name, which wraps the
        // display name, within 10 ticks.
        bossEvent.setName(getDisplayName());
    }

    @Override
    protected @Nullable SoundEvent getAmbientSound() {
        // Reads the server field, so the idle ambient sound plays only when no move is running.
        return move == ArchivistPattern.Move.NONE ? ModSounds.ARCHIVIST_AMBIENT.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WITHER_HURT;
    }

    @Override
    public float getVoicePitch() {
        // A fixed 1.3 pitch for every voice sound.
        return 1.3f;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return ModSounds.ARCHIVIST_DEATH.get();
    }

    // Never attacks other library dwellers.
    @Override
    public boolean canAttack(LivingEntity target) {
        // Mirrors the exclusion isEnemy applies to area attacks, here for normal targeting and
        // melee.
        return !(target instanceof LibraryDweller) && super.canAttack(target);
    }
}
