package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Mob: goals and targets, its navigation and controls ticked on the
 * server each tick (the goal selection every other tick, as the game does), melee attacks,
 * ambient sounds, and the spawn hook.
 */
public abstract class Mob extends LivingEntity {

    protected final GoalSelector goalSelector = new GoalSelector();
    protected final GoalSelector targetSelector = new GoalSelector();
    protected PathNavigation navigation;
    protected MoveControl<?> moveControl;
    protected LookControl lookControl;
    protected JumpControl jumpControl;
    private final Sensing sensing;
    private @Nullable LivingEntity target;
    private boolean persistenceRequired;
    private boolean noAi;
    private boolean aggressive;
    private int ambientSoundTime;
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.moveControl = new MoveControl<>(this);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
        this.sensing = new Sensing(this);
        this.navigation = createNavigation(level);
        registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() {
    }

    protected PathNavigation createNavigation(Level level) {
        return new GroundPathNavigation(this, level);
    }

    public PathNavigation getNavigation() { return navigation; }
    public MoveControl<?> getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public Sensing getSensing() { return sensing; }
    public @Nullable LivingEntity getTarget() { return target; }
    public void setTarget(@Nullable LivingEntity target) { this.target = target; }
    public boolean isAggressive() { return aggressive; }
    public void setAggressive(boolean aggressive) { this.aggressive = aggressive; }
    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    public void setZza(float zza) { this.zza = zza; }
    public void setYya(float yya) { this.yya = yya; }
    public void setXxa(float xxa) { this.xxa = xxa; }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        setZza(speed);
    }

    private net.minecraft.core.BlockPos homePosition = net.minecraft.core.BlockPos.ZERO;
    private int homeRadius = -1;

    /** Keeps the mob about a place: within radius blocks of it. */
    public void setHomeTo(net.minecraft.core.BlockPos pos, int radius) {
        homePosition = pos;
        homeRadius = radius;
    }

    public net.minecraft.core.BlockPos getHomePosition() { return homePosition; }
    public int getHomeRadius() { return homeRadius; }
    public boolean hasHome() { return homeRadius != -1; }

    /**
     * Returns the data untouched, unlike the game's version, which also gives follow range a small
     * random bonus and may make the mob left-handed.
     */
    public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason,
                                                  @Nullable SpawnGroupData data) {
        return data;
    }

    public boolean checkSpawnRules(ServerLevelAccessor level, EntitySpawnReason reason) {
        return true;
    }

    /** Whether a line from this mob's eyes to the entity's eyes passes only blocks without collision. */
    public boolean hasLineOfSight(Entity entity) {
        // No distance cap here, while the game's check gives false beyond 128 blocks before
        // tracing the line.
        return entity.level() == level() && level().isLineClear(getEyePosition(), entity.getEyePosition());
    }

    @Override
    public void aiStep() {
        if (level() instanceof ServerLevel server && !isNoAi()) serverAiStep(server);
        super.aiStep();
    }

    protected void serverAiStep(ServerLevel level) {
        // This stub never calls sensing.tick(), which the game does at the start of this step.
        if ((tickCount + getId()) % 2 == 0 || tickCount <= 1) {
            targetSelector.tick();
            goalSelector.tick();
        } else {
            targetSelector.tickRunningGoals(false);
            goalSelector.tickRunningGoals(false);
        }
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
        lookControl.tick();
        jumpControl.tick();
        // The game rolls this in baseTick, so even with noAi, and resets to minus the type's
        // interval (80 by default) rather than a fixed -80.
        if (isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -80;
            playAmbientSound();
        }
    }

    protected void customServerAiStep(ServerLevel level) {
    }

    public void playAmbientSound() {
        SoundEvent sound = getAmbientSound();
        if (sound != null) playSound(sound, getSoundVolume(), getVoicePitch());
    }

    protected @Nullable SoundEvent getAmbientSound() {
        return null;
    }

    protected AABB getAttackBoundingBox() {
        // This ignores any vehicle, whose box the game uses for a riding mob.
        return getBoundingBox().inflate(Math.sqrt(2.04) - 0.6, 0.0, Math.sqrt(2.04) - 0.6);
    }

    public boolean isWithinMeleeAttackRange(LivingEntity target) {
        return getAttackBoundingBox().intersects(target.getBoundingBox());
    }

    /** Hits with ATTACK_DAMAGE and pushes by ATTACK_KNOCKBACK. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        // Damage is the bare attribute here, while the game also applies weapon and enchantment
        // effects and plays the attack sound.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        boolean hurt = target.hurtServer(level, damageSources().mobAttack(this), damage);
        if (hurt && target instanceof LivingEntity living) {
            double knock = getAttribute(Attributes.ATTACK_KNOCKBACK) == null ? 0 : getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (knock > 0) {
                living.knockback(knock * 0.5, Math.sin(getYRot() * Math.PI / 180), -Math.cos(getYRot() * Math.PI / 180));
            }
            setLastHurtMob(living);
        }
        return hurt;
    }

    private @Nullable LivingEntity lastHurtMob;

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) lastHurtMob = living;
    }

    public @Nullable LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }
}
