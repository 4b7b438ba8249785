/*
 * Builds entity types and makes and places their entities, with fewer checks and steps than
 * Minecraft's EntityType.
 */
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's EntityType: makes entities of one kind, with their category, size and
 * registry holder.
 */
public class EntityType<T extends Entity> implements MappedRegistry.Bindable {

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final ResourceKey<EntityType<?>> id;
    private Holder.Reference<EntityType<?>> holder;

    private EntityType(Builder<T> builder, ResourceKey<EntityType<?>> id) {
        this.factory = builder.factory;
        this.category = builder.category;
        this.dimensions = builder.dimensions;
        this.fireImmune = builder.fireImmune;
        this.clientTrackingRange = builder.clientTrackingRange;
        this.updateInterval = builder.updateInterval;
        this.id = id;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Holder.Reference<?> registered) {
        this.holder = (Holder.Reference<EntityType<?>>) registered;
    }

    /**
     * Null until bind runs, whereas Minecraft creates the intrusive holder in the constructor.
     */
    public Holder.Reference<EntityType<?>> builtInRegistryHolder() {
        return holder;
    }

    public MobCategory getCategory() { return category; }
    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public boolean fireImmune() { return fireImmune; }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }

    public String getDescriptionId() {
        return (holder != null ? holder.key() : id).identifier().toLanguageKey("entity");
    }

    public Component getDescription() {
        return Component.translatable(getDescriptionId());
    }

    public @Nullable T create(Level level, EntitySpawnReason reason) {
        // The spawn reason is unused and there is no feature-flag check, which in Minecraft makes
        // create return null for a disabled type.
        return factory.create(this, level);
    }

    /** Creates one at the bottom centre of {@code pos}, runs finalizeSpawn for a mob, and adds it. */
    public @Nullable T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            // Minecraft also turns the mob's head and body to the new yaw and plays its ambient
            // sound here.
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), reason, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public String toString() {
        return "EntityType{" + (holder != null ? holder.key().identifier() : id != null ? id.identifier() : "?") + "}";
    }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int clientTrackingRange = 5;
        private int updateInterval = 3;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> sized(float width, float height) {
            dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eye) {
            dimensions = dimensions.withEyeHeight(eye);
            return this;
        }

        public Builder<T> fireImmune() {
            fireImmune = true;
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            updateInterval = interval;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> id) {
            return new EntityType<>(this, id);
        }
    }
}
