package net.minecraft.world.item.enchantment;

import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Stand-in for Minecraft's EnchantmentHelper: reading and changing the enchantments on stacks.
 * Enchantment effects (protection, experience) are not run by the stand-in: they add nothing.
 */
public final class EnchantmentHelper {

    private EnchantmentHelper() {}

    /** Books keep theirs as stored enchantments. */
    private static DataComponentType<ItemEnchantments> componentFor(ItemStack stack) {
        return stack.is(Items.ENCHANTED_BOOK) ? DataComponents.STORED_ENCHANTMENTS : DataComponents.ENCHANTMENTS;
    }

    public static ItemEnchantments getEnchantmentsForCrafting(ItemStack stack) {
        return stack.getOrDefault(componentFor(stack), ItemEnchantments.EMPTY);
    }

    public static int getItemEnchantmentLevel(Holder<Enchantment> enchantment, ItemStack stack) {
        return stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).getLevel(enchantment);
    }

    public static ItemEnchantments updateEnchantments(ItemStack stack, Consumer<ItemEnchantments.Mutable> change) {
        DataComponentType<ItemEnchantments> type = componentFor(stack);
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(stack.getOrDefault(type, ItemEnchantments.EMPTY));
        change.accept(m);
        ItemEnchantments result = m.toImmutable();
        stack.set(type, result);
        return result;
    }

    public static boolean canStoreEnchantments(ItemStack stack) {
        return stack.has(DataComponents.ENCHANTMENTS) || stack.is(Items.ENCHANTED_BOOK);
    }

    /**
     * This stub always returns 0 and ignores all arguments; Minecraft adds up the damage
     * protection from the enchantments the entity wears that apply to this source.
     */
    public static float getDamageProtection(ServerLevel level, LivingEntity entity, DamageSource source) {
        return 0.0F;
    }

    public static int processMobExperience(ServerLevel level, Entity killer, Entity victim, int experience) {
        return experience;
    }
}
