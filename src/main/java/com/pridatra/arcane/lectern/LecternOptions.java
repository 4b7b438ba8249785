package com.pridatra.arcane.lectern;

import com.pridatra.arcane.knowledge.Knowledge;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * What the desk offers for a given book or gear item: every enchantment the player knows, that is
 * supported on the item (books take any), compatible with its existing enchantments, and can still
 * be taken one level higher.
 */
public final class LecternOptions {

    private LecternOptions() {}

    /** One selectable enchantment slot. {@code currentLevel} is 0 when the item lacks it. */
    public record Option(Holder<Enchantment> holder, Identifier id, int maxLevel, int weight, Mastery mastery, int currentLevel) {

        /**
         * False once the item already holds the top level; compute drops such entries, so maxed
         * enchantments never appear.
         */
        public boolean upgradeable() {
            return currentLevel < maxLevel;
        }
    }

    /** Whether a stack is something the desk accepts at all: a book or an enchantable item. */
    public static boolean acceptsItem(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK)) return true;
        return stack.has(DataComponents.ENCHANTABLE) && EnchantmentHelper.canStoreEnchantments(stack);
    }

    /**
     * Returns a new list, empty when the stack is not accepted. The result is sorted by id, so its
     * order never depends on registry order.
     */
    public static List<Option> compute(RegistryAccess access, ItemStack stack, Knowledge knowledge) {
        List<Option> out = new ArrayList<>();
        if (!acceptsItem(stack)) return out;
        ItemEnchantments existing = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        // Books skip the supported-item check below, but must still be compatible with the
        // enchantments they already store.
        boolean book = stack.is(Items.BOOK) || stack.is(Items.ENCHANTED_BOOK);

        access.lookupOrThrow(Registries.ENCHANTMENT).listElements().forEach(h -> {
            Identifier id = h.key().identifier();
            Mastery mastery = knowledge.mastery(id);
            if (!mastery.known()) return; // the player has never met it
            if (!book && !h.value().isSupportedItem(stack)) return;
            // Every existing enchantment must stay compatible with the pick.
            for (Holder<Enchantment> other : existing.keySet()) {
                // An enchantment is not tested against itself, so one already on the item can
                // still be offered for its next level.
                if (!other.equals(h) && !Enchantment.areCompatible(h, other)) return;
            }
            // 0 when the item does not have it yet.
            int current = existing.getLevel(h);
            Option opt = new Option(h, id, h.value().getMaxLevel(), h.value().getWeight(), mastery, current);
            if (opt.upgradeable()) out.add(opt);
        });

        // Sorting by the full id string keeps the list order stable between calls.
        out.sort(Comparator.comparing(o -> o.id().toString()));
        return out;
    }

    public static List<Option> compute(Player player, ItemStack stack) {
        return compute(player.level().registryAccess(), stack, KnowledgeManager.get(player));
    }
}
