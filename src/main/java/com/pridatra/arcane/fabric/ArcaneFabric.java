/*
 * Fabric entry point that wires the common code into Fabric. It installs the config read from disk
 * and runs common initialization. It then registers every deferred register against its vanilla
 * registry, with blocks, components, sounds, particles, entity types, block entity types and items
 * first, in that order. After that it sets entity attributes and spawn placements, admits the
 * suspicious bookshelf to the brushable block entity type, and hooks block use, the server tick
 * and command registration to ArcaneEvents and ArcaneCommand.
 */
package com.pridatra.arcane.fabric;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.command.ArcaneCommand;
import com.pridatra.arcane.event.ArcaneEvents;
import com.pridatra.arcane.platform.registry.DeferredRegister;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModEntities;

import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.entity.BlockEntityTypes;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ArcaneFabric implements ModInitializer {

    /**
     * Registries whose deferred registers are registered first, in this order; every other
     * register follows after them.
     */
    private static final List<ResourceKey<?>> FIRST = List.of(
            Registries.BLOCK,
            Registries.DATA_COMPONENT_TYPE,
            Registries.SOUND_EVENT,
            Registries.PARTICLE_TYPE,
            Registries.ENTITY_TYPE,
            Registries.BLOCK_ENTITY_TYPE,
            Registries.ITEM);

    @Override
    public void onInitialize() {
        // The loaded config is handed to ArcaneConfig before common initialization and
        // registration run.
        ArcaneConfig.use(FabricConfig.load());
        ArcaneMod.init();

        DeferredRegister.all().stream()
                .sorted(Comparator.comparingInt(r -> {
                    // The sort key is the register's position in FIRST, and any registry not
                    // listed gets FIRST.size(). So BLOCK sorts as 0, ITEM as 6 and anything else
                    // as 7, which places every unlisted register after all listed ones.
                    int i = FIRST.indexOf(r.getRegistryKey());
                    return i < 0 ? FIRST.size() : i;
                }))
                .forEach(ArcaneFabric::registerAll);

        // Default attributes for each mod entity type go through Fabric's attribute registry.
        ModEntities.attributes(FabricDefaultAttributeRegistry::register);
        // Adapter passing each spawn rule straight to vanilla SpawnPlacements, with the type
        // parameter kept so the predicate matches the entity type.
        ModEntities.spawnRules(new ModEntities.SpawnRules() {
            @Override
            public <T extends Mob> void set(EntityType<T> type, SpawnPlacementType placement, Heightmap.Types heightmap,
                                            SpawnPlacements.SpawnPredicate<T> predicate) {
                SpawnPlacements.register(type, placement, heightmap, predicate);
            }
        });

        // The suspicious bookshelf uses the brushable block entity, so it has to be added to that type's valid blocks.
        BlockEntityTypes.BRUSHABLE_BLOCK.addValidBlock(ModBlocks.SUSPICIOUS_BOOKSHELF.get());

        // Only the hit block position is passed on, and the handler's result goes back to Fabric
        // unchanged, so a non-PASS result ends the use.
        UseBlockCallback.EVENT.register((player, level, hand, hit)
                -> ArcaneEvents.onUseBlock(player, level, hand, hit.getBlockPos()));
        // At the end of every server tick, every online player is handed to onPlayerTick, which
        // decides for itself whether this tick is a repair pulse.
        ServerTickEvents.END_SERVER_TICK.register(server
                -> server.getPlayerList().getPlayers().forEach(ArcaneEvents::onPlayerTick));

        // The selection argument is not used.
        CommandRegistrationCallback.EVENT.register((dispatcher, context, selection)
                -> ArcaneCommand.register(dispatcher, context));
    }

    private static <R> void registerAll(DeferredRegister<R> register) {
        // The registry is found in the root registry by the identifier of the register's key. The
        // cast is unchecked and relies on the key naming a registry of R.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.getValue(register.getRegistryKey().identifier());
        if (registry == null) {
            // A register whose registry key is unknown stops initialization with an exception.
            throw new IllegalStateException("No registry " + register.getRegistryKey().identifier());
        }
        // Each key and value the register holds is added to the vanilla registry.
        register.registerAll((key, value) -> Registry.register(registry, key, value));
    }
}
