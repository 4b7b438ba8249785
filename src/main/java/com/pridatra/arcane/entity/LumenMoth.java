/*
 * Defines a flying mob whose behaviour is chosen by a synced variant index. The variant is drawn
 * once in finalizeSpawn from zone-dependent weights and saved by name. Each server AI step may
 * fire a pulse every PULSE_TICKS, staggered per entity, that toggles nearby lit blocks or applies
 * player effects. Common moths also count down a dust timer. The client tick only draws trail
 * particles. SeekLightGoal occasionally samples nearby air blocks and flies to the brightest one,
 * or to the darkest one for void moths.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModSounds;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A small flyer whose variant decides its pulse: ember lights nearby candles and campfires,
 * void snuffs them and darkens nearby players, pale grants night vision. Common moths drop dust
 * on a timer. The void variant only spawns in restricted zones.
 */
public class LumenMoth extends PathfinderMob implements LibraryDweller, CreatureVisuals {
    /**
     * Used only to inflate the bounding box for player effects in pulse, by 5 blocks on every
     * side; touchLights scans its own fixed cube.
     */
    public static final double AURA_RADIUS = 5.0;
    /**
     * Pulse period; adding getId() staggers moths, so one with id 7 pulses at tickCount 33, 73,
     * 113 rather than in step with the others.
     */
    public static final int PULSE_TICKS = 40;
    private static final EntityDataAccessor<Integer> DATA_VARIANT = SynchedEntityData.defineId(LumenMoth.class, EntityDataSerializers.INT);
    /**
     * Counts down only for common moths, once per server AI step; finalizeSpawn replaces this
     * default with a value from 1200 to 3599.
     */
    private int dustTimer = 2_400;

    public LumenMoth(EntityType<? extends LumenMoth> type, Level level) {
        super(type, level);
        // Turns at most 20 degrees per tick, and true lets it hover in place instead of sinking.
        this.moveControl = new FlyingMoveControl(this, 20, true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 6.0)
                .add(Attributes.FLYING_SPEED, 0.4F)
                .add(Attributes.MOVEMENT_SPEED, 0.2F)
                .add(Attributes.FOLLOW_RANGE, 16.0);
    }

    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default 0 is COMMON, so a moth that never went through finalizeSpawn stays common.
        builder.define(DATA_VARIANT, 0);
    }

    public Variant variant() {
        // floorMod keeps any synced int in range: 5 maps to 1 (EMBER) and -1 maps to 3 (VOID).
        return Variant.values()[Math.floorMod(entityData.get(DATA_VARIANT), Variant.values().length)];
    }

    public void setVariant(Variant variant) {
        // The ordinal is what syncs to clients, while saves use the id string, so saved moths
        // don't depend on enum order.
        entityData.set(DATA_VARIANT, variant.ordinal());
    }

    public int variantIndex() {
        return variant().ordinal();
    }

    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putString("Variant", variant().id());
        output.putInt("DustTimer", dustTimer);
    }

    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        // Falls back to "common" when the tag has no Variant key.
        setVariant(CreatureZones.byName(Variant.values(), input.getStringOr("Variant", "common")));
        dustTimer = input.getIntOr("DustTimer", 2_400);
    }

    public static Variant pickVariant(CreatureZones zone, RandomSource random) {
        // Both weight columns sum to 100 (60+15+25+0 and 20+30+12+38), and VOID weighs 0 outside
        // restricted zones.
        return CreatureZones.pick(Variant.values(), v -> zone.restricted() ? v.restrictedWeight : v.normalWeight, random);
    }

    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                                  EntitySpawnReason reason, @Nullable SpawnGroupData data) {
        // Reads the zone at the block the moth stands on before the super call runs.
        setVariant(pickVariant(CreatureZones.at(level, blockPosition()), random));
        // 1200 plus 0 to 2399 gives a first drop after 1200 to 3599 AI steps.
        dustTimer = 1_200 + random.nextInt(2_400);
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    protected Component getTypeName() {
        // Builds a per-variant key, for example the type's description id followed by ".ember".
        return Component.translatable(getType().getDescriptionId() + "." + variant().id());
    }

    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation navigation = new FlyingPathNavigation(this, level);
        navigation.setCanOpenDoors(false);
        navigation.setCanFloat(true);
        return navigation;
    }

    protected void registerGoals() {
        // A lower number means higher priority, so floating and panicking override light seeking,
        // and seeking overrides wandering.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new PanicGoal(this, 1.6));
        this.goalSelector.addGoal(2, new SeekLightGoal(this));
        this.goalSelector.addGoal(3, new WaterAvoidingRandomFlyingGoal(this, 1.0));
    }

    public void travel(Vec3 input) {
        travelFlying(input, getSpeed());
    }

    public void tick() {
        super.tick();
        // Client only, and only on about one tick in four, to keep the trail sparse.
        if (level().isClientSide() && random.nextInt(4) == 0) {
            ParticleOptions trail = switch (variant()) {
                case EMBER -> random.nextBoolean() ? ParticleTypes.SMALL_FLAME : ParticleTypes.SMOKE;
                case PALE -> ParticleTypes.WHITE_ASH;
                case VOID -> ParticleTypes.REVERSE_PORTAL;
                default -> ParticleTypes.END_ROD;
            };
            // Places the particle 0.35 blocks behind the facing direction.
            Vec3 tail = position().add(getViewVector(1.0F).scale(-0.35));
            // Ember particles drift up slightly and all others drift down.
            level().addParticle(trail, tail.x, getY() + 0.25, tail.z, 0, variant() == Variant.EMBER ? 0.01 : -0.01, 0);
        }
    }

    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        if ((tickCount + getId()) % PULSE_TICKS == 0) {
            pulse(level);
        }
        // The pre-decrement fires when the timer goes from 1 to 0; other variants never touch the
        // timer.
        if (variant() == Variant.COMMON && --dustTimer <= 0) {
            // After the first drop the interval is 2400 to 4799 steps.
            dustTimer = 2_400 + random.nextInt(2_400);
            spawnAtLocation(level, new ItemStack(ModItems.LUMEN_DUST.get(), 3));
            level.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.2, getZ(), 6, 0.2, 0.2, 0.2, 0.02);
        }
    }

    public void pulse(ServerLevel level) {
        switch (variant()) {
            case EMBER -> touchLights(level, true);
            case VOID -> {
                touchLights(level, false);
                for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(AURA_RADIUS))) {
                    if (p.isSpectator()) continue;
                    // Lasts 120 ticks, longer than the 40-tick pulse period, so a player who stays
                    // in range keeps darkness without gaps.
                    p.addEffect(new MobEffectInstance(MobEffects.DARKNESS, 120, 0, true, true), this);
                }
                level.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 0.25, getZ(), 8, 0.4, 0.3, 0.4, 0.01);
            }
            case PALE -> {
                for (Player p : level.getEntitiesOfClass(Player.class, getBoundingBox().inflate(AURA_RADIUS))) {
                    if (p.isSpectator()) continue;
                    // 320 ticks, again longer than the pulse period, so night vision stays up
                    // while the player is nearby.
                    p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 320, 0, true, false), this);
                }
            }
            // Common moths have no pulse effect.
            default -> { }
        }
    }

    /**
     * Scans a 7×7×7 cube (343 positions) around the moth, sets each matching block's LIT to the
     * given value, and returns how many blocks changed.
     */
    public int touchLights(ServerLevel level, boolean light) {
        int changed = 0;
        BlockPos origin = blockPosition();
        for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-3, -3, -3), origin.offset(3, 3, 3))) {
            BlockState state = level.getBlockState(pos);
            // Skips anything that is not a candle, candle cake or campfire, and anything without a
            // LIT property.
            if (!(state.is(BlockTags.CANDLES) || state.is(BlockTags.CANDLE_CAKES) || state.is(BlockTags.CAMPFIRES)) || !state.hasProperty(BlockStateProperties.LIT)) continue;
            // Already in the wanted state, so there are no effects and no count.
            if (state.getValue(BlockStateProperties.LIT) == light) continue;
            // Waterlogged lights cannot be lit.
            if (light && state.hasProperty(BlockStateProperties.WATERLOGGED) && state.getValue(BlockStateProperties.WATERLOGGED)) continue;
            // UPDATE_ALL_IMMEDIATE: notify neighbours, send to clients, re-render at once.
            level.setBlock(pos, state.setValue(BlockStateProperties.LIT, light), Block.UPDATE_ALL_IMMEDIATE);
            // Emits flame or smoke centred on the block, slightly above it.
            level.sendParticles(light ? ParticleTypes.FLAME : ParticleTypes.SMOKE, pos.getX() + 0.5, pos.getY() + 0.7, pos.getZ() + 0.5, 4, 0.1, 0.1, 0.1, 0.01);
            // A null player means every nearby player hears the sound.
            level.playSound(null, pos, light ? SoundEvents.FLINTANDSTEEL_USE : SoundEvents.CANDLE_EXTINGUISH, getSoundSource(), 0.6F, 1.4F);
            changed++;
        }
        return changed;
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Only when the direct damage entity is itself living and within 4 blocks (16 is 4
        // squared); a projectile's direct entity is the projectile, so ranged hits don't ignite.
        if (variant() == Variant.EMBER && source.getDirectEntity() instanceof LivingEntity attacker
                && attacker.distanceToSqr(this) < 16.0) {
            attacker.igniteForSeconds(3.0F);
        }
        return super.hurtServer(level, source, damage);
    }

    public boolean fireImmune() {
        // Ember moths ignore fire, which also keeps them safe around the campfires they light.
        return variant() == Variant.EMBER || super.fireImmune();
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        // As a flyer it never takes fall damage.
        return false;
    }

    public boolean canUsePortal(boolean ignorePassenger) {
        return false;
    }

    @Nullable
    protected SoundEvent getAmbientSound() {
        // Returns a sound on about one call in four and stays silent otherwise.
        return random.nextInt(4) == 0 ? ModSounds.MOTH_FLUTTER.get() : null;
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.BAT_HURT;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return SoundEvents.BAT_DEATH;
    }

    /**
     * Picks the best-scoring of a few random nearby air blocks and flies to it once; it holds only
     * the MOVE flag, so it competes with the other movement goals.
     */
    private static final class SeekLightGoal extends Goal {
        private final LumenMoth moth;
        private BlockPos target;

        SeekLightGoal(LumenMoth moth) {
            this.moth = moth;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        public boolean canUse() {
            // Tries on about one check in thirty, so seeking is occasional.
            if (moth.getRandom().nextInt(30) != 0) return false;
            // Void moths seek darkness, the others seek bright block light.
            boolean dark = moth.variant() == Variant.VOID;
            BlockPos best = null;
            // The start score is a threshold: bright seekers need block light of 12 or more (score
            // > 11), and void moths need light of 5 or less (-light > -6).
            int bestScore = dark ? -6 : 11;
            BlockPos origin = moth.blockPosition();
            for (int i = 0; i < 24; i++) {
                // X and Z offsets fall in -8..8 and Y in -4..4, drawn 24 times.
                BlockPos p = origin.offset(moth.getRandom().nextInt(17) - 8, moth.getRandom().nextInt(9) - 4, moth.getRandom().nextInt(17) - 8);
                int light = moth.level().getBrightness(LightLayer.BLOCK, p);
                int score = dark ? -light : light;
                // Only air blocks count, and the strict comparison keeps the first sample on ties.
                if (score > bestScore && moth.level().getBlockState(p).isAir()) {
                    best = p;
                    bestScore = score;
                }
            }
            target = best;
            return best != null;
        }

        public boolean canContinueToUse() {
            // Runs until navigation reaches its end or gives up.
            return target != null && !moth.getNavigation().isDone();
        }

        public void start() {
            // Aims at the block's centre at speed factor 1.0.
            moth.getNavigation().moveTo(target.getX() + 0.5, target.getY() + 0.5, target.getZ() + 0.5, 1.0);
        }
    }

    public enum Variant {
        /**
         * The first number is the weight in normal zones and the second in restricted zones.
         */
        COMMON(60, 20), EMBER(15, 30), PALE(25, 12), VOID(0, 38);
        final int normalWeight;
        final int restrictedWeight;
        Variant(int normalWeight, int restrictedWeight) {
            this.normalWeight = normalWeight;
            this.restrictedWeight = restrictedWeight;
        }
        public String id() {
            // Locale.ROOT keeps lowercasing the same in every locale, so VOID always becomes
            // "void" for save and translation keys.
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
