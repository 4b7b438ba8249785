package net.minecraft.core;

import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's Registry: values by id, each with its holder, in registration order.
 */
public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {

    @Override
    ResourceKey<? extends Registry<T>> key();

    Optional<Holder.Reference<T>> get(Identifier id);

    T getValue(Identifier id);

    T getValue(ResourceKey<T> key);

    Identifier getKey(T value);

    Optional<ResourceKey<T>> getResourceKey(T value);

    Holder<T> wrapAsHolder(T value);

    boolean containsKey(Identifier id);

    Set<Identifier> keySet();

    Holder.Reference<T> register(ResourceKey<T> key, T value);

    default Stream<T> stream() {
        return listElements().map(Holder.Reference::value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        registry.register(key, value);
        return value;
    }

    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, String id, T value) {
        return register(registry, Identifier.parse(id), value);
    }

    static <T> Holder.Reference<T> registerForHolder(Registry<T> registry, ResourceKey<T> key, T value) {
        return registry.register(key, value);
    }
}
