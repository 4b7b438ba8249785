package net.minecraft.world.level.block;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * Stand-in for Minecraft's Block: a block type with its states, its registry holder and its item.
 */
public class Block extends BlockBehaviour implements ItemLike, MappedRegistry.Bindable {

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Holder.Reference<Block> holder;
    Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        // Unlike Minecraft, where only createBlockStateDefinition declares a block's state
        // properties, this stub also adds any properties listed in the Properties builder.
        builder.add(properties.stateProperties().toArray(new net.minecraft.world.level.block.state.properties.Property<?>[0]));
        stateDefinition = builder.create();
        registerDefaultState(stateDefinition.any());
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Holder.Reference<?> registered) {
        this.holder = (Holder.Reference<Block>) registered;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return holder;
    }

    @Override
    public Item asItem() {
        return item != null ? item : net.minecraft.world.item.Items.AIR;
    }

    public static void bindItem(Block block, Item item) {
        block.item = item;
    }

    public String getDescriptionId() {
        ResourceKey<Block> id = holder != null ? holder.key() : properties.id();
        return id.identifier().toLanguageKey("block");
    }

    public MutableComponent getName() {
        return Component.translatable(getDescriptionId());
    }

    public Optional<ResourceKey<LootTable>> getLootTable() {
        return Optional.ofNullable(properties.lootTable());
    }

    @Override
    public String toString() {
        return "Block{" + (holder != null ? holder.key().identifier() : "?") + "}";
    }
}
