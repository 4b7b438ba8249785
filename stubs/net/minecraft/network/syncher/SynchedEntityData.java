package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

/**
 * Stand-in for Minecraft's SynchedEntityData: an entity's synced fields. There is no client to
 * send them to; a change is reported to the entity at once, as a client would see it.
 */
public class SynchedEntityData {

    private static final AtomicInteger NEXT_ID = new AtomicInteger();

    private final Map<Integer, Object> values;
    private final Consumer<EntityDataAccessor<?>> onChange;

    private SynchedEntityData(Map<Integer, Object> values, Consumer<EntityDataAccessor<?>> onChange) {
        this.values = values;
        this.onChange = onChange;
    }

    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner is ignored and ids come from one global counter; the game numbers them per
        // entity class hierarchy.
        return new EntityDataAccessor<>(NEXT_ID.getAndIncrement(), serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        if (!values.containsKey(accessor.id())) throw new IllegalArgumentException("Data value id not defined: " + accessor.id());
        return (T) values.get(accessor.id());
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        Object old = get(accessor);
        if (!Objects.equals(old, value)) {
            values.put(accessor.id(), value);
            onChange.accept(accessor);
        }
    }

    public static class Builder {
        private final Map<Integer, Object> values = new HashMap<>();
        private final Consumer<EntityDataAccessor<?>> onChange;

        public Builder(Consumer<EntityDataAccessor<?>> onChange) {
            this.onChange = onChange;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id());
            values.put(accessor.id(), value);
            return this;
        }

        public SynchedEntityData build() {
            // No check here that every id was defined; the game's build fails on a gap.
            return new SynchedEntityData(values, onChange);
        }
    }
}
