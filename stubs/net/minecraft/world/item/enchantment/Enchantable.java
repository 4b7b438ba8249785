package net.minecraft.world.item.enchantment;

import com.mojang.serialization.Codec;

/**
 * Stand-in for Minecraft's Enchantable: an item's enchantability.
 */
public record Enchantable(int value) {

    /**
     * Bare int, unlike Minecraft's positive 'value' field.
     */
    public static final Codec<Enchantable> CODEC = Codec.INT.xmap(Enchantable::new, Enchantable::value);
}
