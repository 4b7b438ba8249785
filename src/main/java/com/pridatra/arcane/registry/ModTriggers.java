/*
 * Registers one advancement criterion trigger under the registry name "event"; its instance is
 * made by ArcaneTrigger's constructor when the register runs the supplier, and callers reach it
 * through ARCANE.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.advancement.ArcaneTrigger;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.registries.Registries;

public final class ModTriggers {
    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS = DeferredRegister.create(
            Registries.TRIGGER_TYPE, "arcane");

    public static final Supplier<ArcaneTrigger> ARCANE = TRIGGERS.register("event", ArcaneTrigger::new);

    private ModTriggers() {
    }
}
