package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's AreaEffectCloud: after its wait, every 5 ticks it gives its effects to
 * the living entities within its radius (each at most once a second), shrinking by the radius
 * and duration costs per use, growing by its radius per tick, until it runs out.
 */
public class AreaEffectCloud extends Entity {

    private final List<MobEffectInstance> effects = new ArrayList<>();
    private final Map<Entity, Integer> victims = new HashMap<>();
    private float radius = 3.0F;
    private float radiusPerTick;
    private float radiusOnUse;
    private int duration = 600;
    private int durationOnUse;
    private int waitTime = 20;
    private @Nullable ParticleOptions particle;
    private @Nullable LivingEntity owner;

    public AreaEffectCloud(EntityType<? extends AreaEffectCloud> type, Level level) {
        super(type, level);
        setNoGravity(true);
    }

    public AreaEffectCloud(Level level, double x, double y, double z) {
        this(EntityTypes.AREA_EFFECT_CLOUD, level);
        setPos(x, y, z);
    }

    /**
     * No synced fields are registered here, whereas Minecraft's syncs the radius, the waiting flag
     * and the particle to clients.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void addEffect(MobEffectInstance effect) { effects.add(effect); }
    public List<MobEffectInstance> getEffects() { return effects; }
    public float getRadius() { return radius; }
    public void setRadius(float radius) { this.radius = radius; }
    public void setRadiusPerTick(float r) { radiusPerTick = r; }
    public void setRadiusOnUse(float r) { radiusOnUse = r; }
    public int getDuration() { return duration; }
    public void setDuration(int ticks) { duration = ticks; }
    public void setDurationOnUse(int ticks) { durationOnUse = ticks; }
    public void setWaitTime(int ticks) { waitTime = ticks; }
    public void setCustomParticle(ParticleOptions particle) { this.particle = particle; }
    public void setOwner(@Nullable LivingEntity owner) { this.owner = owner; }
    public @Nullable LivingEntity getOwner() { return owner; }

    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel level)) return;
        if (tickCount >= waitTime + duration) {
            discard();
            return;
        }
        if (tickCount < waitTime) return;
        if (radiusPerTick != 0) {
            radius += radiusPerTick;
            if (radius < 0.5F) {
                discard();
                return;
            }
        }
        if (tickCount % 5 != 0) return;
        victims.values().removeIf(until -> tickCount >= until);
        AABB area = getBoundingBox().inflate(radius, 0.5, radius);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, area)) {
            if (victims.containsKey(e) || e.isRemoved()) continue;
            double dx = e.getX() - getX(), dz = e.getZ() - getZ();
            if (dx * dx + dz * dz > radius * radius) continue;
            // The 20-tick gap is fixed here; Minecraft's reads it from a reapplication delay field
            // that has its own setter.
            victims.put(e, tickCount + 20);
            for (MobEffectInstance effect : effects) e.addEffect(new MobEffectInstance(effect), this);
            if (radiusOnUse != 0) {
                radius += radiusOnUse;
                if (radius < 0.5F) {
                    discard();
                    return;
                }
            }
            if (durationOnUse != 0) {
                duration += durationOnUse;
                if (duration <= 0) {
                    discard();
                    return;
                }
            }
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Nothing is read or saved here, whereas Minecraft's stores the age, duration, wait time,
     * radius and costs, owner, potion contents and particle.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
