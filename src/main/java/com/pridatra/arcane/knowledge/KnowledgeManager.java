/*
 * Static helpers over each player's Knowledge record, which is read from and written back through
 * Services.PLATFORM. learn reads the current record, derives a raised copy, and stores it only
 * when that copy differs. The class also checks and resolves enchantment ids against the level's
 * enchantment registry.
 */
package com.pridatra.arcane.knowledge;

import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.platform.Services;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * Access to player knowledge, read and written through the platform service.
 */
public final class KnowledgeManager {

    private KnowledgeManager() {
    }

    public static Knowledge get(Player player) {
        return Services.PLATFORM.knowledge(player);
    }

    public static Mastery mastery(Player player, Identifier enchantment) {
        return get(player).mastery(enchantment);
    }

    /**
     * Raises a player's mastery of an enchantment. No-op (and returns false) if
     * they already know that much.
     */
    public static boolean learn(Player player, Identifier enchantment, Mastery mastery) {
        Knowledge before = get(player);
        Knowledge after = before.with(enchantment, mastery);
        // Knowledge.with returns the very same instance when the tier would not rise, so an
        // identity check is enough to skip the platform write.
        if (after == before) {
            return false;
        }
        Services.PLATFORM.setKnowledge(player, after);
        return true;
    }

    public static boolean exists(Player player, Identifier enchantment) {
        // An id missing from the enchantment registry yields false here; lookupOrThrow throws only
        // if the registry itself is absent.
        return player.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT)
                .get(enchantment)
                .isPresent();
    }

    public static Identifier idOf(Holder<Enchantment> holder) {
        // orElseThrow fails for a holder that carries no registry key.
        return holder.unwrapKey().orElseThrow().identifier();
    }
}
