package com.pridatra.arcane.entity;

import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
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
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The Silent Librarian. Four variants share one body and one AI.
 *
 * <p>The Shusher gathers a hush and, when it lands, slows and weakens every player close by. The
 * Clerk walks over, hits, and lifts an item from your inventory; carrying it, it keeps away from
 * you and, once done fleeing, files the item into the nearest container.
 *
 * <p>The Censor's bolts blind, and when it is hurt it bursts into a cloud of ink. The Head
 * Librarian calls every calm librarian nearby into the fight when first provoked, and keeps
 * strengthening the ones around it while it has a target.
 *
 * <p>{@link SilentLibrarian#canAttack} refuses anything that is a {@link LibraryDweller}, so they
 * argue with you but never with each other.
 */
public class SilentLibrarian extends Monster implements RangedAttackMob, LibraryDweller, CreatureVisuals {

    /** The four stocks the hall keeps librarians in. */
    public enum Variant {
        /** The common one. */
        SHUSHER(60, 25),
        /** The one who walks off with your things. */
        CLERK(30, 15),
        /** An ink-flinger. */
        CENSOR(10, 35),
        /** The Head Librarian, only found in restricted areas. */
        HEAD(0, 25);

        /**
         * Normal weights 60/30/10/0, restricted 25/15/35/25; both sum to 100.
         */
        final int normalWeight;
        final int restrictedWeight;

        Variant(int normalWeight, int restrictedWeight) {
            this.normalWeight = normalWeight;
            this.restrictedWeight = restrictedWeight;
        }

        /** The lowercase id the variant goes by on disk and in the translation key. */
        public String id() {
            // Locale.ROOT keeps the id the same under any default locale, such as Turkish casing
            // of I.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    /** Ticks a hush takes to land (synced via {@link #DATA_TELL}). */
    public static final int HUSH_TELL = 20;

    /** How far a hush reaches, in blocks. */
    public static final double HUSH_RADIUS = 10.0;

    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(SilentLibrarian.class, EntityDataSerializers.INT);
    /** >0 while a hush gathers — ticks until it lands. */
    private static final EntityDataAccessor<Integer> DATA_TELL =
            SynchedEntityData.defineId(SilentLibrarian.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_CARRYING =
            SynchedEntityData.defineId(SilentLibrarian.class, EntityDataSerializers.BOOLEAN);

    /** Ticks left while the librarian is trained on a player. */
    private int angerTicks;
    /** Ticks until the next hush (Shusher). */
    private int hushCooldown = 60;
    /** Ticks until the Censor's next ink burst. */
    private int inkCooldown;
    /** Ticks until the Head's next buff of the librarians around it. */
    private int rallyCooldown;
    /** Ticks until the Clerk can steal again. */
    private int stealCooldown;
    /** Ticks the Clerk flees before it files the item away. */
    private int fleeTicks;
    /** What the Clerk is carrying away. */
    private ItemStack stolen = ItemStack.EMPTY;

    /** Server-side swing countdown, broadcast to clients as entity event 4. */
    private int attackAnim;

    /** Idle librarians stir when a player comes this close. */
    public static final double NOTICE_RANGE = 12.0;

    public SilentLibrarian(EntityType<? extends SilentLibrarian> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 20 health for the Clerk is the variant stat — applied when it is chosen, not here.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 26.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 24.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_VARIANT, 0);
        builder.define(DATA_TELL, 0);
        builder.define(DATA_CARRYING, false);
    }

    /** The current variant. */
    public Variant variant() {
        // floorMod wraps any stored int into range, so a negative or too large index maps to a
        // variant instead of throwing.
        return Variant.values()[Math.floorMod(entityData.get(DATA_VARIANT), Variant.values().length)];
    }

    /** Swap the variant and re-apply its base stats. */
    public void setVariant(Variant variant) {
        entityData.set(DATA_VARIANT, variant.ordinal());
        applyStats(variant);
    }

    private void applyStats(Variant variant) {
        // 26 matches the default in createAttributes; the Head also grows to 1.15 scale.
        double health = variant == Variant.HEAD ? 40 : variant == Variant.CLERK ? 20 : 26;
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(variant == Variant.CLERK ? 0.30 : 0.25);
        getAttribute(Attributes.SCALE).setBaseValue(variant == Variant.HEAD ? 1.15 : 1.0);
        // Health only drops to fit a smaller max, or fills on the very first tick; a later switch
        // to a larger max leaves current health where it was. Switching a 40-health Head to Clerk
        // drops it to 20.
        if (getHealth() > health || tickCount == 0) {
            setHealth((float) health);
        }
    }

    /** The variant index used for rendering. */
    @Override
    public int variantIndex() {
        return variant().ordinal();
    }

    /** 0 at rest, rising to 1 as a hush gathers and lands. */
    @Override
    public float actionProgress(float partialTick) {
        int tell = entityData.get(DATA_TELL);
        // The tell counts down from 20: at tell 20 this is 0; at tell 10 with partialTick 0.5 it
        // is 1 − 9.5/20 = 0.525.
        return tell <= 0 ? 0.0F : 1.0F - Math.max(0.0F, tell - partialTick) / (float) HUSH_TELL;
    }

    /** The ~10-tick swing, eased out, for any variant on any blow. */
    @Override
    public float attackProgress(float partialTick) {
        // Runs from 1 at the start of a swing down to 0: attackAnim 5 at partialTick 0.5 gives
        // 0.45.
        return attackAnim <= 0 ? 0.0F : Math.max(0.0F, attackAnim - partialTick) / 10.0F;
    }

    /** Whether a stolen item is being carried off. */
    @Override
    public boolean visualFlag() {
        return entityData.get(DATA_CARRYING);
    }

    /**
     * Rolls a variant from the zone's weights. Restricted studies get the Head Librarian one time
     * in three before the weighted roll.
     */
    public static Variant pickVariant(CreatureZones zone, RandomSource random) {
        // HEAD has weight 0 outside restricted zones. Each column of weights sums to 100.
        if (zone.restricted() && zone.in(LibraryLayout.Kind.STUDY) && random.nextInt(3) == 0) {
            return Variant.HEAD;
        }
        return CreatureZones.pick(Variant.values(),
                v -> zone.restricted() ? v.restrictedWeight : v.normalWeight,
                random);
    }

    @Override
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, data);
        CreatureZones zone = CreatureZones.at(level, blockPosition());
        setVariant(pickVariant(zone, random));
        // Fills to the chosen variant's max whatever applyStats left.
        setHealth(getMaxHealth());
        return result;
    }

    // -------------------------------------------------------------------------
    // Identity: the variants share one entity type, so the name is keyed per variant.
    // -------------------------------------------------------------------------

    @Override
    protected Component getTypeName() {
        // One translation key per variant: the type's description id plus, say, ".clerk".
        return Component.translatable(getType().getDescriptionId() + "." + variant().id());
    }

    // -------------------------------------------------------------------------
    // Persistence
    // -------------------------------------------------------------------------

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // Stored by name, not ordinal, so reordering the enum keeps saves readable. A missing key
        // reads back as "shusher".
        output.putString("Variant", variant().id());
        output.putInt("Anger", angerTicks);
        output.putInt("Flee", fleeTicks);
        if (!stolen.isEmpty()) {
            output.store("Stolen", ItemStack.CODEC, stolen);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Sets the raw index rather than calling setVariant: tickCount is still 0 while loading,
        // so applyStats would refill the saved health to max.
        entityData.set(DATA_VARIANT, CreatureZones.byName(Variant.values(), input.getStringOr("Variant", "shusher")).ordinal());
        angerTicks = input.getIntOr("Anger", 0);
        fleeTicks = input.getIntOr("Flee", 0);
        stolen = input.read("Stolen", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        entityData.set(DATA_CARRYING, !stolen.isEmpty());
        // A hush gathering at save time is dropped, not resumed.
        entityData.set(DATA_TELL, 0);
    }

    // -------------------------------------------------------------------------
    // Goals
    // -------------------------------------------------------------------------

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new FleeWithLootGoal());
        // Both attack goals share priority 2 and split by variant in canUse, so only one ever
        // runs. The ranged one also waits while a hush gathers; 45 ticks between shots, out to 14
        // blocks.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 45, 14.0F) {
            @Override
            public boolean canUse() {
                return variant() != Variant.CLERK
                        && entityData.get(DATA_TELL) <= 0
                        && super.canUse();
            }
        });
        // The Clerk hits, it does not shoot. The other variants do not try melee.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true) {
            @Override
            public boolean canUse() {
                // Melee stops once something is stolen, leaving movement to FleeWithLootGoal.
                return variant() == Variant.CLERK && stolen.isEmpty() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return variant() == Variant.CLERK && stolen.isEmpty() && super.canContinueToUse();
            }
        });
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // While an argument is on, the nearest player is a target.
        targetSelector.addGoal(2,
                new NearestAttackableTargetGoal<>(this, Player.class, true, (target, level) -> angerTicks > 0));
    }

    // -------------------------------------------------------------------------
    // The argument
    // -------------------------------------------------------------------------

    /** Is the argument on? */
    public boolean isAngry() {
        return angerTicks > 0;
    }

    /**
     * Train the librarian on {@code cause} for {@code ticks}. The Head Librarian rallies the others
     * when it is first provoked.
     */
    public void provoke(LivingEntity cause, int ticks) {
        // Captured before angerTicks is raised below; the sound, the particles and the rally all
        // key off this one transition.
        boolean wasCalm = angerTicks <= 0;
        if (wasCalm && level() instanceof ServerLevel server) {
            playSound(ModSounds.LIBRARIAN_HUSH.get(), 1.0F, 0.8F);
            server.sendParticles(ParticleTypes.ANGRY_VILLAGER,
                    getX(), getEyeY() + 0.3, getZ(), 3, 0.2, 0.1, 0.2, 0.0);
        }
        // Max, so a shorter provocation never cuts an ongoing argument short.
        angerTicks = Math.max(angerTicks, ticks);
        setTarget(cause);
        // Only the calm-to-angry transition rallies; a Head that is already arguing does not call
        // again when provoked anew.
        if (wasCalm && variant() == Variant.HEAD) {
            rally(cause);
        }
    }

    /**
     * The Head Librarian's call: every calm librarian within 24 blocks turns on {@code cause}.
     * Returns how many answered. A no-op off the server.
     */
    public int rally(LivingEntity cause) {
        int answered = 0;
        // Off the server nobody answers and 0 is returned.
        if (level() instanceof ServerLevel server) {
            for (SilentLibrarian other : server.getEntitiesOfClass(
                    SilentLibrarian.class, getBoundingBox().inflate(24.0))) {
                // Self and anyone already arguing are skipped, so their current target and timer
                // stand.
                if (other == this || other.angerTicks > 0) {
                    continue;
                }
                // Answerers get anger set directly instead of through provoke, so a Head among
                // them starts no rally of its own and no chain forms.
                other.angerTicks = 600;
                other.setTarget(cause);
                answered++;
                server.sendParticles(ParticleTypes.NOTE,
                        other.getX(), other.getEyeY() + 0.6, other.getZ(), 1, 0.0, 0.0, 0.0, 0.5);
            }
            // The bell and the boom play even when nobody answered.
            playSound(SoundEvents.BELL_BLOCK, 1.2F, 0.6F);
            server.sendParticles(ParticleTypes.SONIC_BOOM,
                    getX(), getEyeY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
        return answered;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (attackAnim > 0) {
            attackAnim--;
        }
    }

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if (angerTicks > 0) {
            // A carrying Clerk keeps its target after the argument ends, since FleeWithLootGoal
            // needs someone to flee from.
            if (--angerTicks == 0 && stolen.isEmpty()) {
                // The argument is over: mind our own shelf again.
                setTarget(null);
            }
        }
        // Idle librarians notice a player close enough, checked once every half second.
        if (angerTicks <= 0 && tickCount % 10 == 0) {
            // When an argument runs out with a player still within 12 blocks, the next check
            // provokes again, with the calm-transition sound and, for a Head, a fresh rally.
            Player intruder = level.getNearestPlayer(
                    TargetingConditions.forCombat().range(NOTICE_RANGE), this);
            if (intruder != null) {
                provoke(intruder, 600);
            }
        }
        if (inkCooldown > 0) {
            inkCooldown--;
        }
        if (stealCooldown > 0) {
            stealCooldown--;
        }
        LivingEntity target = getTarget();
        switch (variant()) {
            case SHUSHER -> tickHush(level, target);
            case CLERK -> tickClerk(level);
            case HEAD -> {
                // rallyCooldown starts at 0, so the first target brings an immediate buff; after
                // that one comes every 160 ticks while the effects last 200, so they never lapse
                // between calls. The box includes the Head itself.
                if (target != null && --rallyCooldown <= 0) {
                    rallyCooldown = 160;
                    for (SilentLibrarian ally : level.getEntitiesOfClass(
                            SilentLibrarian.class, getBoundingBox().inflate(12.0))) {
                        ally.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 200, 0), this);
                        ally.addEffect(new MobEffectInstance(MobEffects.SPEED, 200, 0), this);
                        level.sendParticles(ParticleTypes.ENCHANT,
                                ally.getX(), ally.getY() + 1.2, ally.getZ(), 12, 0.3, 0.6, 0.3, 0.4);
                    }
                }
            }
            default -> { }
        }
    }

    // -------------------------------------------------------------------------
    // The hush (Shusher)
    // -------------------------------------------------------------------------

    private void tickHush(ServerLevel level, @Nullable LivingEntity target) {
        int tell = entityData.get(DATA_TELL);
        if (tell > 0) {
            getNavigation().stop();
            if (target != null) {
                getLookControl().setLookAt(target, 30.0F, 30.0F);
            }
            // Decrement first: a tell of 20 lands on its 20th tick, with smoke at 15, 10, 5 and 0.
            entityData.set(DATA_TELL, --tell);
            if (tell % 5 == 0) {
                level.sendParticles(ParticleTypes.WHITE_SMOKE,
                        getX(), getEyeY(), getZ(), 2, 0.15, 0.05, 0.15, 0.0);
            }
            if (tell == 0) {
                hush(level);
            }
            return;
        }
        // The cooldown counts down on every idle tick, target or not, but not while a tell
        // gathers, so hushes start at least 20 + 160 = 180 ticks apart.
        if (--hushCooldown <= 0 && target != null && distanceToSqr(target) < HUSH_RADIUS * HUSH_RADIUS) {
            startHush();
        }
    }

    /** Start the tell directly, without waiting for the cooldown. */
    public void startHush() {
        entityData.set(DATA_TELL, HUSH_TELL);
        hushCooldown = 160;
        playSound(ModSounds.LIBRARIAN_HUSH.get(), 1.2F, 1.1F);
    }

    /** Set how many ticks of the tell are left, clamped to 0..{@link #HUSH_TELL}. */
    public void poseTell(int ticksLeft) {
        // For example, -5 gives 0 (no hush) and 30 gives 20.
        entityData.set(DATA_TELL, Math.max(0, Math.min(HUSH_TELL, ticksLeft)));
    }

    /**
     * The hush lands: sprinting stops, and slowness and weakness last five seconds.
     * Returns how many players it caught.
     */
    public int hush(ServerLevel level) {
        int n = 0;
        // An inflated box, not a sphere: a player near a horizontal corner can be about 14 blocks
        // off and still be caught.
        for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(HUSH_RADIUS))) {
            // Spectators and creative players are skipped and not counted.
            if (p.isSpectator() || p.isCreative()) {
                continue;
            }
            p.setSprinting(false);
            // 100 ticks is five seconds; amplifier 1 is Slowness II.
            p.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, 100, 1), this);
            p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), this);
            n++;
        }
        // The shriek and the boom play even when nobody was caught.
        level.playSound(null, blockPosition(), SoundEvents.SCULK_SHRIEKER_SHRIEK,
                getSoundSource(), 0.5F, 2.0F);
        level.sendParticles(ParticleTypes.SONIC_BOOM,
                getX(), getEyeY(), getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        return n;
    }

    // -------------------------------------------------------------------------
    // The Clerk
    // -------------------------------------------------------------------------

    private void tickClerk(ServerLevel level) {
        if (stolen.isEmpty()) {
            return;
        }
        // Counts down only while carrying. When it hits 0, filing is tried once, and a failure
        // restarts a 200-tick flee before the next try.
        if (fleeTicks > 0 && --fleeTicks == 0) {
            // Done fleeing: file the item into the nearest container and forget about you.
            // If that fails, keep fleeing and try again later.
            if (fileAway(level)) {
                setTarget(null);
                angerTicks = 0;
            } else {
                fleeTicks = 200;
            }
        }
    }

    /** Re-shelve the stolen item into the nearest container. False if there is none in reach or it is full. */
    public boolean fileAway(ServerLevel level) {
        BlockPos origin = blockPosition();
        BlockPos best = null;
        double bestD = Double.MAX_VALUE;
        // 25 × 7 × 25 = 4,375 positions around the librarian. betweenClosed reuses one mutable
        // position, so the best one is kept with immutable().
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-12, -3, -12), origin.offset(12, 3, 12))) {
            if (level.getBlockEntity(pos) instanceof Container) {
                double d = pos.distSqr(origin);
                // Strict less-than keeps the first container found among equal distances.
                if (d < bestD) {
                    bestD = d;
                    best = pos.immutable();
                }
            }
        }
        if (best != null && level.getBlockEntity(best) instanceof Container container) {
            // Only an empty slot takes the stack; partial stacks of the same item are not merged,
            // and if the nearest container has no empty slot, no other container is tried.
            for (int i = 0; i < container.getContainerSize(); i++) {
                if (container.getItem(i).isEmpty()) {
                    container.setItem(i, stolen);
                    container.setChanged();
                    stolen = ItemStack.EMPTY;
                    entityData.set(DATA_CARRYING, false);
                    level.playSound(null, best, SoundEvents.BOOK_PUT, getSoundSource(), 1.0F, 0.8F);
                    level.sendParticles(ParticleTypes.ENCHANT,
                            best.getX() + 0.5, best.getY() + 1.0, best.getZ() + 0.5, 20, 0.3, 0.3, 0.3, 0.5);
                    return true;
                }
            }
        }
        return false;
    }

    /** What it is carrying right now. */
    public ItemStack stolen() {
        // Returns the held stack itself, not a copy.
        return stolen;
    }

    /**
     * A tap on the shoulder: lift a random item from {@code player}'s inventory, never the one in
     * hand. Returns whether anything moved.
     */
    public boolean steal(Player player) {
        if (!stolen.isEmpty() || stealCooldown > 0 || player.isCreative()) {
            return false;
        }
        NonNullList<ItemStack> items = player.getInventory().getNonEquipmentItems();
        int selected = player.getInventory().getSelectedSlot();
        // Count the eligible slots first, then step to one by index, so every eligible slot is
        // equally likely.
        int count = 0;
        for (int i = 0; i < items.size(); i++) {
            if (i != selected && !items.get(i).isEmpty()) {
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        // For example, with 4 eligible slots a pick of 2 lands on the third non-empty slot that is
        // not the selected one.
        int pick = random.nextInt(count);
        for (int i = 0; i < items.size(); i++) {
            if (i == selected || items.get(i).isEmpty()) {
                continue;
            }
            if (pick-- == 0) {
                // Copy first, then empty the slot, so the carried stack and the inventory never
                // share one instance.
                stolen = items.get(i).copy();
                items.set(i, ItemStack.EMPTY);
                // Kept from despawning, so the stolen item is not lost with it.
                setPersistenceRequired();
                break;
            }
        }
        // Reached only after a slot was emptied, since count > 0 guarantees the second loop meets
        // pick 0.
        player.getInventory().setChanged();
        entityData.set(DATA_CARRYING, true);
        // 600 ticks (30 s) of fleeing before the first filing attempt; 400 ticks before another
        // theft.
        fleeTicks = 600;
        stealCooldown = 400;
        playSound(SoundEvents.ITEM_PICKUP, 1.0F, 0.6F);
        playSound(ModSounds.LIBRARIAN_HUSH.get(), 0.8F, 1.6F);
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WITCH,
                    getX(), getY() + 1.2, getZ(), 10, 0.3, 0.3, 0.3, 0.02);
        }
        return true;
    }

    // -------------------------------------------------------------------------
    // Attack animation
    // -------------------------------------------------------------------------

    @Override
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Clients get event 4 to start their own 10-tick swing; the server sets attackAnim itself.
        level.broadcastEntityEvent(this, (byte) 4);
        attackAnim = 10;
        boolean hit = super.doHurtTarget(level, target);
        // steal runs whether or not the blow landed; steal itself refuses while already carrying,
        // during its cooldown, or against creative players.
        if (variant() == Variant.CLERK && target instanceof Player player) {
            steal(player);
        }
        return hit;
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Only 4 is taken here; every other id keeps the parent behaviour.
        if (id == 4) {
            attackAnim = 10;
        } else {
            super.handleEntityEvent(id);
        }
    }

    // -------------------------------------------------------------------------
    // Censor ink: a blinding cloud when hurt
    // -------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        boolean hurt = super.hurtServer(level, source, damage);
        // No ink on a killing blow or while the 200-tick cooldown runs; the cooldown ticks down in
        // customServerAiStep.
        if (hurt && variant() == Variant.CENSOR && inkCooldown <= 0 && isAlive()) {
            inkCloud(level);
        }
        return hurt;
    }

    /** Burst of ink for the Censor — a blinding cloud, and a moment of invisibility. */
    public void inkCloud(ServerLevel level) {
        // Set first, so repeated hits within 10 seconds do not stack clouds.
        inkCooldown = 200;
        AreaEffectCloud cloud = new AreaEffectCloud(level, getX(), getY(), getZ());
        cloud.setOwner(this);
        cloud.setRadius(3.0F);
        // The radius shrinks from 3.0 by 0.02 a tick, reaching 1.4 when the 80-tick duration ends.
        cloud.setRadiusPerTick(-0.02F);
        cloud.setDuration(80);
        // No wait: the point of ink is that it is here.
        cloud.setWaitTime(0);
        cloud.setCustomParticle(ParticleTypes.SQUID_INK);
        cloud.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0));
        level.addFreshEntity(cloud);
        level.sendParticles(ParticleTypes.SQUID_INK,
                getX(), getY() + 1.0, getZ(), 40, 0.6, 0.6, 0.6, 0.05);
        // The final false hides the effect's particles, so the invisibility is not given away.
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 40, 0, false, false));
        playSound(SoundEvents.SQUID_SQUIRT, 1.0F, 0.7F);
    }

    // -------------------------------------------------------------------------
    // Ranged: the bolt
    // -------------------------------------------------------------------------

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        level().broadcastEntityEvent(this, (byte) 4);
        attackAnim = 10;
        // The bolt starts 0.3 below eye height and is aimed at the target's eyes; only the
        // normalized direction goes to the bolt.
        Vec3 start = new Vec3(getX(), getEyeY() - 0.3, getZ());
        Vec3 aim = target.getEyePosition().subtract(start);
        ArcaneBolt bolt = new ArcaneBolt(level(), this, aim.normalize());
        switch (variant()) {
            case CENSOR -> bolt.damage(3.0F).effect(MobEffects.BLINDNESS, 60);
            case HEAD -> bolt.damage(4.5F).effect(MobEffects.WEAKNESS, 140);
            default -> bolt.damage(3.0F).effect(MobEffects.WEAKNESS, 100);
        }
        bolt.setPos(start.x, start.y, start.z);
        level().addFreshEntity(bolt);
        playSound(ModSounds.LIBRARIAN_HUSH.get(), 0.6F, 1.3F);
    }

    // -------------------------------------------------------------------------
    // Death: a carried item drops
    // -------------------------------------------------------------------------

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
        super.dropCustomDeathLoot(level, source, killedByPlayer);
        if (!stolen.isEmpty()) {
            spawnAtLocation(level, stolen);
            // Cleared so the same stack cannot be dropped again.
            stolen = ItemStack.EMPTY;
        }
    }

    // -------------------------------------------------------------------------
    // Library policy
    // -------------------------------------------------------------------------

    @Override
    public boolean canUsePortal(boolean ignorePassenger) {
        // Never travels through portals.
        return false;
    }

    @Override
    protected SoundEvent getAmbientSound() {
        // One ambient cycle in six is heard; null means silence for the rest.
        return random.nextInt(6) == 0 ? ModSounds.LIBRARIAN_HUSH.get() : null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.VILLAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.VILLAGER_DEATH;
    }

    /** Cross-guard: never turn on another library dweller, whatever the AI thinks it is looking at. */
    @Override
    public boolean canAttack(LivingEntity target) {
        // Checked before super, so no dweller passes, whatever the targeting goals picked.
        return !(target instanceof LibraryDweller) && super.canAttack(target);
    }

    /** Walks away from its target while it carries your things (Clerk only). */
    private final class FleeWithLootGoal extends Goal {
        FleeWithLootGoal() {
            // MOVE only, so looking is left free; at priority 1 it wins movement over the attack
            // goals at 2.
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // With no canContinueToUse override, this is re-checked while running: fleeing stops
            // past 20 blocks, once fleeTicks reaches 0, or when the item is filed.
            return !stolen.isEmpty() && fleeTicks > 0 && getTarget() != null
                    && distanceToSqr(getTarget()) < 20.0 * 20.0;
        }

        @Override
        public void tick() {
            LivingEntity from = getTarget();
            // A new escape point is chosen only after the previous path ends, not every tick.
            if (from == null || !getNavigation().isDone()) {
                return;
            }
            // Up to 12 blocks out and 4 up or down, away from the target; null when no spot is
            // found, and the next tick tries again.
            Vec3 away = DefaultRandomPos.getPosAway(
                    SilentLibrarian.this, 12, 4, from.position());
            if (away != null) {
                getNavigation().moveTo(away.x, away.y, away.z, 1.35);
            }
        }
    }
}
