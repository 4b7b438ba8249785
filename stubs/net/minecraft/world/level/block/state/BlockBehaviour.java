package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Minecraft's BlockBehaviour: the properties of a block and the hooks the game
 * calls on it (use, scheduled tick, an entity inside it, a neighbour change).
 */
public abstract class BlockBehaviour {

    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    /** Right-click with an item; PASS falls through to {@link #useWithoutItem}. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void entityInside(BlockState state, Level level, BlockPos pos, Entity entity) {
    }

    /** The state this block takes when its neighbour on {@code direction} has changed. */
    protected BlockState updateShape(BlockState state, LevelAccessor level, BlockPos pos, Direction direction,
                                     BlockPos neighborPos, BlockState neighborState) {
        return state;
    }

    protected MenuProvider getMenuProvider(BlockState state, Level level, BlockPos pos) {
        return null;
    }

    public static class Properties {
        private ResourceKey<Block> id;
        private MapColor mapColor = MapColor.NONE;
        private SoundType soundType = SoundType.STONE;
        private float destroyTime;
        private float explosionResistance;
        private boolean hasCollision = true;
        private boolean canOcclude = true;
        private boolean requiresCorrectToolForDrops;
        private boolean ignitedByLava;
        private boolean replaceable;
        private boolean noLootTable;
        private PushReaction pushReaction = PushReaction.NORMAL;
        private ToIntFunction<BlockState> lightEmission = s -> 0;
        private final List<Property<?>> stateProperties = new ArrayList<>();

        public static Properties of() {
            return new Properties();
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public ResourceKey<Block> id() {
            return id;
        }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties sound(SoundType sound) { this.soundType = sound; return this; }
        /**
         * The resistance is stored as given, while Minecraft clamps a negative explosion
         * resistance to zero.
         */
        public Properties strength(float destroy, float resistance) { destroyTime = destroy; explosionResistance = resistance; return this; }
        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0.0F); }
        public Properties noCollision() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties requiresCorrectToolForDrops() { requiresCorrectToolForDrops = true; return this; }
        public Properties ignitedByLava() { ignitedByLava = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties noLootTable() { noLootTable = true; return this; }
        public Properties pushReaction(PushReaction reaction) { pushReaction = reaction; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> emission) { lightEmission = emission; return this; }

        /** For the stand-in's vanilla blocks: the state properties of a block that has no class of its own. */
        public Properties stateProperties(Property<?>... added) {
            stateProperties.addAll(List.of(added));
            return this;
        }

        public List<Property<?>> stateProperties() { return stateProperties; }
        public boolean hasCollision() { return hasCollision; }
        public boolean canOcclude() { return canOcclude; }
        public boolean isReplaceable() { return replaceable; }
        public boolean hasLootTable() { return !noLootTable; }
        public float destroyTime() { return destroyTime; }
        public float explosionResistance() { return explosionResistance; }
        public boolean isIgnitedByLava() { return ignitedByLava; }
        public boolean needsCorrectTool() { return requiresCorrectToolForDrops; }
        public PushReaction getPushReaction() { return pushReaction; }
        public MapColor getMapColor() { return mapColor; }
        public SoundType getSoundType() { return soundType; }
        int lightEmission(BlockState state) { return lightEmission.applyAsInt(state); }

        /** The block's drops: {@code <namespace>:blocks/<path>}, none for noLootTable. */
        public ResourceKey<LootTable> lootTable() {
            // A missing id gives null here, while Minecraft fails when a block's id has not been
            // set.
            return noLootTable || id == null ? null : ResourceKey.create(net.minecraft.core.registries.Registries.LOOT_TABLE,
                    id.identifier().withPrefix("blocks/"));
        }
    }
}
