/*
 * Drives a hostile shelf-dwelling monster through a synchronized phase machine. NONE covers
 * ordinary walking and melee, DIVE, UNDER and EMERGE form a burrow that moves it beside a shelf
 * near its target, and CHEW eats a shelf to heal. The server advances each phase in
 * customServerAiStep, while BurrowGoal and ChewGoal only start a phase and then hold their goal
 * slot until it ends. DATA_PHASE carries the phase to clients, where clientTick animates the jaw
 * and fills a yaw ring buffer that segmentYaw turns into tail bends. Damage, picking, pushing and
 * ambient sound all check the current phase.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.Arrays;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A bookshelf worm. With a shelf beside it and a target at mid range it dives, travels unseen and
 * surfaces next to a shelf near the target. The ancient variant chews shelves away to heal.
 *
 * <p>Tail segments are rendered from a history of recorded body yaw.
 */
public class Bookwyrm extends VariantMonster {

    /**
     * Variant indices, matching the positions of the names in NAMES.
     */
    public static final int COMMON = 0;
    public static final int GLOSSY = 1;
    public static final int ANCIENT = 2;
    private static final String[] NAMES = {"common", "glossy", "ancient"};

    /** Render segments behind the head. */
    public static final int SEGMENTS = 7;

    /**
     * DATA_PHASE stores these ordinals, so reordering the constants changes what synced values
     * mean.
     */
    public enum Phase {NONE, DIVE, UNDER, EMERGE, CHEW}

    /**
     * Synced so that phase() on the client sees what the server sets, which drives the jaw
     * animation and chew particles.
     */
    private static final EntityDataAccessor<Integer> DATA_PHASE =
            SynchedEntityData.defineId(Bookwyrm.class, EntityDataSerializers.INT);

    /**
     * Steps since the last setPhase, counted only in the server AI step; every phase timing reads
     * it.
     */
    private int phaseTicks;
    /**
     * A fresh worm waits 60 AI steps before its first burrow. The cooldown keeps counting during
     * the burrow itself: DIVE takes 10 steps and UNDER 32, so after a reset to 160 about 118 steps
     * remain on surfacing.
     */
    private int burrowCooldown = 60;
    /**
     * Zero lets ChewGoal consider chewing at once; a finished chew sets it to 140, an interrupted
     * one to 100.
     */
    private int chewCooldown = 0;

    /** Where we surface: the shelf near the target and the standing spot beside it. */
    private @Nullable BlockPos emergeShelf;
    /**
     * Bottom centre of the standing block chosen by pickEmergeSpot, where emerge teleports the
     * worm; null when no spot was found.
     */
    private @Nullable Vec3 emergeAt;
    /**
     * Shelf being eaten during CHEW; tickChew ends the phase if this is null or no longer holds a
     * shelf.
     */
    private @Nullable BlockPos chewShelf;

    // --- client-side body-yaw history for tail segments -------------------------------

    private final float[] yawHistory = new float[64];
    /**
     * Index of the newest entry in the 64-slot yawHistory ring; it advances by one per recorded
     * entry and wraps with modulo.
     */
    private int historyHead;
    /**
     * Position at the last recorded entry, not at the previous tick, so slow movement still adds
     * up to a new entry over several ticks.
     */
    private double lastX;
    private double lastZ;
    /**
     * False until the first client tick fills the whole ring with the current yaw, so the tail
     * starts straight instead of bending toward zero yaw.
     */
    private boolean historyInit;

    /** Eased jaw open amount. */
    public float jawO;
    /**
     * jawO keeps last tick's value for interpolation; only clientTick writes either, so both stay
     * at zero on the server.
     */
    public float jaw;

    // --- target remembered when the burrow started -------------------------------------

    private @Nullable LivingEntity burrowTarget;

    public Bookwyrm(EntityType<? extends Bookwyrm> type, Level level) {
        super(type, level);
        this.xpReward = 9;
    }

    /**
     * Default attributes for registration; applyVariantStats then passes its own per-variant
     * health, damage, armor and speed values to base().
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 30.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.ATTACK_DAMAGE, 5.0D)
                .add(Attributes.ARMOR, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.FOLLOW_RANGE, 24.0D);
    }

    @Override
    public String[] variantNames() {
        return NAMES;
    }

    @Override
    protected int chooseVariant(VariantMobs.Zone zone, RandomSource random) {
        // Checked first, so a restricted vault uses these weights rather than the vault ones; this
        // is the only branch whose third weight is nonzero.
        if (zone.restricted()) return VariantMobs.weighted(random, 20, 35, 45);
        if (zone.is(LibraryLayout.Kind.VAULT)) return VariantMobs.weighted(random, 30, 70, 0);
        return VariantMobs.weighted(random, 70, 30, 0);
    }

    @Override
    protected void applyVariantStats(int v) {
        // Every variant gets a value for each stat, with COMMON and any unknown index taking the
        // default arms.
        base(Attributes.MAX_HEALTH, switch (v) {
            case GLOSSY -> 32.0D;
            case ANCIENT -> 46.0D;
            default -> 28.0D;
        });
        base(Attributes.ATTACK_DAMAGE, v == ANCIENT ? 7.0D : 5.0D);
        base(Attributes.ARMOR, v == GLOSSY ? 4.0D : 2.0D);
        base(Attributes.MOVEMENT_SPEED, v == ANCIENT ? 0.23D : 0.27D);
        scale(v == ANCIENT ? 1.25D : 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Starts at 0, the NONE ordinal.
        builder.define(DATA_PHASE, 0);
    }

    public Phase phase() {
        // Clamping maps an out-of-range ordinal to the nearest end instead of throwing: -1 gives
        // NONE, 9 gives CHEW.
        int i = Mth.clamp(entityData.get(DATA_PHASE), 0, Phase.values().length - 1);
        return Phase.values()[i];
    }

    private void setPhase(Phase p) {
        entityData.set(DATA_PHASE, p.ordinal());
        // Resetting here makes each phase time itself from its own start; setting the same phase
        // again restarts its timer.
        phaseTicks = 0;
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // A loaded worm never stays stuck underground.
        setPhase(Phase.NONE);
        setInvisible(false);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Burrow and chew outrank melee, and the melee subclass below also refuses any phase but
        // NONE, so melee stops while a burrow or chew runs.
        goalSelector.addGoal(1, new BurrowGoal());
        goalSelector.addGoal(2, new ChewGoal());
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.15D, true) {
            @Override
            public boolean canUse() {
                return phase() == Phase.NONE && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return phase() == Phase.NONE && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10.0F));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    // --- tail yaw history -------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        // Animation and tail history run only on the client; server behaviour runs from
        // customServerAiStep.
        if (level().isClientSide()) clientTick();
    }

    private void clientTick() {
        if (!historyInit) {
            Arrays.fill(yawHistory, this.yBodyRot);
            lastX = getX();
            lastZ = getZ();
            historyInit = true;
        }
        // Horizontal distance only, measured from the last recorded point.
        double moved = Math.hypot(getX() - lastX, getZ() - lastZ);
        // An entry is pushed each time the worm has covered more than 0.12 blocks, so the tail
        // shape follows distance travelled rather than elapsed time.
        if (moved > 0.12D) {
            historyHead = (historyHead + 1) % yawHistory.length;
            yawHistory[historyHead] = this.yBodyRot;
            lastX = getX();
            lastZ = getZ();
        } else {
            // Barely moving: ease the stored headings toward the current body yaw so the tail
            // straightens out.
            yawHistory[historyHead] = this.yBodyRot;
            // Each stored yaw moves at most 3 degrees per tick the short way round, so a 90 degree
            // bend takes 30 still ticks to straighten.
            for (int i = 0; i < yawHistory.length; i++) {
                float diff = Mth.wrapDegrees(this.yBodyRot - yawHistory[i]);
                yawHistory[i] += Mth.clamp(diff, -3.0F, 3.0F);
            }
        }

        jawO = jaw;
        // CHEW swings between 0.1 and 0.9, EMERGE opens fully, a swing or a target within 3 blocks
        // (9 squared) gives 0.6, and otherwise the jaw stays almost closed.
        float jawTarget = phase() == Phase.CHEW ? 0.5F + 0.4F * Mth.sin(tickCount * 0.9F)
                : (phase() == Phase.EMERGE ? 1.0F
                : isSwinging() || (getTarget() != null && distanceToSqr(getTarget()) < 9.0D) ? 0.6F
                : 0.08F);
        // Closes 35% of the remaining gap per tick: from 0 toward 1.0 it reads 0.35, then about
        // 0.58.
        jaw += (jawTarget - jaw) * 0.35F;

        // A coin flip per tick, so about half the chewing ticks add a client-side ash particle.
        if (phase() == Phase.CHEW && random.nextInt(2) == 0) {
            level().addParticle(ParticleTypes.WHITE_ASH, getX(), getY() + 0.5D, getZ(), 0.0D, 0.05D, 0.0D);
        }
    }

    /** Yaw of segment {@code i} relative to the one in front of it, taken from the yaw history. */
    public float segmentYaw(int i) {
        int spacing = 3; // history entries per segment
        // Segment i reads the entry 3*i steps back and its follower 3*(i+1); floorMod wraps
        // negatives, so head 2 with i 1 reads index 63. With 7 segments the deepest offset is 24,
        // well inside the 64-slot ring.
        float head = yawHistory[Math.floorMod(historyHead - i * spacing, yawHistory.length)];
        float next = yawHistory[Math.floorMod(historyHead - (i + 1) * spacing, yawHistory.length)];
        // Wrapping turns a step from 350 to 10 degrees into +20 rather than -340, and the clamp
        // caps any single bend at 40 degrees.
        return Mth.clamp(Mth.wrapDegrees(next - head), -40.0F, 40.0F);
    }

    // --- server AI --------------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Counted before the switch, so the first step of a phase sees phaseTicks 1.
        phaseTicks++;
        if (burrowCooldown > 0) burrowCooldown--;
        if (chewCooldown > 0) chewCooldown--;

        switch (phase()) {
            case DIVE -> {
                // Sinking in: hold still and throw shelf debris, then vanish.
                getNavigation().stop();
                // Vertical speed is kept so the worm can still fall while diving.
                setDeltaMovement(0.0D, getDeltaMovement().y, 0.0D);
                // Debris on even steps gives five bursts across the 10 DIVE steps, the last on the
                // step that vanishes.
                if (phaseTicks % 2 == 0) shelfBurst(level, blockPosition(), 6);
                if (phaseTicks >= 10) {
                    setInvisible(true);
                    setPhase(Phase.UNDER);
                    // Cleared so UNDER picks a fresh spot at its fourth step instead of reusing
                    // the previous burrow's.
                    emergeShelf = null;
                }
            }
            case UNDER -> {
                getNavigation().stop();
                setDeltaMovement(0.0D, 0.0D, 0.0D);
                // Falls back to the target saved by startBurrow when the current target is lost
                // while hidden.
                LivingEntity target = getTarget() != null ? getTarget() : burrowTarget;
                // Pick the exit spot shortly after vanishing, then telegraph it with debris and
                // chewing sounds before surfacing.
                if (emergeShelf == null && phaseTicks == 4) {
                    // Runs only at step 4; if no spot is found, emergeShelf stays null and the
                    // search is not retried.
                    pickEmergeSpot(level, target);
                }
                // From step 12 to 31 the chosen shelf sprays debris every third step and a chew
                // sound plays every sixth, marking the exit; nothing shows when no spot was found.
                if (emergeShelf != null && phaseTicks >= 12) {
                    if (phaseTicks % 3 == 0) shelfBurst(level, emergeShelf, 5);
                    if (phaseTicks % 6 == 0) {
                        VariantMobs.play(this, VariantMobs.WYRM_CHEW.get(), 0.6F, 1.4F);
                    }
                }
                // At step 32 the worm surfaces whether or not a spot was found; without one,
                // emerge leaves it where it dived.
                if (phaseTicks >= 32) {
                    emerge(level, target);
                }
            }
            case EMERGE -> {
                LivingEntity target = getTarget();
                // Contact in the first 6 EMERGE steps, with the worm's box grown by 0.6, lands one
                // bite and ends the phase at once, so the ambush can hit only once.
                if (target != null && phaseTicks <= 6
                        && getBoundingBox().inflate(0.6D).intersects(target.getBoundingBox())) {
                    doHurtTarget(level, target);
                    setPhase(Phase.NONE);
                }
                // Without contact, EMERGE ends when phaseTicks reaches 11.
                if (phaseTicks > 10) setPhase(Phase.NONE);
            }
            case CHEW -> tickChew(level);
            default -> {
            }
        }
    }

    /** Entry from {@link BurrowGoal}: remember the target and start diving. */
    public void startBurrow() {
        // Captured before the worm vanishes so UNDER and emerge can fall back to it.
        burrowTarget = getTarget();
        setPhase(Phase.DIVE);
        burrowCooldown = 160;
        VariantMobs.layered(this, VariantMobs.WYRM_BURROW.get(), 1.0F, 1.0F,
                VariantMobs.WYRM_AMBIENT.get(), 0.7F, 0.6F);
    }

    /**
     * Where to surface: a free spot beside a shelf near the target, preferring the one whose
     * distance to the target is closest to 2.5 blocks.
     */
    private void pickEmergeSpot(ServerLevel level, @Nullable LivingEntity target) {
        // Searches around the target, or around the worm itself without one: a 13 by 13 area from
        // one block below to two above.
        BlockPos center = target != null ? target.blockPosition() : blockPosition();
        BlockPos shelf = null;
        Vec3 at = null;
        double best = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(center.offset(-6, -1, -6), center.offset(6, 2, 6))) {
            if (!isShelf(level.getBlockState(p))) continue;
            for (Direction d : Direction.Plane.HORIZONTAL) {
                BlockPos stand = p.relative(d);
                // The block beside the shelf and the one above it must both be air.
                if (!level.getBlockState(stand).isAir() || !level.getBlockState(stand.above()).isAir()) {
                    continue;
                }
                BlockPos floor = stand.below();
                // When that spot has no floor, it steps down one block, provided the block below
                // that is not air; deeper drops are skipped.
                if (level.getBlockState(floor).isAir()) {
                    if (level.getBlockState(floor.below()).isAir()
                            || !level.getBlockState(floor.above()).isAir()) continue;
                    stand = floor;
                }
                // Score is how far the stand lies from 2.5 blocks of the target: 3 blocks away
                // scores 0.5, 1 block scores 1.5. Without a target every score is 0, so the first
                // candidate wins because later ones must be strictly lower.
                double d2 = target == null ? 0.0D
                        : Math.abs(Math.sqrt(stand.distSqr(target.blockPosition())) - 2.5);
                if (d2 < best) {
                    best = d2;
                    // betweenClosed yields a reused mutable position, so the winner is copied.
                    shelf = p.immutable();
                    at = Vec3.atBottomCenterOf(stand);
                }
            }
        }
        // Both stay null if no shelf had a usable side.
        emergeShelf = shelf;
        emergeAt = at;
    }

    private void emerge(ServerLevel level, @Nullable LivingEntity target) {
        if (emergeAt != null) {
            teleportTo(emergeAt.x, emergeAt.y, emergeAt.z);
            if (target != null) {
                setTarget(target);
                double dx = target.getX() - getX();
                double dz = target.getZ() - getZ();
                // Yaw from the offset: a target along +Z gives 0 degrees, one along +X gives
                // atan2(1, 0) = 90 degrees negated, so -90.
                float yaw = (float) -Mth.atan2(dx, dz) * Mth.RAD_TO_DEG;
                setYRot(yaw);
                // Body and head yaw are set too, so the model and tail face the target at once.
                yBodyRot = yaw;
                yHeadRot = yaw;
                // A short hop toward the target.
                setDeltaMovement(new Vec3(dx, 0.0D, dz).normalize().scale(0.55D).add(0.0D, 0.25D, 0.0D));
            }
            if (emergeShelf != null) shelfBurst(level, emergeShelf, 18);
        }
        // Runs even without a spot, so a failed search still ends the burrow in place.
        setInvisible(false);
        setPhase(Phase.EMERGE);
        VariantMobs.layered(this, VariantMobs.WYRM_EMERGE.get(), 1.2F, 1.0F,
                VariantMobs.WYRM_BURROW.get(), 0.8F, 1.3F);
    }

    /**
     * Sends bookshelf block particles plus half as many ash particles, 0.6 above the block's
     * bottom; integer division makes count 5 give 2 ash.
     */
    private static void shelfBurst(ServerLevel level, BlockPos pos, int count) {
        level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.BOOKSHELF.defaultBlockState()),
                pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D, count, 0.4D, 0.4D, 0.4D, 0.05D);
        level.sendParticles(ParticleTypes.WHITE_ASH,
                pos.getX() + 0.5D, pos.getY() + 0.6D, pos.getZ() + 0.5D, count / 2, 0.5D, 0.5D, 0.5D, 0.02D);
    }

    /**
     * Accepts vanilla shelves, the mod's library shelf, and any block whose registry path ends in
     * knowledge_shelf, in any namespace.
     */
    public static boolean isShelf(BlockState state) {
        return state.is(Blocks.BOOKSHELF)
                || state.is(Blocks.CHISELED_BOOKSHELF)
                || state.is(ModBlocks.LIBRARY_BOOKSHELF.get())
                || BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().endsWith("knowledge_shelf");
    }

    private @Nullable BlockPos adjacentShelf(int radius) {
        BlockPos mine = blockPosition();
        // Covers the worm's block level and the level above, returning the first shelf in
        // iteration order, not the nearest.
        for (BlockPos p : BlockPos.betweenClosed(
                mine.offset(-radius, 0, -radius), mine.offset(radius, 1, radius))) {
            if (isShelf(level().getBlockState(p))) return p.immutable();
        }
        return null;
    }

    // --- chewing ----------------------------------------------------------------------

    public void startChew(BlockPos shelf) {
        chewShelf = shelf.immutable();
        setPhase(Phase.CHEW);
    }

    private void tickChew(ServerLevel level) {
        getNavigation().stop();
        // Ends the chew if the shelf vanished or was replaced partway, for example broken by a
        // player.
        if (chewShelf == null || !isShelf(level.getBlockState(chewShelf))) {
            setPhase(Phase.NONE);
            return;
        }
        getLookControl().setLookAt(Vec3.atCenterOf(chewShelf));
        if (phaseTicks % 5 == 0) {
            shelfBurst(level, chewShelf, 4);
            VariantMobs.play(this, VariantMobs.WYRM_CHEW.get(), 0.9F, 0.8F + random.nextFloat() * 0.2F);
        }
        // After 40 steps, which means 8 bursts at every fifth step, the worm heals 12 whether or
        // not griefing rules let it remove the shelf.
        if (phaseTicks >= 40) {
            if (Services.PLATFORM.canGrief(level, this)) {
                // false means the shelf drops nothing.
                level.destroyBlock(chewShelf, false, this);
            }
            heal(12.0F);
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.8D, getZ(), 8, 0.4D, 0.3D, 0.4D, 0.0D);
            chewCooldown = 140; // pause before the next shelf
            chewShelf = null;
            setPhase(Phase.NONE);
        }
    }

    // --- defence ----------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Read before damage applies, so the interrupt check below sees the phase the hit landed
        // in.
        Phase p = phase();
        // Untouchable once it has sunk into the shelf.
        if (p == Phase.UNDER || (p == Phase.DIVE && phaseTicks > 6)) {
            // DIVE is protected only after step 6, leaving a brief window to hit the worm as it
            // starts to sink.
            return false;
        }
        if (variant() == GLOSSY && !source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            Vec3 src = source.getSourcePosition();
            // Damage without a source position skips the directional check.
            if (src != null) {
                Vec3 facing = Vec3.directionFromRotation(0.0F, this.yBodyRot);
                // Flattened to the horizontal plane, so height difference does not change the
                // angle.
                Vec3 toSrc = src.subtract(position()).multiply(1.0D, 0.0D, 1.0D).normalize();
                // The cosine of the angle between facing and attacker: above 0.45 is within about
                // 63 degrees of straight ahead, and below -0.2 is more than about 102 degrees
                // away, behind the worm.
                double dot = facing.dot(toSrc);
                if (dot > 0.45D) {
                    damage *= 0.25F; // armoured front deflects most of a hit from ahead
                    VariantMobs.play(this, VariantMobs.WYRM_CLANK.get(), 1.0F, 1.0F);
                    level.sendParticles(ParticleTypes.CRIT, getX() + facing.x * 0.8D, getY() + 0.6D,
                            getZ() + facing.z * 0.8D, 10, 0.2D, 0.2D, 0.2D, 0.2D);
                } else if (dot < -0.2D) {
                    damage *= 1.25F; // the back takes extra
                }
            }
        }
        // Adjustments apply before the superclass, so a 10 damage hit from the front arrives as
        // 2.5.
        boolean hurt = super.hurtServer(level, source, damage);
        // A solid hit interrupts chewing.
        if (hurt && p == Phase.CHEW && damage >= 3.0F) {
            // The 3.0 threshold compares the damage after adjustment; the 100 step cooldown is
            // shorter than the 140 after a finished chew.
            setPhase(Phase.NONE);
            chewCooldown = 100;
            VariantMobs.play(this, VariantMobs.WYRM_HURT.get(), 1.0F, 0.6F);
        }
        return hurt;
    }

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        if (hit) VariantMobs.play(this, VariantMobs.WYRM_EMERGE.get(), 0.6F, 1.5F);
        return hit;
    }

    @Override
    public boolean isPickable() {
        // Can't be targeted while underground.
        return phase() != Phase.UNDER && super.isPickable();
    }

    @Override
    public boolean isPushable() {
        // Pushing is off in every phase but NONE, so collisions can't shift the worm while it
        // dives, hides, surfaces or chews.
        return phase() == Phase.NONE && super.isPushable();
    }

    // --- sounds -----------------------------------------------------------------------

    @Override
    protected SoundEvent getAmbientSound() {
        // Silent while hidden, so ambient sounds don't give away its position.
        return phase() == Phase.UNDER ? null : VariantMobs.WYRM_AMBIENT.get();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return VariantMobs.WYRM_HURT.get();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return VariantMobs.WYRM_DEATH.get();
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        // Only ticks whose count divides by 4 produce a step sound, a quiet low-pitched silverfish
        // step.
        if (tickCount % 4 == 0) playSound(SoundEvents.SILVERFISH_STEP, 0.3F, 0.6F);
    }

    // --- goals ------------------------------------------------------------------------

    /**
     * Dives when the target is at mid range and a shelf is close by; keeps running until the worm
     * has surfaced again. The glossy variant never burrows.
     */
    private final class BurrowGoal extends Goal {
        BurrowGoal() {
            // Claims move, look and jump so that lower goals using those flags can't run during a
            // burrow.
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
        }

        @Override
        public boolean canUse() {
            Phase p = Bookwyrm.this.phase();
            // Returning true mid-burrow lets the goal regain its slot if it was stopped, and
            // start() then skips startBurrow.
            if (p == Phase.DIVE || p == Phase.UNDER || p == Phase.EMERGE) return true;
            LivingEntity t = Bookwyrm.this.getTarget();
            // The glossy variant never starts one; a burrow also needs no other phase, a target,
            // an expired cooldown and footing on the ground.
            if (Bookwyrm.this.variant() == GLOSSY || p != Phase.NONE || t == null
                    || burrowCooldown > 0 || !Bookwyrm.this.onGround()) {
                return false;
            }
            double d = Bookwyrm.this.distanceToSqr(t);
            // Squared distance between 16 and 400 means 4 to 20 blocks; a shelf within 2 blocks is
            // needed, and a 1 in 10 roll per check spreads out the dive.
            return d > 16.0D && d < 400.0D && adjacentShelf(2) != null && random.nextInt(10) == 0;
        }

        @Override
        public boolean canContinueToUse() {
            Phase p = Bookwyrm.this.phase();
            return p == Phase.DIVE || p == Phase.UNDER || p == Phase.EMERGE;
        }

        @Override
        public void start() {
            if (Bookwyrm.this.phase() == Phase.NONE) startBurrow();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }
    }

    /** Wounded ancient worms walk to a nearby shelf and chew it. */
    private final class ChewGoal extends Goal {
        /**
         * Shelf being walked to; cleared on arrival or when the goal stops.
         */
        private @Nullable BlockPos shelf;

        ChewGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // While CHEW runs the goal stays claimable, keeping lower movement goals out.
            if (Bookwyrm.this.phase() == Phase.CHEW) return true;
            if (Bookwyrm.this.variant() != ANCIENT || Bookwyrm.this.phase() != Phase.NONE
                    || chewCooldown > 0) return false;
            // Only at or below 60% health: with a 46 maximum the worm starts looking at 27.6 or
            // less.
            if (Bookwyrm.this.getHealth() > Bookwyrm.this.getMaxHealth() * 0.6F) return false;
            shelf = adjacentShelf(6);
            return shelf != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Keeps walking while navigation has a path; if the path ends short of the shelf, the
            // goal ends and canUse must find one again.
            return Bookwyrm.this.phase() == Phase.CHEW
                    || (shelf != null && Bookwyrm.this.phase() == Phase.NONE
                    && !getNavigation().isDone());
        }

        @Override
        public void start() {
            if (Bookwyrm.this.phase() != Phase.CHEW && shelf != null) {
                // Paths to the shelf block itself at 1.2 speed; tick decides arrival by distance
                // rather than path completion.
                getNavigation().moveTo(shelf.getX() + 0.5D, shelf.getY(), shelf.getZ() + 0.5D, 1.2D);
            }
        }

        @Override
        public void tick() {
            if (Bookwyrm.this.phase() == Phase.NONE && shelf != null
                    && distanceToSqr(Vec3.atCenterOf(shelf)) < 3.2D) {
                startChew(shelf);
                // Cleared so tick doesn't restart the chew; the goal then continues through the
                // CHEW check in canContinueToUse.
                shelf = null;
            }
        }

        @Override
        public void stop() {
            shelf = null;
        }
    }
}
