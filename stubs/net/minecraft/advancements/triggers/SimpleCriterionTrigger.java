package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Stand-in for Minecraft's SimpleCriterionTrigger: fires the player's listeners whose instance
 * passes the test and whose player condition (if any) holds.
 */
public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {

    private final Map<ServerPlayer, List<Listener<T>>> listeners = new HashMap<>();

    @Override
    public void addPlayerListener(ServerPlayer player, Listener<T> listener) {
        // Each player's listeners are a list, so a listener added twice fires twice; Minecraft
        // keeps a set.
        listeners.computeIfAbsent(player, p -> new ArrayList<>()).add(listener);
    }

    @Override
    public void removePlayerListener(ServerPlayer player, Listener<T> listener) {
        List<Listener<T>> list = listeners.get(player);
        if (list != null) list.remove(listener);
    }

    protected void trigger(ServerPlayer player, Predicate<T> test) {
        List<Listener<T>> list = listeners.get(player);
        if (list == null) return;
        LootContext context = new LootContext(player.level(), player.getRandom());
        for (Listener<T> listener : List.copyOf(list)) {
            T instance = listener.trigger();
            if (test.test(instance) && instance.player().map(c -> c.value().test(context)).orElse(true)) {
                listener.award().accept(player);
            }
        }
    }

    public interface SimpleInstance {
        Optional<Holder<LootItemCondition>> player();
    }
}
