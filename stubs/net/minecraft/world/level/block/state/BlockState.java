package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's BlockState: a block with one value for each of its properties.
 * States are canonical, so two equal states are the same object.
 */
public final class BlockState {

    private final Block block;
    private final StateDefinition<?, ?> definition;
    private final Map<Property<?>, Comparable<?>> values;

    BlockState(Block block, StateDefinition<?, ?> definition, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.definition = definition;
        this.values = values;
    }

    public Block getBlock() {
        return block;
    }

    public boolean is(Block other) {
        return block == other;
    }

    public boolean is(TagKey<Block> tag) {
        return block.builtInRegistryHolder().is(tag);
    }

    public boolean is(Holder<Block> holder) {
        return holder.value() == block;
    }

    public boolean isAir() {
        // Void air is not air in this stub, unlike Minecraft, where air, cave air and void air all
        // count.
        return block == Blocks.AIR || block == Blocks.CAVE_AIR;
    }

    /** Blocks with collision, not air. */
    public boolean isSolid() {
        // Collision alone decides solidity here, while Minecraft judges it from the size of the
        // collision shape, with per-block overrides.
        return !isAir() && block.properties().hasCollision();
    }

    public boolean blocksMotion() {
        // This is the same as isSolid in the stub, while Minecraft also excludes cobweb and bamboo
        // saplings.
        return isSolid();
    }

    public boolean canBeReplaced() {
        return isAir() || block.properties().isReplaceable();
    }

    public int getLightEmission() {
        return block.properties().lightEmission(this);
    }

    public Collection<Property<?>> getProperties() {
        return values.keySet();
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T getValue(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) value;
    }

    public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        if (!property.getPossibleValues().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        }
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return definition.state(changed);
    }

    public <T extends Comparable<T>, V extends T> BlockState trySetValue(Property<T> property, V value) {
        return hasProperty(property) ? setValue(property, value) : this;
    }

    // The game's entry points into the block's hooks.

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
        return block.useItemOn(stack, this, level, hit.getBlockPos(), player, hand, hit);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }

    public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
        block.tick(this, level, pos, random);
    }

    public void entityInside(Level level, BlockPos pos, Entity entity) {
        block.entityInside(this, level, pos, entity);
    }

    public BlockState updateShape(LevelAccessor level, BlockPos pos, Direction direction, BlockPos neighborPos, BlockState neighborState) {
        return block.updateShape(this, level, pos, direction, neighborPos, neighborState);
    }

    public MenuProvider getMenuProvider(Level level, BlockPos pos) {
        return block.getMenuProvider(this, level, pos);
    }

    @Override
    public String toString() {
        String props = values.entrySet().stream().map(e -> e.getKey().getName() + "=" + name(e.getKey(), e.getValue()))
                .collect(Collectors.joining(","));
        return "Block{" + block.builtInRegistryHolder().key().identifier() + "}" + (props.isEmpty() ? "" : "[" + props + "]");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> p, Comparable<?> v) {
        return p.getName((T) v);
    }
}
