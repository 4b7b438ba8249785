package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Stand-in for Minecraft's ValueInput: where an entity reads its saved fields back (a JSON
 * object); a missing or unreadable field gives the fallback.
 */
public final class ValueInput {

    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    private Optional<JsonElement> primitive(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonPrimitive() ? Optional.of(e) : Optional.empty();
    }

    public String getStringOr(String key, String fallback) { return primitive(key).map(JsonElement::getAsString).orElse(fallback); }
    public int getIntOr(String key, int fallback) { return primitive(key).map(JsonElement::getAsInt).orElse(fallback); }
    public long getLongOr(String key, long fallback) { return primitive(key).map(JsonElement::getAsLong).orElse(fallback); }
    public float getFloatOr(String key, float fallback) { return primitive(key).map(JsonElement::getAsFloat).orElse(fallback); }
    public double getDoubleOr(String key, double fallback) { return primitive(key).map(JsonElement::getAsDouble).orElse(fallback); }
    public boolean getBooleanOr(String key, boolean fallback) { return primitive(key).map(JsonElement::getAsBoolean).orElse(fallback); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        JsonElement e = json.get(key);
        if (e == null) return Optional.empty();
        try {
            return Optional.of(codec.decode(e));
        } catch (RuntimeException bad) {
            return Optional.empty();
        }
    }

    public Optional<ValueInput> child(String key) {
        JsonElement e = json.get(key);
        return e != null && e.isJsonObject() ? Optional.of(new ValueInput(e.getAsJsonObject())) : Optional.empty();
    }

    public <T> Optional<List<T>> list(String key, Codec<T> codec) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonArray()) return Optional.empty();
        List<T> out = new ArrayList<>();
        for (JsonElement item : e.getAsJsonArray()) {
            try {
                out.add(codec.decode(item));
            } catch (RuntimeException bad) {
                // unreadable entries are skipped
            }
        }
        return Optional.of(out);
    }
}
