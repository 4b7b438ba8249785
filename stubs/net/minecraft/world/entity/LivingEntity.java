/*
 * Health, effects, equipment, damage, death and movement follow the game's formulas in simplified
 * form; the notes below mark where this stub does less or otherwise than Minecraft.
 */
package net.minecraft.world.entity;

import java.util.Collection;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's LivingEntity: health, attributes, effects, equipment and item use; the
 * damage rules the game keeps (cooldown after a hit, armour, Resistance, absorption, knockback)
 * and death with its loot; walking and flying with gravity and drag.
 */
public abstract class LivingEntity extends Entity {

    private static final Identifier WEAPON_DAMAGE = Identifier.withDefaultNamespace("base_attack_damage");
    private static final EntityDataAccessor<Float> DATA_HEALTH = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);

    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    protected ItemStack useItem = ItemStack.EMPTY;
    protected int useItemRemaining;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    public int invulnerableTime;
    public int hurtTime;
    public int deathTime;
    protected boolean dead;
    protected float lastHurt;
    private float absorptionAmount;
    private float speed;
    public float xxa, yya, zza;
    protected boolean jumping;
    private boolean sprinting;
    public float yBodyRot;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean swinging;
    public int swingTime;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private @Nullable Player lastHurtByPlayer;
    private @Nullable DamageSource lastDamageSource;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        setHealth(getMaxHealth());
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.SCALE).add(Attributes.STEP_HEIGHT)
                .add(Attributes.GRAVITY).add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER)
                .add(Attributes.MAX_ABSORPTION);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HEALTH, 1.0F);
    }

    // ---- attributes and health --------------------------------------------------------------

    public AttributeMap getAttributes() { return attributes; }
    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public double getAttributeBaseValue(Holder<Attribute> attribute) { return attributes.getBaseValue(attribute); }

    public float getHealth() { return entityData.get(DATA_HEALTH); }
    public void setHealth(float health) { entityData.set(DATA_HEALTH, Mth.clamp(health, 0.0F, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return getHealth() <= 0.0F; }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public int getArmorValue() { return Mth.floor(getAttributeValue(Attributes.ARMOR)); }
    public float getAbsorptionAmount() { return absorptionAmount; }
    /**
     * Only floored at zero here, whereas Minecraft also caps absorption at the max-absorption
     * attribute.
     */
    public void setAbsorptionAmount(float amount) { absorptionAmount = Math.max(0, amount); }

    public float getScale() {
        AttributeInstance scale = getAttribute(Attributes.SCALE);
        return scale == null ? 1.0F : (float) scale.getValue();
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return super.getDimensions(pose).scale(getScale());
    }

    public final WalkAnimationState walkAnimation = new WalkAnimationState();

    public boolean isSwinging() { return swinging; }
    public void setInvulnerableTime(int ticks) { invulnerableTime = ticks; }

    /** Dead or dying entities cannot move themselves. */
    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /**
     * Whether the looker's view is within {@code tolerance} of one of the given heights on this
     * entity (the tolerance shrinks with distance when scaled), and, for a visual check, in sight.
     */
    public boolean isLookingAtMe(LivingEntity looker, double tolerance, boolean scaleWithDistance, boolean visual, double... ys) {
        Vec3 view = looker.getViewVector(1.0F).normalize();
        for (double y : ys) {
            Vec3 to = new Vec3(getX() - looker.getX(), y - looker.getEyeY(), getZ() - looker.getZ());
            double distance = to.length();
            double allowed = 1.0 - tolerance / (scaleWithDistance ? distance : 1.0);
            if (view.dot(to.normalize()) > allowed && (!visual || level().isLineClear(looker.getEyePosition(), new Vec3(getX(), y, getZ())))) {
                return true;
            }
        }
        return false;
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }
    @Override public void setYBodyRot(float rot) { yBodyRot = rot; }
    @Override public void setYHeadRot(float rot) { yHeadRot = rot; }
    public boolean isSprinting() { return sprinting; }
    public void setSprinting(boolean sprinting) { this.sprinting = sprinting; }
    public void setJumping(boolean jumping) { this.jumping = jumping; }
    public boolean onClimbable() { return false; }
    public boolean isSensitiveToWater() { return false; }
    public int getMaxHeadYRot() { return 75; }

    // ---- effects ------------------------------------------------------------------------------

    public Collection<MobEffectInstance> getActiveEffects() { return List.copyOf(activeEffects.values()); }
    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() { return activeEffects; }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect); }
    public @Nullable MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect); }
    public boolean canBeAffected(MobEffectInstance effect) { return true; }

    public final boolean addEffect(MobEffectInstance effect) {
        return addEffect(effect, null);
    }

    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        if (!canBeAffected(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.getEffect());
        if (old == null) {
            activeEffects.put(effect.getEffect(), effect);
            onEffectAdded(effect);
            return true;
        }
        if (old.update(effect)) {
            onEffectAdded(old);
            return true;
        }
        return false;
    }

    public void forceAddEffect(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(effect.getEffect(), effect);
        if (old != null) onEffectRemoved(old);
        onEffectAdded(effect);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) onEffectRemoved(removed);
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffectInstance e : List.copyOf(activeEffects.values())) removeEffect(e.getEffect());
        return any;
    }

    private void onEffectAdded(MobEffectInstance effect) {
        effect.getEffect().value().addAttributeModifiers(this, effect.getAmplifier());
        if (effect.getEffect() == MobEffects.ABSORPTION) setAbsorptionAmount(Math.max(absorptionAmount, 4 * (effect.getAmplifier() + 1)));
        if (effect.getEffect() == MobEffects.INVISIBILITY) setInvisible(true);
        effect.getEffect().value().onEffectStarted(this, effect.getAmplifier());
    }

    private void onEffectRemoved(MobEffectInstance effect) {
        effect.getEffect().value().removeAttributeModifiers(this);
        if (effect.getEffect() == MobEffects.ABSORPTION) setAbsorptionAmount(0);
        if (effect.getEffect() == MobEffects.INVISIBILITY) setInvisible(false);
    }

    private void tickEffects(ServerLevel level) {
        for (MobEffectInstance effect : List.copyOf(activeEffects.values())) {
            if (!effect.tick(level, this)) removeEffect(effect.getEffect());
        }
    }

    // ---- equipment and item use ----------------------------------------------------------------

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.getUseDuration(this);
    }

    public boolean isUsingItem() { return !useItem.isEmpty(); }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand; }
    public int getUseItemRemainingTicks() { return useItemRemaining; }
    public int getTicksUsingItem() { return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0; }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItemRemaining);
        stopUsingItem();
    }

    /** One tick of the item in use; at the end of its duration the item finishes. */
    protected void updateUsingItem() {
        if (!isUsingItem()) return;
        // Any other stack instance cancels use, whereas Minecraft keeps using while the hand holds
        // the same item and compares items rather than instances.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
            return;
        }
        useItem.getItem().onUseTick(level(), this, useItem, useItemRemaining);
        if (--useItemRemaining <= 0 && isUsingItem()) {
            ItemStack result = useItem.finishUsingItem(level(), this);
            if (result != useItem) setItemInHand(usedHand, result);
            stopUsingItem();
        }
    }

    /** How far through its swing the arm is, 0 to 1. */
    public float getSwingAnimation(float partialTick) {
        // Always six ticks long here; Minecraft's swing length changes with Haste and Mining
        // Fatigue.
        return swinging ? Math.min(1.0F, (swingTime + partialTick) / 6.0F) : 0.0F;
    }

    /**
     * Restarts the swing on every call and ignores the hand, unlike Minecraft, which does not
     * restart a swing still in its first half and records the arm.
     */
    public void swing(InteractionHand hand) {
        swinging = true;
        swingTime = 0;
    }

    // ---- damage and death --------------------------------------------------------------------

    public @Nullable LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public @Nullable DamageSource getLastDamageSource() { return lastDamageSource; }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        lastHurtByPlayer = player;
    }

    public boolean canAttack(LivingEntity target) {
        // Ignores difficulty, while Minecraft refuses player targets on Peaceful.
        return !(target instanceof Player p && (p.isCreative() || p.isSpectator())) && target.isAlive();
    }

    @Override
    public boolean isPushable() {
        // Minecraft also excludes spectators and entities on a climbable block.
        return isAlive();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        boolean full = true;
        if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            if (amount <= lastHurt) return false;
            float extra = amount - lastHurt;
            lastHurt = amount;
            amount = extra;
            full = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            hurtTime = 10;
        }
        float before = getHealth() + absorptionAmount;
        actuallyHurt(level, source, amount);
        ServerLivingEntityEvents.AFTER_DAMAGE.invoker().afterDamage(this, source, amount, before - getHealth() - absorptionAmount, false);
        lastDamageSource = source;
        Entity cause = source.getEntity();
        if (cause instanceof LivingEntity living && living != this) setLastHurtByMob(living);
        if (cause instanceof Player player) lastHurtByPlayer = player;
        if (full && source.getDirectEntity() != null && source.getDirectEntity() != this) {
            Vec3 from = source.getDirectEntity().position();
            knockback(0.4, from.x - getX(), from.z - getZ(), source, amount, false);
        }
        // Unlike Minecraft, no totem of undying is checked before dying.
        if (isDeadOrDying() && ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(this, source, amount)) {
            die(source);
        } else {
            SoundEvent hurt = getHurtSound(source);
            if (hurt != null) playSound(hurt, getSoundVolume(), getVoicePitch());
        }
        return true;
    }

    /** Armour (unless the damage bypasses it), Resistance, then absorption, then health. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            float armor = getArmorValue();
            float toughness = (float) (getAttribute(Attributes.ARMOR_TOUGHNESS) == null ? 0 : getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            float reduction = Mth.clamp(armor - amount / (2.0F + toughness / 4.0F), armor * 0.2F, 20.0F);
            amount *= 1.0F - reduction / 25.0F;
        }
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        // Applied to every source here; Minecraft skips Resistance for damage tagged
        // bypasses_resistance.
        if (resistance != null) amount = Math.max(0, amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F);
        float absorbed = Math.min(amount, absorptionAmount);
        setAbsorptionAmount(absorptionAmount - absorbed);
        amount -= absorbed;
        if (amount > 0) setHealth(getHealth() - amount);
    }

    @Override
    public void kill(ServerLevel level) {
        hurtServer(level, damageSources().genericKill(), Float.MAX_VALUE);
    }

    public void knockback(double strength, double dx, double dz) {
        strength *= 1.0 - (getAttribute(Attributes.KNOCKBACK_RESISTANCE) == null ? 0 : getAttributeValue(Attributes.KNOCKBACK_RESISTANCE));
        if (strength <= 0) return;
        Vec3 push = new Vec3(dx, 0, dz).normalize().scale(strength);
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x / 2 - push.x, onGround() ? Math.min(0.4, m.y / 2 + strength) : m.y, m.z / 2 - push.z);
    }

    public void knockback(double strength, double dx, double dz, DamageSource source, float amount, boolean fromExplosion) {
        knockback(strength, dx, dz);
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        dead = true;
        if (level() instanceof ServerLevel server) {
            dropAllDeathLoot(server, source);
        }
        // The death sound plays from die here; Minecraft plays it from hurtServer, so a direct die
        // call is silent there.
        SoundEvent death = getDeathSound();
        if (death != null) playSound(death, getSoundVolume(), getVoicePitch());
    }

    /**
     * Minecraft also drops equipment and experience here and honours the mob loot game rule; this
     * stub drops only the loot table and custom loot.
     */
    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        // Set by any player hit ever taken, whereas Minecraft counts only a player hit within the
        // last hundred ticks.
        boolean byPlayer = lastHurtByPlayer != null;
        dropFromLootTable(level, source, byPlayer);
        dropCustomDeathLoot(level, source, byPlayer);
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean killedByPlayer) {
    }

    /** {@code <namespace>:entities/<path>} of the type. */
    public ResourceKey<LootTable> getLootTable() {
        Identifier id = getType().builtInRegistryHolder().key().identifier();
        return ResourceKey.create(Registries.LOOT_TABLE, id.withPrefix("entities/"));
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean hitByPlayer) {
        dropFromLootTable(level, source, hitByPlayer, getLootTable());
    }

    protected void dropFromLootTable(ServerLevel level, DamageSource source, boolean hitByPlayer, ResourceKey<LootTable> table) {
        for (ItemStack stack : level.getServer().reloadableRegistries().getLootTable(table).getRandomItems(level, 0L)) {
            spawnAtLocation(level, stack);
        }
    }

    protected int getBaseExperienceReward(ServerLevel level) {
        return 0;
    }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) { return null; }
    protected @Nullable SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1.0F; }

    public float getVoicePitch() {
        // No higher pitch for babies, which Minecraft gives.
        return (random.nextFloat() - random.nextFloat()) * 0.2F + 1.0F;
    }

    protected void playStepSound(BlockPos pos, BlockState state) {
    }

    @Override
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        int damage = Mth.ceil((fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * multiplier
                * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
        if (damage <= 0 || !(level() instanceof ServerLevel server)) return false;
        hurtServer(server, source, damage);
        return true;
    }

    // ---- ticking and moving --------------------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server) tickEffects(server);
        // The held weapon's damage reaches the attack damage, as the game's item modifiers do.
        AttributeInstance damage = attributes.getInstance(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            double bonus = getMainHandItem().getItem().attackDamage();
            if (bonus != 0) damage.addOrUpdateTransientModifier(new AttributeModifier(WEAPON_DAMAGE, bonus, AttributeModifier.Operation.ADD_VALUE));
            else damage.removeModifier(WEAPON_DAMAGE);
        }
        updateUsingItem();
        if (invulnerableTime > 0) invulnerableTime--;
        if (hurtTime > 0) hurtTime--;
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
        // Returning before aiStep freezes a dying entity in place; Minecraft still runs aiStep on
        // it, with inputs zeroed, so it keeps falling and sliding.
        if (isDeadOrDying()) {
            if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
            return;
        }
        aiStep();
    }

    /** The mob's AI (in Mob), then one step of movement from its inputs. */
    public void aiStep() {
        if (isImmobile()) {
            jumping = false;
            xxa = 0;
            zza = 0;
        }
        if (jumping && onGround()) jumpFromGround();
        double x0 = getX(), z0 = getZ();
        travel(new Vec3(xxa, yya, zza));
        walkAnimation.update((float) Math.min(1.0, Math.hypot(getX() - x0, getZ() - z0) * 4.0));
    }

    public void jumpFromGround() {
        Vec3 m = getDeltaMovement();
        // A fixed 0.42, with no Jump Boost, block jump factor or sprint push, all of which
        // Minecraft adds.
        setDeltaMovement(m.x, 0.42, m.z);
    }

    /** Walking: input along the facing, gravity, ground friction and air drag. */
    public void travel(Vec3 input) {
        // Ground friction assumes a plain block's 0.6 slipperiness; Minecraft reads the block
        // underfoot, so ice is not slippery here, and there is no separate swimming or lava
        // movement.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        float moveSpeed = onGround() ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : 0.02F;
        moveRelative(moveSpeed, input);
        move(MoverType.SELF, getDeltaMovement());
        Vec3 m = getDeltaMovement();
        double dy = m.y;
        if (!isNoGravity()) dy -= getAttributeValue(Attributes.GRAVITY);
        if (hasEffect(MobEffects.LEVITATION)) dy = (0.05 * (getEffect(MobEffects.LEVITATION).getAmplifier() + 1) - m.y) * 0.2 + m.y;
        setDeltaMovement(m.x * friction, dy * 0.98, m.z * friction);
    }

    /** Flying: input along the facing, no gravity, drag on every axis. */
    protected void travelFlying(Vec3 input, float speed) {
        moveRelative(speed, input);
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.91));
    }

    /** Adds input (strafe, up, forward), turned by the yaw and scaled by speed, to the motion. */
    public void moveRelative(float speed, Vec3 input) {
        double len = input.lengthSqr();
        if (len < 1.0E-7) return;
        Vec3 v = (len > 1.0 ? input.normalize() : input).scale(speed);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        addDeltaMovement(new Vec3(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    // ---- saving ---------------------------------------------------------------------------------

    /** Health and the attributes' base values; the bases are read first, so a raised maximum keeps the health. */
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        // Only health and attribute bases are written, unlike Minecraft, which also saves effects,
        // absorption, modifiers and the hurt and death timers.
        output.putFloat("Health", getHealth());
        ValueOutput bases = output.child("attributes");
        BuiltInRegistries.ATTRIBUTE.listElements().forEach(a -> {
            AttributeInstance instance = getAttribute(a);
            if (instance != null) bases.putDouble(a.key().identifier().toString(), instance.getBaseValue());
        });
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.child("attributes").ifPresent(bases -> BuiltInRegistries.ATTRIBUTE.listElements().forEach(a -> {
            AttributeInstance instance = getAttribute(a);
            if (instance != null) instance.setBaseValue(bases.getDoubleOr(a.key().identifier().toString(), instance.getBaseValue()));
        }));
        setHealth(input.getFloatOr("Health", getMaxHealth()));
    }
}
