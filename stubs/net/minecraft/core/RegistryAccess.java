package net.minecraft.core;

import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's RegistryAccess: a world's registries, the data-pack ones first, then
 * the built-in ones. The running server's access is also kept as {@link #current()}, which the
 * stand-in's codecs resolve ids against (the game passes it to them instead).
 */
public interface RegistryAccess extends HolderLookup.Provider {

    @Override
    <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key);

    @Override
    default <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        return this.<T>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    static RegistryAccess of(Map<ResourceKey<?>, Registry<?>> dataRegistries) {
        return new RegistryAccess() {
            @SuppressWarnings("unchecked")
            @Override
            public <T> Optional<Registry<T>> lookup(ResourceKey<? extends Registry<? extends T>> key) {
                Registry<?> data = dataRegistries.get(key);
                if (data != null) return Optional.of((Registry<T>) data);
                return Optional.ofNullable((Registry<T>) BuiltInRegistries.REGISTRY.getValue(key.identifier()));
            }
        };
    }

    static RegistryAccess current() {
        return Current.value;
    }

    static void setCurrent(RegistryAccess access) {
        Current.value = access;
    }

    final class Current {
        /**
         * Until setCurrent runs, lookups here see only the built-in registries; the game keeps no
         * such global.
         */
        private static RegistryAccess value = of(Map.of());

        private Current() {}
    }
}
