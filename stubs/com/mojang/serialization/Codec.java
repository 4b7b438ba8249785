/*
 * Works on Gson trees alone: unlike DataFixerUpper, there are no DynamicOps, encode returns the
 * JSON itself, and a failure throws instead of coming back as a DataResult.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Stand-in for DataFixerUpper's Codec: a two-way mapping between a value and JSON (Gson).
 * Decoding bad input throws JsonParseException.
 */
public interface Codec<A> {

    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<? super A, ? extends JsonElement> encoder, Function<JsonElement, ? extends A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return encoder.apply(value); }
            @Override public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    Codec<String> STRING = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isString()) throw new JsonParseException("Not a string: " + json);
        return json.getAsString();
    });

    Codec<Integer> INT = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) throw new JsonParseException("Not a number: " + json);
        return json.getAsInt();
    });

    Codec<Boolean> BOOL = of(JsonPrimitive::new, json -> {
        if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isBoolean()) throw new JsonParseException("Not a boolean: " + json);
        return json.getAsBoolean();
    });

    static Codec<Integer> intRange(int min, int max) {
        Function<Integer, Integer> check = i -> {
            if (i < min || i > max) throw new JsonParseException("Value " + i + " outside of range [" + min + ":" + max + "]");
            return i;
        };
        return INT.xmap(check, check);
    }

    /** Keys are written as the strings that the key codec encodes to. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keys, Codec<V> values) {
        return of(map -> {
            JsonObject out = new JsonObject();
            map.forEach((k, v) -> out.add(keys.encode(k).getAsString(), values.encode(v)));
            return out;
        }, json -> {
            if (!json.isJsonObject()) throw new JsonParseException("Not a map: " + json);
            Map<K, V> out = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(e -> out.put(keys.decode(new JsonPrimitive(e.getKey())), values.decode(e.getValue())));
            return out;
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> encode(from.apply(b)), json -> to.apply(decode(json)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> {
            JsonArray out = new JsonArray();
            list.forEach(a -> out.add(encode(a)));
            return out;
        }, json -> {
            if (!json.isJsonArray()) throw new JsonParseException("Not a list: " + json);
            List<A> out = new ArrayList<>();
            json.getAsJsonArray().forEach(e -> out.add(decode(e)));
            return out;
        });
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of(name, this, null, false);
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        return MapCodec.of(name, this, null, true).xmap(Optional::ofNullable, o -> o.orElse(null));
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return MapCodec.of(name, this, fallback, true);
    }
}
