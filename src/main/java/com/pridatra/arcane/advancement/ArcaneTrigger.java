/*
 * Defines one advancement trigger that can serve many criteria, each naming an event and an
 * optional integer bound. Callers fire it with a player, an event name and an amount. The
 * inherited trigger then tests each of that player's criteria through Instance.matches. A
 * criterion completes only when its event name is equal and the amount falls within its bound.
 */
package com.pridatra.arcane.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.advancements.predicates.MinMaxBounds;
import net.minecraft.advancements.triggers.SimpleCriterionTrigger;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * One trigger serves several criteria, distinguished by {@code event} and an optional
 * bound on {@code value}.
 */
public class ArcaneTrigger extends SimpleCriterionTrigger<ArcaneTrigger.Instance> {

    @Override
    public Codec<Instance> codec() {
        return Instance.CODEC;
    }

    public void trigger(ServerPlayer player, String event, int value) {
        trigger(player, instance -> instance.matches(event, value));
    }

    /**
     * Fires with amount 1, so a criterion with no bound, or with a bound containing 1, completes.
     */
    public void trigger(ServerPlayer player, String event) {
        trigger(player, event, 1);
    }

    public record Instance(Optional<Holder<LootItemCondition>> player, String event,
                           MinMaxBounds.Ints value) implements SimpleInstance {

        /**
         * When "value" is absent it decodes as MinMaxBounds.Ints.ANY, so an event-only criterion
         * accepts every amount; "player" is optional.
         */
        public static final Codec<Instance> CODEC = RecordCodecBuilder.create(i -> i.group(
            LootItemCondition.CODEC.optionalFieldOf("player").forGetter(Instance::player),
            Codec.STRING.fieldOf("event").forGetter(Instance::event),
            MinMaxBounds.Ints.CODEC.optionalFieldOf("value", MinMaxBounds.Ints.ANY)
                .forGetter(Instance::value)
        ).apply(i, Instance::new));

        /**
         * Both checks must hold. For example, event "read" with a minimum of 3 matches ("read",
         * 5), but not ("read", 2) or ("write", 5).
         */
        public boolean matches(String incoming, int amount) {
            return event.equals(incoming) && value.matches(amount);
        }
    }
}
