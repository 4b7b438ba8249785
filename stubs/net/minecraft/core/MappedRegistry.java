package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's MappedRegistry: the one Registry implementation, with tags bound by
 * the data loader (or by the stand-in's vanilla content).
 */
public class MappedRegistry<T> implements Registry<T> {

    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        // Only duplicate ids are rejected, and nothing ever freezes this registry, so registering
        // works at any time, unlike the game's registries, which throw once frozen.
        if (byId.containsKey(entryKey.identifier())) {
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry");
        }
        Holder.Reference<T> holder = new Holder.Reference<>(entryKey, value);
        byId.put(entryKey.identifier(), holder);
        // A second key for the same value silently replaces its holder here, where the game throws
        // on a duplicate value.
        byValue.put(value, holder);
        if (value instanceof Bindable b) b.bind(holder);
        return holder;
    }

    /** Adds the holders to a tag; the tag is created when first named. */
    public void bindTag(TagKey<T> tag, List<Holder.Reference<T>> members) {
        List<Holder<T>> list = tags.computeIfAbsent(tag, t -> new ArrayList<>());
        for (Holder.Reference<T> h : members) {
            // Tags only grow here and nothing removes a holder from one, where the game rebinds
            // every tag at once.
            if (h.tags.add(tag)) list.add(h);
        }
    }

    @Override
    public Stream<Holder.Reference<T>> listElements() {
        return List.copyOf(byId.values()).stream();
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> entryKey) {
        return get(entryKey.identifier());
    }

    @Override
    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    @Override
    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        List<Holder<T>> members = tags.get(tag);
        return members == null ? Optional.empty() : Optional.of(new HolderSet.Named<>(tag, Collections.unmodifiableList(members)));
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> h = byId.get(id);
        return h == null ? null : h.value();
    }

    @Override
    public T getValue(ResourceKey<T> entryKey) {
        return getValue(entryKey.identifier());
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h == null ? null : h.key().identifier();
    }

    @Override
    public Optional<ResourceKey<T>> getResourceKey(T value) {
        return Optional.ofNullable(byValue.get(value)).map(Holder.Reference::key);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> h = byValue.get(value);
        return h != null ? h : Holder.direct(value);
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Set<Identifier> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    @Override
    public Iterator<T> iterator() {
        return stream().iterator();
    }

    /** A value that wants its own holder when registered (blocks, items, entity types). */
    public interface Bindable {
        void bind(Holder.Reference<?> holder);
    }
}
