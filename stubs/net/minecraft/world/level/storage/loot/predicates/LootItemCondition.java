package net.minecraft.world.level.storage.loot.predicates;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.storage.loot.LootContext;

/**
 * Stand-in for Minecraft's LootItemCondition: a test on a loot roll. The stand-in reads
 * {@code minecraft:random_chance} only.
 */
public interface LootItemCondition {

    boolean test(LootContext context);

    Codec<Holder<LootItemCondition>> CODEC = Codec.of(h -> {
        throw new UnsupportedOperationException("Loot conditions are not written by the stand-in");
    }, json -> {
        JsonObject o = json.getAsJsonObject();
        String type = o.get("condition").getAsString();
        if (!type.equals("minecraft:random_chance")) throw new JsonParseException("Unsupported loot condition " + type);
        float chance = o.get("chance").getAsFloat();
        return Holder.direct(context -> context.getRandom().nextFloat() < chance);
    });
}
