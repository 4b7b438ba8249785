package net.minecraft.world.level.storage.loot.functions;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Stand-in for Minecraft's LootItemConditionalFunction: a function that runs only when its
 * condition (the "conditions" field) holds.
 */
public abstract class LootItemConditionalFunction implements LootItemFunction {

    /**
     * One optional condition here, where Minecraft keeps a list of conditions that must all hold.
     */
    private final Optional<Holder<LootItemCondition>> conditions;

    protected LootItemConditionalFunction(Optional<Holder<LootItemCondition>> conditions) {
        this.conditions = conditions;
    }

    protected static <T extends LootItemConditionalFunction> RecordCodecBuilder.P1<T, Optional<Holder<LootItemCondition>>> commonFields(
            RecordCodecBuilder.Instance<T> i) {
        return i.group(LootItemCondition.CODEC.optionalFieldOf("conditions").forGetter(f -> ((LootItemConditionalFunction) f).conditions));
    }

    @Override
    public final ItemStack apply(ItemStack stack, LootContext context) {
        return conditions.map(c -> c.value().test(context)).orElse(true) ? run(stack, context) : stack;
    }

    protected abstract ItemStack run(ItemStack stack, LootContext context);
}
