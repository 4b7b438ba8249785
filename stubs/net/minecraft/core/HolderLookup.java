package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's HolderLookup: finds registered holders by key or tag.
 */
public interface HolderLookup<T> {

    Stream<Holder.Reference<T>> listElements();

    Optional<Holder.Reference<T>> get(ResourceKey<T> key);

    Optional<HolderSet.Named<T>> get(TagKey<T> tag);

    default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing element " + key));
    }

    interface RegistryLookup<T> extends HolderLookup<T> {
        ResourceKey<? extends Registry<? extends T>> key();
    }

    /** The registries a world's data is read against. */
    interface Provider {
        <T> Optional<? extends RegistryLookup<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

        default <T> RegistryLookup<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
            return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry " + key));
        }
    }
}
