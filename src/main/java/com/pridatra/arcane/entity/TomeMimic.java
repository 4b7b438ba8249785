/*
 * A hostile book mob sleeps until a non-creative, non-spectator player comes near or a living
 * attacker hurts it, then fights in a way set by its variant: pocket bites and retreats, grimoire
 * casts timed spells, ledger bites and swallows items. The synced awake flag and spell id gate
 * most goals and drive the client-side jaw and particle animation in tick. The server advances
 * every timer in customServerAiStep, which also runs the cast countdown once CastGoal has started
 * a spell. Swallowed stacks sit in the eaten list, persist through save data and drop on death.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * Tome Mimic — a book that bites. Three variants:
 *
 * <ul>
 *   <li><b>Pocket</b>: small and quick; backs off after each bite.</li>
 *   <li><b>Grimoire</b>: casts spells at targets in range and in sight.</li>
 *   <li><b>Ledger</b>: the big one; hits hardest and swallows items from
 *   players and from the floor.</li>
 * </ul>
 *
 * All three start <i>asleep</i> and wake when a player comes close or
 * something hurts them.
 */
public class TomeMimic extends VariantMonster {

    /**
     * These ids are the variant() values compared throughout, and NAMES lists the variants in the
     * same order.
     */
    public static final int POCKET = 0, GRIMOIRE = 1, LEDGER = 2;
    private static final String[] NAMES = {"pocket", "grimoire", "ledger"};

    public TomeMimic(EntityType<? extends TomeMimic> type, Level level) {
        super(type, level);
        this.xpReward = 7;
    }

    /**
     * Health, damage, speed and armor set here are overwritten per variant by applyVariantStats,
     * while knockback resistance and follow range keep these values for all three.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 16)
                .add(Attributes.SCALE, 1.25)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 3)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 16);
    }

    @Override public String[] variantNames() { return NAMES; }

    @Override
    protected int chooseVariant(VariantMobs.Zone zone, RandomSource random) {
        // Vault and scriptorium are tested before the plain restricted check, so a restricted
        // vault draws from 10/40/50 and never from 25/50/25.
        if (zone.is(LibraryLayout.Kind.VAULT) || zone.is(LibraryLayout.Kind.SCRIPTORIUM)) {
            return zone.restricted()
                    ? VariantMobs.weighted(random, 10, 40, 50)
                    : VariantMobs.weighted(random, 30, 10, 60);
        }
        if (zone.restricted()) return VariantMobs.weighted(random, 25, 50, 25);
        if (zone.is(LibraryLayout.Kind.STUDY)) return VariantMobs.weighted(random, 55, 30, 15);
        return VariantMobs.weighted(random, 75, 10, 15);
    }

    @Override
    protected void applyVariantStats(int v) {
        // For example, a ledger ends with 28 health, 5 damage, 0.24 speed, 6 armor and a scale
        // factor of 1.2, while a pocket gets 16, 3, 0.34, 2 and 0.75.
        base(Attributes.MAX_HEALTH, v == GRIMOIRE ? 22 : v == LEDGER ? 28 : 16);
        base(Attributes.ATTACK_DAMAGE, v == LEDGER ? 5 : 3);
        base(Attributes.MOVEMENT_SPEED, v == POCKET ? 0.34 : v == LEDGER ? 0.24 : 0.27);
        base(Attributes.ARMOR, v == LEDGER ? 6 : 2);
        this.scale(v == POCKET ? 0.75 : v == LEDGER ? 1.2 : 1.0);
    }

    // ------------------------------------------------------------------
    // State
    // ------------------------------------------------------------------

    private static final EntityDataAccessor<Boolean> DATA_AWAKE =
            SynchedEntityData.defineId(TomeMimic.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds a SPELL_* id, and anything other than SPELL_NONE means a cast is winding up; it is
     * synced so the client can open the jaw fully and show enchant particles.
     */
    private static final EntityDataAccessor<Integer> DATA_SPELL =
            SynchedEntityData.defineId(TomeMimic.class, EntityDataSerializers.INT);

    /** Most items the mimic holds at once; if killed, they come out. */
    private static final int MAX_EATEN = 12;
    /**
     * Filled both by bites (swallowFrom) and by GobbleGoal, and eaten() hands out this same list
     * rather than a copy.
     */
    private final List<ItemStack> eaten = new ArrayList<>();

    /**
     * Counts consecutive awake server steps without a living target; past 200 the mimic settles.
     */
    private int idleTicks;
    /**
     * Set to 50 after a pocket bite; while positive it blocks melee and keeps FleeGoal running.
     */
    private int fleeTicks;
    /**
     * Starts at 60, so a fresh grimoire waits 60 server steps before its first cast.
     */
    private int castCooldown = 60;
    /**
     * Counts up from 0 during a wind-up and is reset by startCast.
     */
    private int castTicks;

    public static final int SPELL_NONE = 0, SPELL_LIFT = 1, SPELL_HEX = 2, SPELL_SWAP = 3;
    /** Wind-up before a cast lands. */
    public static final int CAST_TICKS = 24;

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_AWAKE, false);
        builder.define(DATA_SPELL, SPELL_NONE);
    }

    public boolean awake() { return this.entityData.get(DATA_AWAKE); }
    public int spell() { return this.entityData.get(DATA_SPELL); }
    public List<ItemStack> eaten() { return eaten; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Only the awake flag and non-empty eaten stacks are written; the current spell and the
        // timers are not saved.
        output.putBoolean("Awake", awake());
        ValueOutput.TypedOutputList<ItemStack> list = output.list("Eaten", ItemStack.CODEC);
        for (ItemStack s : eaten) if (!s.isEmpty()) list.add(s);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        this.entityData.set(DATA_AWAKE, input.getBooleanOr("Awake", false));
        // Clearing first keeps a repeated load from stacking duplicate items onto the list.
        eaten.clear();
        input.list("Eaten", ItemStack.CODEC).ifPresent(l -> l.forEach(eaten::add));
        // A cast that was mid wind-up when saved does not resume after loading.
        this.entityData.set(DATA_SPELL, SPELL_NONE);
    }

    // ------------------------------------------------------------------
    // AI
    // ------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        // CastGoal claims MOVE, LOOK and JUMP, so while a spell winds up it blocks every
        // lower-priority movement and look goal.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CastGoal());
        // Pocket backs off after a bite.
        goalSelector.addGoal(2, new FleeGoal());
        // Beyond the vanilla checks, melee waits while the mimic is asleep, fleeing after a bite
        // or casting.
        goalSelector.addGoal(3, new MeleeAttackGoal(this, 1.25, true) {
            @Override public boolean canUse() {
                return awake() && fleeTicks <= 0 && spell() == SPELL_NONE && super.canUse();
            }
            @Override public boolean canContinueToUse() {
                return awake() && fleeTicks <= 0 && spell() == SPELL_NONE && super.canContinueToUse();
            }
        });
        // The ledger aims for loose items on the floor.
        goalSelector.addGoal(4, new GobbleGoal());
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8) {
            @Override public boolean canUse() { return awake() && super.canUse(); }
        });
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 8f) {
            @Override public boolean canUse() { return awake() && super.canUse(); }
        });
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Player targeting only happens while awake, but HurtByTargetGoal is not gated, and wake
        // also sets the target directly.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true,
                (t, l) -> awake()));
    }

    // ------------------------------------------------------------------
    // Animation
    // ------------------------------------------------------------------

    /** Jaw movement for the renderer: 0 shut, approaching 1 wide open. */
    public float open, openO;
    /** Frames of snap after a bite. */
    public int biteTicks;

    @Override
    public void tick() {
        super.tick();
        // Client-only animation: open eases toward 0 when asleep, 1 while casting and 0.55
        // otherwise, faster when awake; from shut and awake it reads 0.1375 after one tick and
        // about 0.24 after two.
        if (level().isClientSide()) {
            openO = open;
            float goal = !awake() ? 0 : spell() != SPELL_NONE ? 1 : 0.55f;
            open += (goal - open) * (awake() ? 0.25f : 0.12f);
            if (biteTicks > 0) biteTicks--;
            if (spell() != SPELL_NONE && random.nextInt(2) == 0) {
                level().addParticle(ParticleTypes.ENCHANT,
                        getRandomX(0.8), getY() + 0.6, getRandomZ(0.8), 0, 0.3, 0);
            }
        }
    }

    /** Renderer reads the jaw from this. 0 = shut, towards 1 = open. */
    public float openAmount(float partial) {
        // Blends the previous and current tick values by the partial tick so the jaw moves
        // smoothly between server ticks.
        return Mth.lerp(partial, openO, open);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 is the one doHurtTarget broadcasts after a landed bite, giving the client ten
        // ticks of snap; other ids keep the default handling.
        if (id == 4) biteTicks = 10;
        else super.handleEntityEvent(id);
    }

    // ------------------------------------------------------------------
    // Wake / sleep
    // ------------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // Both timers count down only on server AI steps, once per step.
        if (fleeTicks > 0) fleeTicks--;
        if (castCooldown > 0) castCooldown--;

        // While asleep it stops pathing and horizontal motion but keeps vertical speed so it can
        // still fall, then returns before idle and cast handling.
        if (!awake()) {
            getNavigation().stop();
            setDeltaMovement(0, getDeltaMovement().y, 0);
            // A grimoire notices players from 4.5 blocks, the other variants only from 2.6.
            double range = variant() == GRIMOIRE ? 4.5 : 2.6;
            Player near = level.getNearestPlayer(getX(), getY(), getZ(), range,
                    p -> !p.isSpectator() && !((Player) p).isCreative());
            if (near != null) wake(near);
            return;
        }

        LivingEntity target = getTarget();
        // Any living target resets the idle count, and settling waits until no spell is winding up
        // so a cast is never left stuck.
        if (target == null || !target.isAlive()) idleTicks++; else idleTicks = 0;
        if (idleTicks > 200 && spell() == SPELL_NONE) settle();

        // CastGoal only starts and holds a cast; the countdown and the landing happen here each
        // step.
        if (spell() != SPELL_NONE) tickCast(level, target);
    }

    /** Open up and come at whoever woke it. */
    public void wake(LivingEntity cause) {
        // Waking twice does nothing, so the target, hop and sounds apply only on the first wake.
        if (awake()) return;
        this.entityData.set(DATA_AWAKE, true);
        idleTicks = 0;
        setTarget(cause);
        // A small upward hop as it springs open.
        setDeltaMovement(getDeltaMovement().add(0, 0.42, 0));
        VariantMobs.layered(this, VariantMobs.MIMIC_WAKE.get(), 1.0f,
                variant() == POCKET ? 1.3f : 0.9f,
                VariantMobs.MIMIC_CHATTER.get(), 1.0f, 1.0f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.POOF, getX(), getY() + 0.3, getZ(),
                    8, 0.3, 0.1, 0.3, 0.02);
        }
    }

    /** Give up and go back to sleep. */
    public void settle() {
        // Clears the target too, so goals that need one stop until something wakes it again.
        this.entityData.set(DATA_AWAKE, false);
        setTarget(null);
        idleTicks = 0;
        VariantMobs.play(this, VariantMobs.MIMIC_SETTLE.get(), 0.8f, 1.0f);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // Only damage with a living source entity wakes it, and that entity becomes the target.
        if (hurt && !awake() && source.getEntity() instanceof LivingEntity attacker) {
            wake(attacker);
        }
        // A hit of 4 or more breaks the wind-up.
        if (hurt && spell() != SPELL_NONE && damage >= 4) {
            this.entityData.set(DATA_SPELL, SPELL_NONE);
            castCooldown = 80;
        }
        return hurt;
    }

    // ------------------------------------------------------------------
    // Attacks
    // ------------------------------------------------------------------

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        boolean hit = super.doHurtTarget(level, target);
        // A missed bite skips the event, sounds, flee timer and swallowing.
        if (!hit) return false;
        level.broadcastEntityEvent(this, (byte) 4);
        VariantMobs.layered(this, VariantMobs.MIMIC_BITE.get(), 1.0f,
                variant() == POCKET ? 1.4f : 1.0f,
                VariantMobs.MIMIC_CHATTER.get(), 0.6f, 1.2f);
        // Each landed pocket bite starts a 50-step retreat, and each landed ledger bite on a
        // player tries to swallow one stack.
        if (variant() == POCKET) fleeTicks = 50;
        if (variant() == LEDGER && target instanceof Player player) swallowFrom(player);
        return true;
    }

    /**
     * The ledger-mimic eats: a random item from the player's main
     * inventory, other than the selected slot. If it's killed the items drop.
     */
    public ItemStack swallowFrom(Player player) {
        // At 12 stored stacks nothing more is taken and EMPTY is returned.
        if (eaten.size() >= MAX_EATEN) return ItemStack.EMPTY;
        Inventory inv = player.getInventory();
        List<Integer> slots = new ArrayList<>();
        // Slots 0 to 35 are scanned, skipping the selected slot; if the only non-empty slot is the
        // selected one, the method returns EMPTY.
        for (int i = 0; i < 36; i++) {
            ItemStack s = inv.getItem(i);
            if (!s.isEmpty() && i != inv.getSelectedSlot()) slots.add(i);
        }
        if (slots.isEmpty()) return ItemStack.EMPTY;
        int slot = slots.get(random.nextInt(slots.size()));
        // The whole stack leaves the slot, and a copy of it is what gets stored.
        ItemStack taken = inv.removeItemNoUpdate(slot);
        eaten.add(taken.copy());
        VariantMobs.play(this, VariantMobs.MIMIC_GULP.get(), 1.0f, 1.0f);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(new ItemParticleOption(
                            ParticleTypes.ITEM, taken.getItem()),
                    getX(), getY() + 0.5, getZ(), 10, 0.2, 0.2, 0.2, 0.05);
        }
        if (player instanceof ServerPlayer sp) {
            sp.sendOverlayMessage(Component.translatable(
                    "message.arcane.tome_mimic.swallowed", taken.getHoverName()));
        }
        return taken;
    }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        // Each stored stack is dropped, then the list is cleared so a second call cannot drop the
        // same items again.
        for (ItemStack s : eaten) spawnAtLocation(level, s);
        eaten.clear();
    }

    // ------------------------------------------------------------------
    // Grimoire magic
    // ------------------------------------------------------------------

    /**
     * The wind-up: the spell lands after {@link #CAST_TICKS}. Lift
     * levitates the target, hex slows it, swap trades places.
     */
    public void startCast(int spell) {
        // Resetting castTicks here is what makes every spell land exactly CAST_TICKS steps after
        // it starts.
        this.entityData.set(DATA_SPELL, spell);
        castTicks = 0;
        getNavigation().stop();
        VariantMobs.layered(this, VariantMobs.MIMIC_CAST.get(), 1.0f, 0.8f,
                VariantMobs.WRAITH_FLUTTER.get(), 0.8f, 0.9f);
    }

    private void tickCast(ServerLevel level, LivingEntity target) {
        castTicks++;
        getNavigation().stop();
        if (target != null) getLookControl().setLookAt(target, 40f, 40f);

        int s = spell();
        SimpleParticleType particle =
                s == SPELL_LIFT ? ParticleTypes.END_ROD
                : s == SPELL_HEX ? ParticleTypes.WITCH : ParticleTypes.PORTAL;
        // Particles go out every third step of the wind-up.
        if (castTicks % 3 == 0) {
            level.sendParticles(particle, getX(), getY() + 0.7, getZ(),
                    4, 0.3, 0.2, 0.3, 0.05);
        }
        // castTicks is incremented before this check, so the spell lands on the 24th call to
        // tickCast.
        if (castTicks < CAST_TICKS) return;

        this.entityData.set(DATA_SPELL, SPELL_NONE);
        // The spell clears and a 70 to 99 step cooldown starts even when the target is gone and
        // nothing is cast.
        castCooldown = 70 + random.nextInt(30);
        if (target == null || !target.isAlive()) return;

        // The launch height scales with size; at scale 1.0 it is 0.6 blocks above the feet.
        Vec3 muzzle = new Vec3(getX(), getY() + 0.6 * getScale(), getZ());
        if (s == SPELL_LIFT || s == SPELL_HEX) {
            Vec3 dir = target.getEyePosition().subtract(muzzle).normalize();
            // Lift and hex both fire a bolt dealing 2 damage, lift carrying levitation with 30 as
            // the second argument and hex slowness with 100.
            ArcaneBolt bolt = new ArcaneBolt(level, this, dir)
                    .damage(2.0f)
                    .effect(s == SPELL_LIFT ? MobEffects.LEVITATION : MobEffects.SLOWNESS,
                            s == SPELL_LIFT ? 30 : 100);
            bolt.setPos(muzzle.x, muzzle.y, muzzle.z);
            level.addFreshEntity(bolt);
        } else if (s == SPELL_SWAP) {
            // Swap: mimic and target trade places.
            Vec3 a = position();
            // Both positions are captured before either teleport so each ends up exactly where the
            // other stood.
            Vec3 b = target.position();
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, a.x, a.y + 0.5, a.z,
                    20, 0.3, 0.4, 0.3, 0.05);
            level.sendParticles(ParticleTypes.REVERSE_PORTAL, b.x, b.y + 1.0, b.z,
                    20, 0.3, 0.6, 0.3, 0.05);
            target.teleportTo(a.x, a.y, a.z);
            teleportTo(b.x, b.y, b.z);
            VariantMobs.play(this, SoundEvents.ENDERMAN_TELEPORT, 0.8f, 1.3f);
        }
        // Plays after every landed spell, swap included, but not when the cast fizzled for lack of
        // a target.
        VariantMobs.play(this, VariantMobs.MIMIC_CAST.get(), 1.0f, 1.3f);
    }

    @Override protected SoundEvent getAmbientSound() {
        // A sleeping mimic makes no ambient sound.
        return awake() ? VariantMobs.MIMIC_CHATTER.get() : null;
    }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return VariantMobs.MIMIC_HURT.get(); }
    @Override protected SoundEvent getDeathSound() { return VariantMobs.MIMIC_DEATH.get(); }
    @Override public float getVoicePitch() {
        // Pocket speaks 30 percent higher and ledger 20 percent lower than the base pitch.
        return super.getVoicePitch() * (variant() == POCKET ? 1.3f : variant() == LEDGER ? 0.8f : 1.0f);
    }

    /** Asleep mimics don't get pushed around. */
    @Override public boolean isPushable() { return awake() && super.isPushable(); }
    /**
     * Distance never despawns it, so sleeping mimics stay where they were placed.
     */
    @Override public boolean removeWhenFarAway(double d) { return false; }

    // ------------------------------------------------------------------
    // Goals
    // ------------------------------------------------------------------

    private final class CastGoal extends Goal {
        /**
         * Holding MOVE, LOOK and JUMP keeps melee, flee, gobble, stroll and look goals idle during
         * a wind-up.
         */
        CastGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP)); }

        @Override public boolean canUse() {
            // Once a spell is running the goal stays usable regardless of variant, distance or
            // cooldown, so the cast always finishes or is interrupted.
            if (spell() != SPELL_NONE) return true;
            LivingEntity t = getTarget();
            if (variant() != GRIMOIRE || !awake() || t == null || castCooldown > 0) return false;
            // Squared distance between 9 and 196 means the target must be between 3 and 14 blocks
            // away.
            double d = distanceToSqr(t);
            // No opening volleys at point-blank.
            return d > 9 && d < 196 && hasLineOfSight(t);
        }

        /**
         * Ends only when the spell id returns to none, after landing in tickCast or after a heavy
         * hit.
         */
        @Override public boolean canContinueToUse() { return spell() != SPELL_NONE; }

        @Override public void start() {
            // If canUse passed because a cast is already running, start must not roll a new one.
            if (spell() != SPELL_NONE) return;
            LivingEntity t = getTarget();
            int roll = random.nextInt(3);
            // Within 6 blocks a swap roll is rerolled between lift and hex, so close targets get
            // lift or hex at one half each, while farther ones get each spell at one third.
            if (roll == 2 && t != null && distanceToSqr(t) < 36) roll = random.nextInt(2);
            startCast(roll == 0 ? SPELL_LIFT : roll == 1 ? SPELL_HEX : SPELL_SWAP);
        }

        @Override public boolean requiresUpdateEveryTick() { return true; }
    }

    /** Pocket-mimic's retreat: after a bite, runs away from its target
     * while the flee timer lasts. */
    private final class FleeGoal extends Goal {
        /**
         * Only MOVE is claimed, so looking at the target can continue while retreating.
         */
        FleeGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // Unlike the other combat goals this one does not check awake, only the timer and a
            // target.
            return fleeTicks > 0 && getTarget() != null;
        }

        @Override public boolean canContinueToUse() {
            // Once the timer runs out or the path ends, melee becomes usable again.
            return fleeTicks > 0 && !getNavigation().isDone();
        }

        @Override public void start() {
            LivingEntity t = getTarget();
            if (t == null) return;
            // Picks a spot up to 8 blocks across and 4 up or down away from the target; if none is
            // found no path is set.
            Vec3 away = DefaultRandomPos.getPosAway(TomeMimic.this, 8, 4, t.position());
            if (away != null) getNavigation().moveTo(away.x, away.y, away.z, 1.6);
        }
    }

    private final class GobbleGoal extends Goal {
        /**
         * The floor item being chased, cleared once eaten.
         */
        private ItemEntity item;

        GobbleGoal() { setFlags(EnumSet.of(Flag.MOVE)); }

        @Override public boolean canUse() {
            // The one-in-ten roll means only about one call in ten searches for items.
            if (variant() != LEDGER || !awake() || eaten.size() >= MAX_EATEN
                    || random.nextInt(10) != 0) return false;
            List<ItemEntity> items = level().getEntitiesOfClass(ItemEntity.class,
                    getBoundingBox().inflate(8, 2, 8), ItemEntity::isAlive);
            // The first live item in the box is taken, not the nearest one.
            item = items.isEmpty() ? null : items.get(0);
            return item != null;
        }

        @Override public boolean canContinueToUse() {
            return item != null && item.isAlive() && !getNavigation().isDone();
        }

        @Override public void start() {
            getNavigation().moveTo(item, 1.2);
        }

        @Override public void tick() {
            // Eating happens within about 1.4 blocks, since the squared distance must be under 2.
            if (item != null && item.isAlive() && distanceToSqr(item) < 2.0) {
                eaten.add(item.getItem().copy());
                item.discard();
                VariantMobs.play(TomeMimic.this, VariantMobs.MIMIC_GULP.get(), 1.0f, 1.1f);
                // Clearing the item makes canContinueToUse fail, ending the goal after the gulp.
                item = null;
            }
        }
    }
}
