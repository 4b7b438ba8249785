/*
 * Collects named entries for one registry and builds them later. Every register adds itself to a
 * static list when it is constructed, and all() returns a copy of that list. registerAll runs each
 * stored factory and passes the key and value to the given sink. The nested Blocks, Items,
 * Entities and DataComponents classes fix the registry key and wrap factories so each value is
 * built with its own key, for instance by setting the id on block and item properties first.
 */
package com.pridatra.arcane.platform.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Entries of one registry under one namespace, declared now and built when the loader registers
 * them: {@link #registerAll} builds each entry in declaration order and binds its holder before
 * the next is built, so a later entry may read an earlier one.
 */
public class DeferredRegister<R> {

    /**
     * Grows by one on every constructor call, subclasses included, and is never cleared or
     * deduplicated.
     */
    private static final List<DeferredRegister<?>> ALL = new ArrayList<>();

    private record Entry<R, T extends R>(DeferredHolder<R, T> holder, Supplier<? extends T> factory) {
        void build(BiConsumer<ResourceKey<R>, R> sink) {
            // The factory runs here, not when the entry is declared, so it may call get() on
            // entries already built. If it throws, this holder stays unbound and the rest of
            // registerAll does not run.
            T value = factory.get();
            // Binding before the sink runs lets the holder be read even while the sink is handling
            // its value.
            holder.bind(value);
            sink.accept(holder.getKey(), value);
        }
    }

    private final ResourceKey<? extends Registry<R>> registryKey;
    private final String namespace;
    private final List<Entry<R, ?>> entries = new ArrayList<>();

    protected DeferredRegister(ResourceKey<? extends Registry<R>> registryKey, String namespace) {
        this.registryKey = registryKey;
        this.namespace = namespace;
        ALL.add(this);
    }

    public static <R> DeferredRegister<R> create(ResourceKey<? extends Registry<R>> registryKey, String namespace) {
        return new DeferredRegister<>(registryKey, namespace);
    }

    public static Blocks createBlocks(String namespace) {
        return new Blocks(namespace);
    }

    public static Items createItems(String namespace) {
        return new Items(namespace);
    }

    public static Entities createEntities(String namespace) {
        return new Entities(namespace);
    }

    public static DataComponents createDataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registryKey,
                                                      String namespace) {
        return new DataComponents(registryKey, namespace);
    }

    /** Every register created so far, in creation order. */
    public static List<DeferredRegister<?>> all() {
        // List.copyOf returns an immutable copy, so callers cannot add or remove registers.
        return List.copyOf(ALL);
    }

    public ResourceKey<? extends Registry<R>> getRegistryKey() {
        return registryKey;
    }

    protected ResourceKey<R> key(String name) {
        // Example: namespace "arcane" and name "inkling" give the key arcane:inkling in this
        // register's registry.
        return ResourceKey.create(registryKey, Identifier.fromNamespaceAndPath(namespace, name));
    }

    protected <T extends R, H extends DeferredHolder<R, T>> H add(H holder, Supplier<? extends T> factory) {
        // Names are not checked for duplicates; two entries with the same name are both built and
        // both passed to the sink.
        entries.add(new Entry<>(holder, factory));
        return holder;
    }

    public <T extends R> DeferredHolder<R, T> register(String name, Supplier<? extends T> factory) {
        return add(new DeferredHolder<>(key(name)), factory);
    }

    public Collection<DeferredHolder<R, ? extends R>> getEntries() {
        List<DeferredHolder<R, ? extends R>> out = new ArrayList<>();
        // Builds a new list on each call, holding the holders in declaration order, whether bound
        // or not.
        for (Entry<R, ?> e : entries) out.add(e.holder());
        return out;
    }

    public void registerAll(BiConsumer<ResourceKey<R>, R> sink) {
        // Nothing guards against a second call: each call runs every factory again and rebinds
        // each holder to the new value.
        for (Entry<R, ?> e : entries) e.build(sink);
    }

    public static final class Blocks extends DeferredRegister<Block> {
        private Blocks(String namespace) {
            super(Registries.BLOCK, namespace);
        }

        public <T extends Block> DeferredBlock<T> registerBlock(String name, Function<BlockBehaviour.Properties, ? extends T> factory,
                                                               UnaryOperator<BlockBehaviour.Properties> properties) {
            ResourceKey<Block> key = key(name);
            // The properties start from Properties.of() with the id already set to this key; the
            // caller's operator adjusts them, then the caller's factory builds the block. Example:
            // registerSimpleBlock("x", p -> p) builds new Block(Properties.of().setId(key)).
            return add(new DeferredBlock<>(key), () -> factory.apply(properties.apply(BlockBehaviour.Properties.of().setId(key))));
        }

        public DeferredBlock<Block> registerSimpleBlock(String name, UnaryOperator<BlockBehaviour.Properties> properties) {
            return registerBlock(name, Block::new, properties);
        }
    }

    public static final class Items extends DeferredRegister<Item> {
        private Items(String namespace) {
            super(Registries.ITEM, namespace);
        }

        public <T extends Item> DeferredItem<T> registerItem(String name, Function<Item.Properties, ? extends T> factory,
                                                            UnaryOperator<Item.Properties> properties) {
            ResourceKey<Item> key = key(name);
            // The same pattern for items: new Item.Properties with this key's id, then the
            // caller's operator, then the factory.
            return add(new DeferredItem<>(key), () -> factory.apply(properties.apply(new Item.Properties().setId(key))));
        }

        public <T extends Item> DeferredItem<T> registerItem(String name, Function<Item.Properties, ? extends T> factory) {
            // The identity operator keeps the default properties with only the id set.
            return registerItem(name, factory, p -> p);
        }

        public DeferredItem<Item> registerSimpleItem(String name, UnaryOperator<Item.Properties> properties) {
            return registerItem(name, Item::new, properties);
        }

        public DeferredItem<Item> registerSimpleItem(String name) {
            return registerSimpleItem(name, p -> p);
        }

        /** A block item with the block's own name. */
        public DeferredItem<BlockItem> registerSimpleBlockItem(DeferredBlock<? extends Block> block) {
            // Reuses the path of the block's id, so block arcane:x gets item arcane:x. block.get()
            // runs inside the factory, so the block must already be bound before the items are
            // built.
            return registerItem(block.getId().getPath(), p -> new BlockItem(block.get(), p));
        }
    }

    public static final class Entities extends DeferredRegister<EntityType<?>> {
        private Entities(String namespace) {
            super(Registries.ENTITY_TYPE, namespace);
        }

        public <T extends Entity> DeferredHolder<EntityType<?>, EntityType<T>> registerEntityType(String name,
                EntityType.EntityFactory<T> factory, MobCategory category, UnaryOperator<EntityType.Builder<T>> builder) {
            ResourceKey<EntityType<?>> key = key(name);
            // The builder operator runs on a new Builder.of(factory, category) each time the entry
            // is built, and build receives this entry's key.
            return register(name, () -> builder.apply(EntityType.Builder.of(factory, category)).build(key));
        }
    }

    public static final class DataComponents extends DeferredRegister<DataComponentType<?>> {
        private DataComponents(ResourceKey<? extends Registry<DataComponentType<?>>> registryKey, String namespace) {
            super(registryKey, namespace);
        }

        public <T> DeferredHolder<DataComponentType<?>, DataComponentType<T>> registerComponentType(String name,
                UnaryOperator<DataComponentType.Builder<T>> builder) {
            // Same deferred pattern: the caller's operator configures a fresh DataComponentType
            // builder, and the type T is chosen by the caller.
            return register(name, () -> builder.apply(DataComponentType.builder()).build());
        }
    }
}
