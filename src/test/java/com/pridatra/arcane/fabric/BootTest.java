/*
 * Boots the test game and checks the mod's registration and startup wiring. The first check walks
 * every deferred register and confirms that each entry sits in the "arcane" namespace and resolves
 * to the very object in the live built-in registry. The second confirms that the living creatures
 * have attribute suppliers and spawn placements. The third confirms that the vanilla brushable
 * block-entity type accepts the suspicious bookshelf, and that the config values read at startup
 * are the ones expected. Each test first calls TestGame.server() and ignores the result, using it
 * only to start the game before any holder is read.
 */
package com.pridatra.arcane.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.platform.registry.DeferredHolder;
import com.pridatra.arcane.platform.registry.DeferredRegister;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

import org.junit.jupiter.api.Test;

class BootTest {

    @Test
    void everyRegisterIsRegisteredUnderArcane() {
        TestGame.server();
        int entries = 0;
        for (DeferredRegister<?> register : DeferredRegister.all()) {
            // The register's key is resolved through the registry of registries, so the entries
            // below are compared against the live registry rather than against anything the holder
            // keeps itself.
            Registry<?> registry = BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
            for (DeferredHolder<?, ?> holder : register.getEntries()) {
                assertEquals("arcane", holder.getId().getNamespace());
                // assertSame checks identity: the holder must hand back the exact instance
                // registered under its id, not just an equal one.
                assertSame(holder.get(), registry.getValue(holder.getId()));
                entries++;
            }
        }
        // The count keeps the loop from passing vacuously when DeferredRegister.all() is empty or
        // its registers have no entries. The threshold is a floor, not an exact total.
        assertTrue(entries > 100, "entries: " + entries);
    }

    @Test
    void creaturesHaveAttributesAndSpawnRules() {
        TestGame.server();
        // These types must each have an attribute supplier. ARCANE_BOLT is kept out of the list
        // and must have none.
        List<Supplier<? extends EntityType<?>>> living = List.of(ModEntities.LUMEN_MOTH, ModEntities.SILENT_LIBRARIAN,
                ModEntities.INK_GOLEM, ModEntities.VAULT_WARD, ModEntities.ARCHIVIST, ModEntities.INKLING, ModEntities.PAGE_WRAITH,
                ModEntities.TOME_MIMIC, ModEntities.BOOKWYRM, ModEntities.QUILL_STALKER, ModEntities.BOOKEND_GARGOYLE);
        // The failure message is the type's toString, so a failing assertion names the entity that
        // lacks attributes.
        living.forEach(type -> assertTrue(DefaultAttributes.hasSupplier(type.get()), type.get().toString()));
        assertFalse(DefaultAttributes.hasSupplier(ModEntities.ARCANE_BOLT.get()));
        assertSame(SpawnPlacementTypes.ON_GROUND, SpawnPlacements.getPlacementType(ModEntities.INK_GOLEM.get()));
        assertSame(SpawnPlacementTypes.NO_RESTRICTIONS, SpawnPlacements.getPlacementType(ModEntities.LUMEN_MOTH.get()));
        ServerLevel overworld = TestGame.server().overworld();
        // A natural inkling spawn at the overworld origin is refused by the spawn rules registered
        // for that type.
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.INKLING.get(), overworld, EntitySpawnReason.NATURAL,
                BlockPos.ZERO, RandomSource.create()));
    }

    @Test
    void theBrushableTypeTakesTheShelfAndTheConfigFileIsRead() {
        TestGame.server();
        // The vanilla brushable block-entity type must accept the shelf's default state, or the
        // shelf could not carry that block entity.
        assertTrue(BlockEntityTypes.BRUSHABLE_BLOCK.isValid(ModBlocks.SUSPICIOUS_BOOKSHELF.get().defaultBlockState()));
        // These are 20, 1 and true, while FabricConfigTest shows defaults of 100 and 60 when no
        // file exists. The values therefore came from the config file the test game read, not from
        // the defaults.
        assertEquals(20, ArcaneConfig.inkBoundInterval());
        assertEquals(1, ArcaneConfig.portalDelay());
        assertTrue(ArcaneConfig.disableVanillaTable());
    }
}
