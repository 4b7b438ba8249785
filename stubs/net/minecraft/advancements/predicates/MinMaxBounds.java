package net.minecraft.advancements.predicates;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;

import java.util.Optional;

/**
 * Stand-in for Minecraft's MinMaxBounds: an optional lower and upper bound, both inclusive.
 */
public final class MinMaxBounds {

    private MinMaxBounds() {}

    public record Ints(Optional<Integer> min, Optional<Integer> max) {

        public static final Ints ANY = new Ints(Optional.empty(), Optional.empty());

        /** A number for an exact bound, or {"min": a, "max": b} with either part optional. */
        public static final Codec<Ints> CODEC = Codec.of(b -> {
            if (b.min.isPresent() && b.min.equals(b.max)) return new JsonPrimitive(b.min.get());
            JsonObject o = new JsonObject();
            b.min.ifPresent(v -> o.addProperty("min", v));
            b.max.ifPresent(v -> o.addProperty("max", v));
            return o;
        }, json -> {
            if (json.isJsonPrimitive()) return exactly(json.getAsInt());
            JsonObject o = json.getAsJsonObject();
            return new Ints(Optional.ofNullable(o.get("min")).map(e -> e.getAsInt()), Optional.ofNullable(o.get("max")).map(e -> e.getAsInt()));
        });

        public static Ints exactly(int value) {
            return new Ints(Optional.of(value), Optional.of(value));
        }

        public static Ints atLeast(int value) {
            return new Ints(Optional.of(value), Optional.empty());
        }

        public boolean matches(int value) {
            return min.map(m -> m <= value).orElse(true) && max.map(m -> value <= m).orElse(true);
        }
    }
}
