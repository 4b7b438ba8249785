/*
 * Checks two registrations against a running server: the arcane event trigger, fed criteria
 * decoded from JSON, and the contents of the main creative tab. Listeners are added for one player
 * and the trigger is fired for both players; the tab is built from the server's registries, and
 * its list is compared with the item registry and the enchantment registry.
 */
package com.pridatra.arcane.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonParser;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.logic.Mastery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

class TriggerAndTabTest {

    @Test
    void theEventTriggerReachesOnlyListenersWhoseEventAndBoundsMatch() {
        ServerPlayer p = TestGame.player();
        // A second player whose firing must reach none of the listeners added for p.
        ServerPlayer other = TestGame.player();
        // Firing learned with value 2 should match the unbounded criterion and the min 2
        // criterion, but not exactly 3 and not another event.
        List<String> criteria = List.of("{\"event\": \"learned\"}", "{\"event\": \"learned\", \"value\": {\"min\": 2}}",
                "{\"event\": \"learned\", \"value\": 3}", "{\"event\": \"deconstructed\"}");
        List<String> fired = new ArrayList<>();
        var trigger = ModTriggers.ARCANE.get();
        for (String json : criteria) {
            // Each criterion goes through the trigger's codec, as an advancement file would be
            // decoded.
            trigger.addPlayerListener(p, new CriterionTrigger.Listener<>(trigger.codec().decode(JsonParser.parseString(json)),
                    q -> fired.add(json)));
        }
        // The trigger must be registered under the mod's id event.
        assertEquals(trigger, BuiltInRegistries.TRIGGER_TYPES.getValue(ArcaneMod.id("event")));
        trigger.trigger(other, "learned", 2);
        trigger.trigger(p, "learned", 2);
        // The list comparison also expects the listeners to fire in the order they were added.
        assertEquals(criteria.subList(0, 2), fired);
    }

    @Test
    void theMainTabListsEveryItemButTomesThenATomePerEnchantmentAndMastery() {
        RegistryAccess access = TestGame.server().registryAccess();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(ArcaneMod.id("main"));
        // The tab fills its display list only once it is built with these parameters.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(access));
        List<ItemStack> shown = tab.getDisplayItems();
        // Expected leading items: every registered item except tomes, in registration order.
        List<Item> items = ModItems.ITEMS.getEntries().stream().<Item>map(h -> h.get()).filter(i -> !(i instanceof TomeItem)).toList();
        assertEquals(items, shown.subList(0, items.size()).stream().map(ItemStack::getItem).toList());

        List<Identifier> enchantments = access.lookupOrThrow(Registries.ENCHANTMENT).listElements().map(e -> e.key().identifier()).toList();
        List<ItemStack> tomes = shown.subList(items.size(), shown.size());
        assertEquals(3 * enchantments.size(), tomes.size());
        for (int i = 0; i < tomes.size(); i++) {
            // With N enchantments, entry i is tier 1 + i / N and enchantment i % N: for N = 40,
            // entry 45 is a tier 2 tome of the enchantment at index 5.
            assertEquals(ModItems.tome(Mastery.ofTier(1 + i / enchantments.size())).get(), tomes.get(i).getItem());
            assertEquals(enchantments.get(i % enchantments.size()), TomeItem.enchantmentOf(tomes.get(i)));
        }
    }
}
