package net.minecraft.world.level.block;

import static net.minecraft.world.level.block.state.properties.BlockStateProperties.*;

import java.util.List;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's Blocks: the vanilla blocks that the mod, its library schematics and
 * the stand-in's worlds name, each with the state properties those names use.
 */
public final class Blocks {

    private Blocks() {}

    public static final Block AIR = register("air", p().noCollision().replaceable().noLootTable());
    public static final Block CAVE_AIR = register("cave_air", p().noCollision().replaceable().noLootTable());
    public static final Block WATER = register("water", p().noCollision().replaceable().noLootTable());
    public static final Block STONE = register("stone", p());
    public static final Block COBBLESTONE = register("cobblestone", p());
    public static final Block CALCITE = register("calcite", p());
    public static final Block BEDROCK = register("bedrock", p().strength(-1.0F, 3600000.0F).noLootTable());
    public static final Block DIRT = register("dirt", p());
    public static final Block GRASS_BLOCK = register("grass_block", p());
    public static final Block DEEPSLATE = register("deepslate", p().stateProperties(AXIS));
    public static final Block POLISHED_DEEPSLATE = register("polished_deepslate", p());
    public static final Block DEEPSLATE_TILES = register("deepslate_tiles", p());
    public static final Block CRACKED_DEEPSLATE_TILES = register("cracked_deepslate_tiles", p());
    public static final Block CRACKED_DEEPSLATE_BRICKS = register("cracked_deepslate_bricks", p());
    public static final Block OAK_PLANKS = register("oak_planks", p());
    public static final Block DARK_OAK_PLANKS = register("dark_oak_planks", p());
    public static final Block SPRUCE_PLANKS = register("spruce_planks", p());
    public static final Block DARK_OAK_LOG = register("dark_oak_log", p().stateProperties(AXIS));
    public static final Block STRIPPED_DARK_OAK_LOG = register("stripped_dark_oak_log", p().stateProperties(AXIS));
    public static final Block SPRUCE_LOG = register("spruce_log", p().stateProperties(AXIS));
    public static final Block DARK_OAK_FENCE = register("dark_oak_fence", p().stateProperties(NORTH, EAST, SOUTH, WEST, WATERLOGGED));
    public static final Block DARK_OAK_SLAB = register("dark_oak_slab", p().stateProperties(SLAB_TYPE, WATERLOGGED));
    public static final Block IRON_BARS = register("iron_bars", p().stateProperties(NORTH, EAST, SOUTH, WEST, WATERLOGGED));
    public static final Block IRON_CHAIN = register("iron_chain", p().stateProperties(AXIS, WATERLOGGED));
    // Collision here is whole blocks or none; a carpet, a sixteenth tall, is walked through.
    public static final Block PURPLE_CARPET = register("purple_carpet", p().noCollision());
    public static final Block BLACK_CARPET = register("black_carpet", p().noCollision());
    public static final Block WHITE_CARPET = register("white_carpet", p().noCollision());
    public static final Block MOSS_BLOCK = register("moss_block", p());
    public static final Block MOSS_CARPET = register("moss_carpet", p().noCollision());
    /**
     * The game's leaves also have a distance property, absent here along with other properties no
     * name uses, such as a barrel's open flag, a lectern's book and power, and a campfire's signal
     * fire.
     */
    public static final Block AZALEA_LEAVES = register("azalea_leaves", p().stateProperties(PERSISTENT, WATERLOGGED));
    public static final Block FLOWERING_AZALEA_LEAVES = register("flowering_azalea_leaves", p().stateProperties(PERSISTENT, WATERLOGGED));
    public static final Block COBWEB = register("cobweb", p().noCollision());
    public static final Block BOOKSHELF = register("bookshelf", p());
    public static final Block CHISELED_BOOKSHELF = register("chiseled_bookshelf", p().stateProperties(HORIZONTAL_FACING));
    public static final Block LECTERN = register("lectern", p().stateProperties(HORIZONTAL_FACING));
    public static final Block ENCHANTING_TABLE = register("enchanting_table", p());
    public static final Block BARREL = register("barrel", p().stateProperties(FACING));
    public static final Block CHEST = register("chest", ChestBlock::new, p().stateProperties(HORIZONTAL_FACING));
    public static final Block LOOM = register("loom", p().stateProperties(HORIZONTAL_FACING));
    public static final Block ANVIL = register("anvil", p().stateProperties(HORIZONTAL_FACING));
    public static final Block CRAFTING_TABLE = register("crafting_table", p());
    public static final Block CARTOGRAPHY_TABLE = register("cartography_table", p());
    public static final Block WATER_CAULDRON = register("water_cauldron", p().stateProperties(LEVEL_CAULDRON));
    /**
     * In the game ladders and candles have thin collision; here they have none.
     */
    public static final Block LADDER = register("ladder", p().noCollision().stateProperties(HORIZONTAL_FACING, WATERLOGGED));
    /**
     * Lit candles give no light here; in the game each lit candle gives 3, a lit candle cake 3, a
     * lit campfire 15 and a lit soul campfire 10.
     */
    public static final Block CANDLE = register("candle", p().noCollision().stateProperties(CANDLES, LIT, WATERLOGGED));
    public static final Block WHITE_CANDLE = register("white_candle", p().noCollision().stateProperties(CANDLES, LIT, WATERLOGGED));
    public static final Block PURPLE_CANDLE = register("purple_candle", p().noCollision().stateProperties(CANDLES, LIT, WATERLOGGED));
    public static final Block BLACK_CANDLE = register("black_candle", p().noCollision().stateProperties(CANDLES, LIT, WATERLOGGED));
    public static final Block CANDLE_CAKE = register("candle_cake", p().stateProperties(LIT));
    public static final Block CAMPFIRE = register("campfire", p().stateProperties(LIT, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", p().stateProperties(LIT, HORIZONTAL_FACING, WATERLOGGED));
    public static final Block BLACK_CONCRETE = register("black_concrete", p());
    public static final Block SEA_LANTERN = register("sea_lantern", p().lightLevel(s -> 15));
    public static final Block GLOWSTONE = register("glowstone", p().lightLevel(s -> 15));
    public static final Block SOUL_LANTERN = register("soul_lantern", p().lightLevel(s -> 10));
    public static final Block WAXED_CUT_COPPER = register("waxed_cut_copper", p());
    public static final Block GOLD_BLOCK = register("gold_block", p());
    public static final Block AMETHYST_BLOCK = register("amethyst_block", p());
    /**
     * Amethyst clusters and crying obsidian give no light here, unlike the game's 5 and 10.
     */
    public static final Block AMETHYST_CLUSTER = register("amethyst_cluster", p().stateProperties(FACING, WATERLOGGED));
    public static final Block LAPIS_BLOCK = register("lapis_block", p());
    public static final Block CRYING_OBSIDIAN = register("crying_obsidian", p());

    static {
        tag(BlockTags.CANDLES, CANDLE, WHITE_CANDLE, PURPLE_CANDLE, BLACK_CANDLE);
        tag(BlockTags.CANDLE_CAKES, CANDLE_CAKE);
        tag(BlockTags.CAMPFIRES, CAMPFIRE, SOUL_CAMPFIRE);
    }

    private static BlockBehaviour.Properties p() {
        return BlockBehaviour.Properties.of();
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        return register(name, Block::new, properties);
    }

    private static Block register(String name, java.util.function.Function<BlockBehaviour.Properties, Block> factory,
                                  BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = factory.apply(properties.setId(key));
        // The game's defaults: every flag off (not lit, not waterlogged, not joined), but a campfire burns.
        BlockState state = block.defaultBlockState();
        for (Property<?> property : state.getProperties()) {
            if (property instanceof BooleanProperty flag) state = state.setValue(flag, flag == LIT && name.endsWith("campfire"));
        }
        block.registerDefaultState(state);
        return net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK, key, block);
    }

    private static void tag(TagKey<Block> tag, Block... blocks) {
        ((MappedRegistry<Block>) BuiltInRegistries.BLOCK).bindTag(tag,
                List.of(blocks).stream().map(Block::builtInRegistryHolder).toList());
    }

}
