package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's TagKey: a named tag of one registry.
 */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, Identifier location) {

    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier location) {
        return new TagKey<>(registry, location);
    }

    public boolean isFor(ResourceKey<? extends Registry<?>> registryKey) {
        return registry.equals(registryKey);
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.identifier() + " / " + location + "]";
    }
}
