/*
 * Unit tests for Knowledge, a map from enchantment id to Mastery tier. with only ever raises a
 * tier. The JSON codec round-trips and rejects tiers outside 1 to 3. The network stream codec
 * keeps the order in which entries were added. None of these tests need the game server.
 */
package com.pridatra.arcane.knowledge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;
import com.google.gson.JsonParseException;
import com.pridatra.arcane.logic.Mastery;

import io.netty.buffer.Unpooled;

import java.util.List;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

class KnowledgeTest {

    private static final Identifier SHARPNESS = Identifier.withDefaultNamespace("sharpness");
    private static final Identifier STEP = Identifier.fromNamespaceAndPath("arcane", "lumen_step");

    @Test
    void withOnlyRaisesAndReturnsTheSameInstanceOtherwise() {
        Knowledge k = Knowledge.EMPTY.with(SHARPNESS, Mastery.STUDIED);
        assertEquals(Mastery.STUDIED, k.mastery(SHARPNESS));
        // A tier that is lower or equal returns the identical instance, so an identity check tells
        // whether anything was learned.
        assertSame(k, k.with(SHARPNESS, Mastery.GLIMPSED));
        assertSame(k, k.with(SHARPNESS, Mastery.STUDIED));
        assertEquals(Mastery.MASTERED, k.with(SHARPNESS, Mastery.MASTERED).mastery(SHARPNESS));
    }

    @Test
    void codecKeepsTiersOneToThreeOnly() {
        Knowledge k = Knowledge.EMPTY.with(STEP, Mastery.MASTERED);
        assertEquals(k, Knowledge.CODEC.decode(Knowledge.CODEC.encode(k)));
        // Tier 4 lies above mastered's 3 and tier 0 below glimpsed's 1, so decode rejects both
        // with JsonParseException.
        assertThrows(JsonParseException.class, () -> Knowledge.CODEC.decode(JsonParser.parseString("{\"arcane:lumen_step\":4}")));
        assertThrows(JsonParseException.class, () -> Knowledge.CODEC.decode(JsonParser.parseString("{\"minecraft:sharpness\":0}")));
    }

    @Test
    void streamCodecRoundTripsInOrder() {
        // Entries are added STEP first, then SHARPNESS, and the decoded key order must match, so
        // the stream codec carries insertion order.
        Knowledge k = new Knowledge(Map.of()).with(STEP, Mastery.GLIMPSED).with(SHARPNESS, Mastery.MASTERED);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
        Knowledge.STREAM_CODEC.encode(buf, k);
        Knowledge back = Knowledge.STREAM_CODEC.decode(buf);
        assertEquals(k, back);
        assertEquals(List.of(STEP, SHARPNESS), List.copyOf(back.tiers().keySet()));
    }
}
