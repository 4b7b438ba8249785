package net.minecraft.world.item.enchantment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stand-in for Minecraft's Enchantment: the definition read from a data pack (description,
 * supported items, weight, maximum level, exclusive set). Its effects are not run by the stand-in.
 */
public final class Enchantment {

    private final Component description;
    private final TagKey<Item> supportedItems;
    private final int weight;
    private final int maxLevel;
    private final TagKey<Enchantment> exclusiveTag;
    private final List<Identifier> exclusiveIds;

    public Enchantment(Component description, TagKey<Item> supportedItems, int weight, int maxLevel,
                       TagKey<Enchantment> exclusiveTag, List<Identifier> exclusiveIds) {
        this.description = description;
        this.supportedItems = supportedItems;
        this.weight = weight;
        this.maxLevel = maxLevel;
        this.exclusiveTag = exclusiveTag;
        this.exclusiveIds = exclusiveIds;
    }

    /** Reads the vanilla JSON fields the stand-in keeps. */
    public static Enchantment parse(JsonObject json) {
        JsonElement desc = json.get("description");
        Component description = desc.isJsonObject() && desc.getAsJsonObject().has("translate")
                ? Component.translatable(desc.getAsJsonObject().get("translate").getAsString())
                : Component.literal(desc.getAsString());
        // Only a tag is taken for supported_items, unlike Minecraft, which also accepts one item
        // or a list of items.
        TagKey<Item> supported = TagKey.create(Registries.ITEM, Identifier.parse(json.get("supported_items").getAsString().substring(1)));
        TagKey<Enchantment> exclusiveTag = null;
        List<Identifier> exclusiveIds = new ArrayList<>();
        JsonElement exclusive = json.get("exclusive_set");
        if (exclusive != null && exclusive.isJsonPrimitive()) {
            String s = exclusive.getAsString();
            if (s.startsWith("#")) exclusiveTag = TagKey.create(Registries.ENCHANTMENT, Identifier.parse(s.substring(1)));
            else exclusiveIds.add(Identifier.parse(s));
        } else if (exclusive != null) {
            exclusive.getAsJsonArray().forEach(e -> exclusiveIds.add(Identifier.parse(e.getAsString())));
        }
        // Costs, slots, primary items and effects are not read, unlike Minecraft.
        return new Enchantment(description, supported, json.get("weight").getAsInt(), json.get("max_level").getAsInt(),
                exclusiveTag, exclusiveIds);
    }

    public Component description() {
        return description;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getWeight() {
        return weight;
    }

    public int getMinLevel() {
        return 1;
    }

    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    private boolean excludes(Holder<Enchantment> other) {
        return exclusiveTag != null && other.is(exclusiveTag)
                || other.unwrapKey().map(k -> exclusiveIds.contains(k.identifier())).orElse(false);
    }

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !a.value().excludes(b) && !b.value().excludes(a);
    }

    /** The name with the level in roman numerals (not for single-level ones); curses in red. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = enchantment.value().description.copy();
        name.withStyle(enchantment.is(EnchantmentTags.CURSE) ? ChatFormatting.RED : ChatFormatting.GRAY);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(" ").append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }
}
