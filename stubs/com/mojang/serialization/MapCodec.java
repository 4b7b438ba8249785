/*
 * Unlike DataFixerUpper, fields are read from and written to a Gson JsonObject directly, with no
 * DynamicOps or RecordBuilder, and failures throw instead of returning a DataResult.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's MapCodec: reads and writes some fields of a JSON object.
 */
public interface MapCodec<A> {

    void encode(A value, JsonObject out);

    A decode(JsonObject in);

    /** One field; an optional field that is absent decodes to {@code fallback}. */
    static <A> MapCodec<A> of(String name, Codec<A> codec, A fallback, boolean optional) {
        return new MapCodec<>() {
            @Override
            public void encode(A value, JsonObject out) {
                if (value != null && !(optional && value.equals(fallback))) out.add(name, codec.encode(value));
            }

            @Override
            public A decode(JsonObject in) {
                JsonElement json = in.get(name);
                if (json == null) {
                    if (optional) return fallback;
                    throw new JsonParseException("No key " + name + " in " + in);
                }
                return codec.decode(json);
            }
        };
    }

    default <B> MapCodec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override public void encode(B value, JsonObject out) { self.encode(from.apply(value), out); }
            @Override public B decode(JsonObject in) { return to.apply(self.decode(in)); }
        };
    }

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    /** The fields as a whole JSON object. */
    default Codec<A> codec() {
        return Codec.of(value -> {
            JsonObject out = new JsonObject();
            encode(value, out);
            return out;
        }, json -> {
            if (!json.isJsonObject()) throw new JsonParseException("Not an object: " + json);
            return decode(json.getAsJsonObject());
        });
    }
}
