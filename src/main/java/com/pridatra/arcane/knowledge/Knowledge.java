package com.pridatra.arcane.knowledge;

import com.mojang.serialization.Codec;
import com.pridatra.arcane.logic.Mastery;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;

/**
 * The player's studied knowledge: a small map of enchantment id to best
 * {@link Mastery} tier.
 */
public record Knowledge(Map<Identifier, Integer> tiers) {

    public static final Knowledge EMPTY = new Knowledge(Map.of());

    /** Upper bound on tracked enchantments. Keeps a malformed payload cheap. */
    public static final int MAX_ENTRIES = 8192;

    /**
     * Saved tiers must be in 1..3, and decoding fails on any other value. Tier 0 means "unknown"
     * and is never stored.
     */
    public static final Codec<Knowledge> CODEC = Codec.unboundedMap(
            Identifier.CODEC,
            Codec.intRange(1, Mastery.MAX_TIER)
    ).xmap(Knowledge::new, Knowledge::tiers);

    /**
     * Over the network the entry count is capped at MAX_ENTRIES. The map is rebuilt as a
     * LinkedHashMap so insertion order survives the round trip.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, Knowledge> STREAM_CODEC =
            ByteBufCodecs.map(LinkedHashMap::new,
                            Identifier.STREAM_CODEC,
                            ByteBufCodecs.VAR_INT,
                            MAX_ENTRIES)
                    .map(Knowledge::new, k -> new LinkedHashMap<>(k.tiers))
                    .cast();

    public Knowledge {
        // Copies into an insertion-ordered map and wraps it read-only, so later changes to the
        // caller's map cannot reach this record.
        tiers = Collections.unmodifiableMap(new LinkedHashMap<>(tiers));
    }

    public Mastery mastery(Identifier enchantment) {
        // Enchantments with no entry are looked up as tier 0.
        return Mastery.ofTier(tiers.getOrDefault(enchantment, 0));
    }

    /** Returns a copy with {@code enchantment} raised to at least {@code mastery}. */
    public Knowledge with(Identifier enchantment, Mastery mastery) {
        // Tiers only ever rise. Returning this same instance when nothing would rise lets callers
        // spot a no-op by identity.
        if (mastery.tier() <= mastery(enchantment).tier()) {
            return this;
        }
        Map<Identifier, Integer> copy = new LinkedHashMap<>(tiers);
        copy.put(enchantment, mastery.tier());
        return new Knowledge(copy);
    }

    public int size() {
        return tiers.size();
    }
}
