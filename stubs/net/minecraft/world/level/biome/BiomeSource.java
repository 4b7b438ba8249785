package net.minecraft.world.level.biome;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's BiomeSource: one biome everywhere (the {@code minecraft:fixed} kind),
 * read against the running server's biomes.
 */
public record BiomeSource(Holder<Biome> biome) {

    public static final Codec<BiomeSource> CODEC = Codec.of(source -> {
        JsonObject out = new JsonObject();
        out.addProperty("type", "minecraft:fixed");
        out.addProperty("biome", source.biome.unwrapKey().orElseThrow().identifier().toString());
        return out;
    }, json -> {
        JsonObject o = json.getAsJsonObject();
        // Only the fixed kind is read; the game also reads other kinds, such as multi_noise and
        // checkerboard, which throw here.
        if (!o.get("type").getAsString().equals("minecraft:fixed")) throw new JsonParseException("Only fixed biome sources: " + o);
        Identifier id = Identifier.parse(o.get("biome").getAsString());
        return new BiomeSource(RegistryAccess.current().lookupOrThrow(Registries.BIOME).get(id)
                .orElseThrow(() -> new JsonParseException("Unknown biome " + id)));
    });

    public Holder<Biome> getNoiseBiome(int x, int y, int z) {
        return biome;
    }
}
