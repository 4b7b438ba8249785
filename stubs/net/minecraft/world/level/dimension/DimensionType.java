package net.minecraft.world.level.dimension;

import com.google.gson.JsonObject;

/**
 * Stand-in for Minecraft's DimensionType: a dimension's height band, ceiling and sky light.
 */
public record DimensionType(int minY, int height, boolean hasCeiling, boolean hasSkyLight) {

    public static final DimensionType OVERWORLD = new DimensionType(-64, 384, false, true);

    public static DimensionType parse(JsonObject json) {
        return new DimensionType(json.get("min_y").getAsInt(), json.get("height").getAsInt(),
                json.get("has_ceiling").getAsBoolean(), json.get("has_skylight").getAsBoolean());
    }

    public boolean hasCeiling() {
        return hasCeiling;
    }
}
