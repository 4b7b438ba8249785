package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Stand-in for Minecraft's EnchantmentTags: the vanilla enchantment tags the mod reads.
 */
public final class EnchantmentTags {

    private EnchantmentTags() {}

    public static final TagKey<Enchantment> CURSE = create("curse");
    public static final TagKey<Enchantment> TREASURE = create("treasure");

    private static TagKey<Enchantment> create(String name) {
        return TagKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }
}
