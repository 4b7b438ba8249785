package net.minecraft.core.registries;

import com.mojang.serialization.MapCodec;

import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;

/**
 * Stand-in for Minecraft's BuiltInRegistries: the static registries, each listed in REGISTRY.
 * Vanilla content registers itself when its holder class (Blocks, Items, ...) initialises;
 * {@link net.minecraft.server.Bootstrap#bootStrap()} initialises them all.
 */
public final class BuiltInRegistries {

    private BuiltInRegistries() {}

    public static final MappedRegistry<Registry<?>> REGISTRY = new MappedRegistry<>(Registries.REGISTRY);
    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = create(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = create(Registries.PARTICLE_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<CriterionTrigger<?>> TRIGGER_TYPES = create(Registries.TRIGGER_TYPE);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = create(Registries.CHUNK_GENERATOR);
    public static final Registry<MapCodec<? extends LootItemFunction>> LOOT_FUNCTION_TYPE = create(Registries.LOOT_FUNCTION_TYPE);
    public static final Registry<MobEffect> MOB_EFFECT = create(Registries.MOB_EFFECT);
    public static final Registry<Attribute> ATTRIBUTE = create(Registries.ATTRIBUTE);

    /**
     * None of these registries is ever frozen, so they accept entries at any time, unlike the
     * game's, which are frozen after bootstrap.
     */
    private static <T> Registry<T> create(ResourceKey<Registry<T>> key) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        REGISTRY.register(ResourceKey.create(Registries.REGISTRY, key.identifier()), registry);
        return registry;
    }
}
