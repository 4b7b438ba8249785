package net.minecraft.world.item;

import static net.minecraft.tags.ItemTags.*;

import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Stand-in for Minecraft's Items: the vanilla items the mod, its loot tables and its harness
 * name, with the enchantable tags they belong to.
 */
public final class Items {

    private Items() {}

    public static final Item AIR = register("air", Item::new, p -> p);
    public static final Item BOOK = register("book", Item::new, p -> p.enchantable(1));
    /**
     * No empty stored-enchantments component or glint default is given, unlike Minecraft's
     * enchanted book.
     */
    public static final Item ENCHANTED_BOOK = register("enchanted_book", Item::new, p -> p.stacksTo(1).rarity(Rarity.UNCOMMON));
    public static final Item WRITABLE_BOOK = register("writable_book", Item::new, p -> p.stacksTo(1));
    public static final Item PAPER = register("paper", Item::new, p -> p);
    public static final Item FEATHER = register("feather", Item::new, p -> p);
    public static final Item EMERALD = register("emerald", Item::new, p -> p);
    public static final Item ARROW = register("arrow", Item::new, p -> p);
    public static final Item BRUSH = register("brush", BrushItem::new, p -> p.durability(64));
    public static final Item FISHING_ROD = register("fishing_rod", Item::new, p -> p.durability(64).enchantable(1));
    public static final Item IRON_SWORD = register("iron_sword", Item::new, p -> p.durability(250).enchantable(14).attackDamage(5));
    public static final Item DIAMOND_SWORD = register("diamond_sword", Item::new, p -> p.durability(1561).enchantable(10).attackDamage(6));
    public static final Item IRON_PICKAXE = register("iron_pickaxe", Item::new, p -> p.durability(250).enchantable(14));
    public static final Item IRON_CHESTPLATE = register("iron_chestplate", Item::new, p -> p.durability(240).enchantable(9));
    public static final Item DIAMOND_BOOTS = register("diamond_boots", Item::new, p -> p.durability(429).enchantable(10));

    static {
        // These tags hold only the items listed, unlike Minecraft, where the vanilla data pack
        // fills them with many more.
        tag(DURABILITY_ENCHANTABLE, FISHING_ROD, IRON_SWORD, DIAMOND_SWORD, IRON_PICKAXE, IRON_CHESTPLATE, DIAMOND_BOOTS, BRUSH);
        tag(WEAPON_ENCHANTABLE, IRON_SWORD, DIAMOND_SWORD);
        tag(SHARP_WEAPON_ENCHANTABLE, IRON_SWORD, DIAMOND_SWORD);
        tag(SWORD_ENCHANTABLE, IRON_SWORD, DIAMOND_SWORD);
        tag(MINING_ENCHANTABLE, IRON_PICKAXE);
        tag(MINING_LOOT_ENCHANTABLE, IRON_PICKAXE);
        tag(ARMOR_ENCHANTABLE, IRON_CHESTPLATE, DIAMOND_BOOTS);
        tag(FOOT_ARMOR_ENCHANTABLE, DIAMOND_BOOTS);
        tag(CHEST_ARMOR_ENCHANTABLE, IRON_CHESTPLATE);
        tag(EQUIPPABLE_ENCHANTABLE, IRON_CHESTPLATE, DIAMOND_BOOTS);
        tag(FISHING_ENCHANTABLE, FISHING_ROD);
        tag(VANISHING_ENCHANTABLE, FISHING_ROD, IRON_SWORD, DIAMOND_SWORD, IRON_PICKAXE, IRON_CHESTPLATE, DIAMOND_BOOTS, BRUSH);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory, UnaryOperator<Item.Properties> properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ITEM, key, factory.apply(properties.apply(new Item.Properties().setId(key))));
    }

    private static void tag(TagKey<Item> tag, Item... items) {
        ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTag(tag, List.of(items).stream().map(Item::builtInRegistryHolder).toList());
    }
}
