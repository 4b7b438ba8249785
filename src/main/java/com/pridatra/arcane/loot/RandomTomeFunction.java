package com.pridatra.arcane.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.registry.ModComponents;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.EnchantmentTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Rolls which enchantment a generated tome holds, weighted by enchantment weight and drawn from the
 * rarity pool the function's category names.
 *
 * <p>Priority: an explicit {@code arcane:tome_pool/<category>} tag wins; enchantments in no pool tag
 * may fall in by a rarity guess. Compatibility is never enforced here.
 */
public final class RandomTomeFunction extends LootItemConditionalFunction {

    /**
     * Serialized as the common conditions plus a lowercase "category" field.
     */
    public static final MapCodec<RandomTomeFunction> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> commonFields(i)
            .and(Category.CODEC.fieldOf("category").forGetter(f -> f.category))
            .apply(i, RandomTomeFunction::new));

    /** Enchantments the pool never draws. */
    public static final TagKey<Enchantment> EXCLUDED = TagKey.create(
            Registries.ENCHANTMENT, ArcaneMod.id("tome_pool/excluded"));

    public enum Category implements StringRepresentable {
        COMMON, UNCOMMON, RARE, EXCLUSIVE;

        public static final Codec<Category> CODEC = StringRepresentable.fromEnum(Category::values);

        /** {@code arcane:tome_pool/<name>} - the pool tag the category draws from. */
        public final TagKey<Enchantment> tag = TagKey.create(
                Registries.ENCHANTMENT, ArcaneMod.id("tome_pool/" + getSerializedName()));

        @Override
        public String getSerializedName() {
            // This lowercase name is also the pool tag path, so renaming a constant changes both
            // the codec value and the tag it reads.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    private final Category category;

    private RandomTomeFunction(Optional<Holder<LootItemCondition>> conditions, Category category) {
        super(conditions);
        this.category = category;
    }

    @Override
    public MapCodec<RandomTomeFunction> codec() {
        return MAP_CODEC;
    }

    @Override
    public ItemStack run(ItemStack stack, LootContext context) {
        // Non-tome stacks pass through untouched.
        if (!(stack.getItem() instanceof TomeItem)) {
            return stack;
        }
        List<Holder.Reference<Enchantment>> pool = candidates(context.getLevel().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT), category);
        Holder.Reference<Enchantment> pick = pickWeighted(pool, context.getRandom());
        // An empty pool leaves the tome without an enchantment component; only a warning is
        // logged.
        if (pick == null) {
            ArcaneMod.LOGGER.warn("No enchantment available for a {} tome", category.getSerializedName());
        } else {
            stack.set(ModComponents.TOME_ENCHANTMENT.get(), pick.key().identifier());
        }
        return stack;
    }

    /**
     * Non-curse, non-excluded enchantments tagged into {@code category}'s pool, plus untagged ones
     * whose rarity guess matches the category.
     */
    public static List<Holder.Reference<Enchantment>> candidates(
            HolderLookup.RegistryLookup<Enchantment> lookup, Category category) {
        List<Holder.Reference<Enchantment>> out = new ArrayList<>();
        lookup.listElements().forEach(ref -> {
            // Exclusion and curses override any pool tag.
            if (ref.is(EXCLUDED) || ref.is(EnchantmentTags.CURSE)) {
                return;
            }
            if (ref.is(category.tag)) {
                out.add(ref); // an explicit pool tag always wins
            } else if (!pooled(ref) && guess(ref) == category) {
                out.add(ref); // fallback: only enchantments in no pool tag at all
            }
        });
        return out;
    }

    /** Filed in some category pool already? Then the fallback never pulls it into a second one. */
    private static boolean pooled(Holder<Enchantment> holder) {
        // Any category tag counts, including EXCLUSIVE.
        for (Category c : Category.values()) {
            if (holder.is(c.tag)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rarity fallback for enchantments with no pool tag from other namespaces: treasure falls to
     * RARE, the rest split by weight. Vanilla and own enchantments get no guess (null).
     */
    static Category guess(Holder.Reference<Enchantment> ref) {
        String ns = ref.key().identifier().getNamespace();
        // Vanilla and own enchantments fall through to null, which never equals a category, so
        // only their pool tags can place them.
        if (!ns.equals("minecraft") && !ns.equals("arcane")) {
            if (ref.is(EnchantmentTags.TREASURE)) {
                return Category.RARE;
            }
            // Weight 5 or more guesses COMMON. The guess never yields EXCLUSIVE.
            return ref.value().getWeight() >= 5 ? Category.COMMON : Category.UNCOMMON;
        }
        return null;
    }

    private static Holder.Reference<Enchantment> pickWeighted(
            List<Holder.Reference<Enchantment>> pool, RandomSource random) {
        int total = 0;
        for (Holder.Reference<Enchantment> ref : pool) {
            // Weights below 1 count as 1, so every candidate stays drawable; total is 0 only for
            // an empty pool.
            total += Math.max(1, ref.value().getWeight());
        }
        if (total == 0) {
            return null;
        }
        // Example: weights 10, 5 and 1 make a total of 16; a roll of 12 passes the first (12 - 10
        // = 2) and lands on the second (2 - 5 < 0).
        int roll = random.nextInt(total);
        for (Holder.Reference<Enchantment> ref : pool) {
            roll -= Math.max(1, ref.value().getWeight());
            if (roll < 0) {
                return ref;
            }
        }
        return null;
    }
}
