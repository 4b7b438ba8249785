package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's HolderSet: the holders of a tag.
 */
public interface HolderSet<T> extends Iterable<Holder<T>> {

    int size();

    Stream<Holder<T>> stream();

    boolean contains(Holder<T> holder);

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        // Builds a Named set with a null key; the game returns a Direct set.
        return new Named<>(null, List.of(holders));
    }

    record Named<T>(TagKey<T> key, List<Holder<T>> contents) implements HolderSet<T> {
        @Override public int size() { return contents.size(); }
        @Override public Stream<Holder<T>> stream() { return contents.stream(); }
        @Override public boolean contains(Holder<T> holder) { return contents.contains(holder); }
        @Override public java.util.Iterator<Holder<T>> iterator() { return contents.iterator(); }
    }
}
