package net.minecraft.advancements.triggers;

import com.mojang.serialization.Codec;

import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's CriterionTrigger: a kind of advancement criterion, with the listeners
 * (criteria of the player's advancements) waiting on it.
 */
public interface CriterionTrigger<T> {

    void addPlayerListener(ServerPlayer player, Listener<T> listener);

    void removePlayerListener(ServerPlayer player, Listener<T> listener);

    Codec<T> codec();

    /** A criterion: its conditions, and what happens when it is met (the criterion is granted). */
    record Listener<T>(T trigger, Consumer<ServerPlayer> award) {
    }
}
