/*
 * Holds a registry key from the moment it is created and a value bound later. get throws until
 * bind has run. holder() instead looks the key up in the game's built-in registry of registries,
 * so it depends on the game registry, not on the bound value.
 */
package com.pridatra.arcane.platform.registry;

import java.util.function.Supplier;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * One entry of a {@link DeferredRegister}: its key now, its value once the register has built
 * and registered it.
 */
public class DeferredHolder<R, T extends R> implements Supplier<T> {

    private final ResourceKey<R> key;
    private T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    void bind(T built) {
        // Package-private, so only code in this package, such as DeferredRegister's build step,
        // can bind. A second bind replaces the value, and binding null leaves the entry unbound.
        this.value = built;
    }

    /** Throws until the entry is registered. */
    @Override
    public T get() {
        // A null value means bind has not run yet, or ran with null.
        if (value == null) {
            throw new IllegalStateException("Trying to access unbound value: " + key);
        }
        return value;
    }

    public boolean isBound() {
        return value != null;
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    public Identifier getId() {
        return key.identifier();
    }

    /** The registry's holder of the entry. */
    @SuppressWarnings("unchecked")
    public Holder<R> holder() {
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(key.registry());
        // Throws IllegalStateException when the registry has no entry under this key yet.
        return registry.get(key).orElseThrow(() -> new IllegalStateException("Not registered: " + key));
    }
}
