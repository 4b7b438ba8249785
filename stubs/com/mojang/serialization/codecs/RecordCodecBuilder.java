/*
 * Encoding writes each field from its getter in group order, and decoding reads the fields in that
 * order into the constructor, throwing at the first field that fails. DataFixerUpper's Instance
 * groups up to sixteen fields and reports errors as a DataResult, while here group stops at three.
 */
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's RecordCodecBuilder: a record's fields, each a MapCodec with its
 * getter, joined into one codec by a constructor.
 */
public final class RecordCodecBuilder<O, F> {

    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(O value, JsonObject out) {
        field.encode(getter.apply(value), out);
    }

    private F read(JsonObject in) {
        return field.decode(in);
    }

    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(a);
        }

        public <A, B> P2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                               RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    private static <O> MapCodec<O> of(Function<JsonObject, O> reader, RecordCodecBuilder<O, ?>... fields) {
        return new MapCodec<>() {
            @Override
            public void encode(O value, JsonObject out) {
                for (RecordCodecBuilder<O, ?> f : fields) f.write(value, out);
            }

            @Override
            public O decode(JsonObject in) {
                return reader.apply(in);
            }
        };
    }

    public record P1<O, A>(RecordCodecBuilder<O, A> a) {
        public <B> P2<O, A, B> and(RecordCodecBuilder<O, B> b) {
            return new P2<>(a, b);
        }

        public MapCodec<O> apply(Instance<O> i, Function<A, O> ctor) {
            return of(in -> ctor.apply(a.read(in)), a);
        }
    }

    public record P2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public <C> P3<O, A, B, C> and(RecordCodecBuilder<O, C> c) {
            return new P3<>(a, b, c);
        }

        public MapCodec<O> apply(Instance<O> i, BiFunction<A, B, O> ctor) {
            return of(in -> ctor.apply(a.read(in), b.read(in)), a, b);
        }
    }

    public record P3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
        public MapCodec<O> apply(Instance<O> i, Function3<A, B, C, O> ctor) {
            return of(in -> ctor.apply(a.read(in), b.read(in), c.read(in)), a, b, c);
        }
    }
}
