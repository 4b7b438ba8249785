package com.pridatra.arcane;

import com.mojang.logging.LogUtils;
import com.pridatra.arcane.entity.VariantMobs;
import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModComponents;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModLoot;
import com.pridatra.arcane.registry.ModMenus;
import com.pridatra.arcane.registry.ModParticles;
import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.registry.ModTabs;
import com.pridatra.arcane.registry.ModTriggers;
import com.pridatra.arcane.registry.ModWorldgen;

import java.util.List;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

/**
 * Arcane's shared identity and boot.
 */
public final class ArcaneMod {

    public static final String MODID = "arcane";
    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Opens the codex. Set by the client; a no-op otherwise.
     */
    public static Runnable openCodex = () -> { };

    private ArcaneMod() {}

    /**
     * The classes listed are not instantiated — only forced to run their static
     * initialiser, which is what performs the registration.
     */
    private static final List<Class<?>> CONTENT = List.of(
        ModBlocks.class, ModItems.class, ModComponents.class, ModMenus.class,
        ModSounds.class, ModTriggers.class, ModTabs.class, ModWorldgen.class,
        ModEntities.class, ModParticles.class, ModLoot.class, VariantMobs.class);

    public static void init() {
        for (Class<?> c : CONTENT) {
            try {
                // Passing true for initialize is what runs the static initialiser; a class literal
                // alone does not trigger it. Classes initialise in list order, so one whose
                // initialiser reads another must be listed after it.
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                // Unreachable: it is a literal listing compiled into this very jar.
                throw new IllegalStateException(e);
            }
        }
        // Reached only after every listed class has initialised; an exception from any initialiser
        // propagates and skips this line.
        LOGGER.info("Arcane Library booting on {}", Services.PLATFORM.loaderName());
    }

    /**
     * For example, id("study") gives arcane:study.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
