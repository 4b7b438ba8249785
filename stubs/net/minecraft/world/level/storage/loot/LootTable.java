package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * Stand-in for Minecraft's LootTable: pools of weighted entries read from a data pack's JSON.
 * It reads what the mod's tables use: rolls (a number or {min, max}), entries of type
 * {@code minecraft:item} and {@code minecraft:empty} with weights, and functions
 * ({@code minecraft:set_count} and any registered loot function type, decoded by its codec).
 */
public class LootTable {

    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<Pool> pools;

    private LootTable(List<Pool> pools) {
        this.pools = pools;
    }

    private record Entry(Item item, int weight, List<LootItemFunction> functions) {}

    private record Pool(JsonElement rolls, List<Entry> entries) {}

    public static LootTable parse(JsonObject json) {
        List<Pool> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement p : json.getAsJsonArray("pools")) {
                JsonObject pool = p.getAsJsonObject();
                List<Entry> entries = new ArrayList<>();
                for (JsonElement e : pool.getAsJsonArray("entries")) {
                    JsonObject entry = e.getAsJsonObject();
                    int weight = entry.has("weight") ? entry.get("weight").getAsInt() : 1;
                    String type = entry.get("type").getAsString();
                    Item item = switch (type) {
                        case "minecraft:empty" -> null;
                        case "minecraft:item" -> {
                            Identifier id = Identifier.parse(entry.get("name").getAsString());
                            Item found = BuiltInRegistries.ITEM.getValue(id);
                            if (found == null) throw new JsonParseException("Unknown item " + id);
                            yield found;
                        }
                        default -> throw new JsonParseException("Unsupported loot entry " + type);
                    };
                    List<LootItemFunction> functions = new ArrayList<>();
                    if (entry.has("functions")) {
                        for (JsonElement f : entry.getAsJsonArray("functions")) functions.add(function(f.getAsJsonObject()));
                    }
                    entries.add(new Entry(item, weight, functions));
                }
                pools.add(new Pool(pool.get("rolls"), entries));
            }
        }
        return new LootTable(pools);
    }

    private static LootItemFunction function(JsonObject json) {
        Identifier type = Identifier.parse(json.get("function").getAsString());
        if (type.equals(Identifier.withDefaultNamespace("set_count"))) {
            JsonElement count = json.get("count");
            return new LootItemFunction() {
                @Override public ItemStack apply(ItemStack stack, LootContext context) {
                    return stack.copyWithCount(number(count, context.getRandom()));
                }
                // Null here, unlike Minecraft, where set_count has its own registered codec.
                @Override public com.mojang.serialization.MapCodec<? extends LootItemFunction> codec() { return null; }
            };
        }
        var codec = BuiltInRegistries.LOOT_FUNCTION_TYPE.getValue(type);
        if (codec == null) throw new JsonParseException("Unknown loot function " + type);
        return codec.decode(json);
    }

    private static int number(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject range = json.getAsJsonObject();
        int min = range.get("min").getAsInt(), max = range.get("max").getAsInt();
        return min + random.nextInt(Math.max(1, max - min + 1));
    }

    public List<ItemStack> getRandomItems(ServerLevel level, long seed) {
        return getRandomItems(new LootContext(level, seed == 0 ? level.getRandom() : RandomSource.create(seed)));
    }

    public List<ItemStack> getRandomItems(LootContext context) {
        List<ItemStack> out = new ArrayList<>();
        for (Pool pool : pools) {
            int rolls = number(pool.rolls, context.getRandom());
            int total = pool.entries.stream().mapToInt(Entry::weight).sum();
            for (int r = 0; r < rolls && total > 0; r++) {
                int pick = context.getRandom().nextInt(total);
                for (Entry entry : pool.entries) {
                    pick -= entry.weight;
                    if (pick < 0) {
                        if (entry.item != null) {
                            ItemStack stack = new ItemStack(entry.item);
                            for (LootItemFunction f : entry.functions) stack = f.apply(stack, context);
                            if (!stack.isEmpty()) out.add(stack);
                        }
                        break;
                    }
                }
            }
        }
        return out;
    }

    /** Puts the rolled stacks into the container's first empty slots. */
    public void fill(Container container, ServerLevel level, long seed) {
        // Minecraft's fill splits stacks and spreads them over shuffled empty slots; here each
        // stack goes whole into the next empty slot, and the rest are dropped once none is left.
        int slot = 0;
        for (ItemStack stack : getRandomItems(level, seed)) {
            while (slot < container.getContainerSize() && !container.getItem(slot).isEmpty()) slot++;
            if (slot >= container.getContainerSize()) return;
            container.setItem(slot++, stack);
        }
    }
}
