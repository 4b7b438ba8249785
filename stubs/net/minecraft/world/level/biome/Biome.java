package net.minecraft.world.level.biome;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

/**
 * Stand-in for Minecraft's Biome: only its mob spawners, by category.
 */
public record Biome(Map<MobCategory, List<SpawnerData>> spawners) {

    public record SpawnerData(EntityType<?> type, int weight, int minCount, int maxCount) {}

    /** Reads the "spawners" of a biome's JSON; the rest of the biome is art. */
    public static Biome parse(JsonObject json) {
        Map<MobCategory, List<SpawnerData>> spawners = new LinkedHashMap<>();
        if (json.has("spawners")) {
            json.getAsJsonObject("spawners").entrySet().forEach(e -> {
                List<SpawnerData> list = new ArrayList<>();
                for (JsonElement s : e.getValue().getAsJsonArray()) {
                    JsonObject o = s.getAsJsonObject();
                    EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(o.get("type").getAsString()));
                    if (type == null) throw new IllegalArgumentException("Unknown entity type " + o.get("type"));
                    list.add(new SpawnerData(type, o.get("weight").getAsInt(), o.get("minCount").getAsInt(), o.get("maxCount").getAsInt()));
                }
                spawners.put(MobCategory.valueOf(e.getKey().toUpperCase(java.util.Locale.ROOT)), list);
            });
        }
        return new Biome(spawners);
    }

    public List<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, List.of());
    }
}
