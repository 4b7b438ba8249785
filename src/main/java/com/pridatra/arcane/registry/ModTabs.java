/*
 * Registers the mod's single creative tab, whose contents are gathered when the game builds the
 * tab's display list. Non-tome items come from the item register's entries. Tome stacks are then
 * built for each enchantment from the registry lookup the game passes in.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class ModTabs {
    private static final DeferredRegister<CreativeModeTab> TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB, "arcane");

    /**
     * The icon and display callbacks are lambdas, so ModItems entries are only resolved when the
     * game invokes them, not when this class loads.
     */
    public static final Supplier<CreativeModeTab> MAIN = TABS.register("main", () -> Services.PLATFORM.tabBuilder()
            .title(Component.translatable("itemGroup.arcane"))
            .icon(() -> new ItemStack(ModItems.TOME_STUDIED.get()))
            .displayItems((params, output) -> {
                // Every registered item except tomes
                ModItems.ITEMS.getEntries().forEach(h -> {
                    // Tomes are skipped here because the loop below adds them with an enchantment
                    // id attached.
                    if (!(h.get() instanceof TomeItem)) {
                        output.accept(h.get());
                    }
                });
                // A tome for every enchantment at every mastery
                for (Mastery mastery : new Mastery[]{Mastery.GLIMPSED, Mastery.STUDIED, Mastery.MASTERED}) {
                    // Yields three stacks per enchantment, grouped by mastery, so 40 enchantments
                    // give 120 tomes. If the enchantment lookup is absent, no tomes are listed.
                    params.holders().lookup(Registries.ENCHANTMENT).ifPresent(lookup ->
                            lookup.listElements().forEach(ref ->
                                    output.accept(TomeItem.create(ModItems.tome(mastery).get(),
                                            ref.key().identifier()))));
                }
            })
            .build());

    private ModTabs() {
    }
}
