package net.minecraft.world.level.storage;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

/**
 * Stand-in for Minecraft's ValueOutput: where an entity writes its saved fields (a JSON object).
 */
public final class ValueOutput {

    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public JsonObject json() {
        return json;
    }

    public void putString(String key, String value) { json.addProperty(key, value); }
    public void putInt(String key, int value) { json.addProperty(key, value); }
    public void putLong(String key, long value) { json.addProperty(key, value); }
    public void putFloat(String key, float value) { json.addProperty(key, value); }
    public void putDouble(String key, double value) { json.addProperty(key, value); }
    public void putBoolean(String key, boolean value) { json.addProperty(key, value); }

    public <T> void store(String key, Codec<T> codec, T value) {
        json.add(key, codec.encode(value));
    }

    public ValueOutput child(String key) {
        JsonObject child = new JsonObject();
        json.add(key, child);
        return new ValueOutput(child);
    }

    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        JsonArray array = new JsonArray();
        json.add(key, array);
        return value -> array.add(codec.encode(value));
    }

    public interface TypedOutputList<T> {
        void add(T value);
    }
}
