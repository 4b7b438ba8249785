/*
 * Builds the Library's terrain and its placed contents from a LibraryLayout seeded with the level
 * seed. fillFromNoise walks every column of the chunk and writes each non-air material the layout
 * gives, turning material specs into block states through a cache kept on the generator.
 * applyBiomeDecoration runs later on the same chunk: it finds every layout cell the chunk overlaps
 * and passes to place only the features whose block lies in this chunk, so a cell spread over
 * several chunks has each chest or creature placed once. Both passes rebuild the layout from the
 * seed instead of sharing one.
 */
package com.pridatra.arcane.worldgen;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Generates the Library from {@link LibraryLayout}: every block from y 0 to the bedrock roof at
 * y 64 as the layout's material, then the chests and creatures of the cells, each in the chunk
 * that holds it.
 */
public final class LibraryChunkGenerator extends ChunkGenerator {

    /**
     * Only the biome source is serialized; the spec cache is rebuilt on demand, so a reloaded
     * generator needs nothing more.
     */
    public static final MapCodec<LibraryChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource)
    ).apply(i, LibraryChunkGenerator::new));

    /** Parsed material specs; a spec names one state. */
    private final Map<String, BlockState> states = new HashMap<>();

    public LibraryChunkGenerator(BiomeSource biomeSource) {
        super(biomeSource);
    }

    @Override
    public MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public void fillFromNoise(WorldGenLevel level, ChunkAccess chunk) {
        // A fresh layout per chunk, seeded from the world, keeps each chunk computable on its own
        // without state carried between calls.
        LibraryLayout layout = new LibraryLayout(level.getSeed());
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                // The bound is inclusive, so the roof layer at ROOF is written too; heights below
                // 0 and above ROOF are left as the chunk has them.
                for (int y = 0; y <= LibraryLayout.ROOF; y++) {
                    Mat mat = layout.blockAt(x, y, z);
                    // Air is skipped rather than written, so those positions keep whatever the
                    // chunk already holds.
                    if (mat != Mat.AIR) {
                        chunk.setBlockState(new BlockPos(x, y, z), state(mat.spec()));
                    }
                }
            }
        }
    }

    @Override
    public void applyBiomeDecoration(WorldGenLevel level, ChunkAccess chunk) {
        LibraryLayout layout = new LibraryLayout(level.getSeed());
        int x0 = chunk.getPos().getMinBlockX(), z0 = chunk.getPos().getMinBlockZ();
        // floorDiv rounds toward negative infinity, so for a chunk at x0 = -16 the cells of -16
        // and -1 are both found; plain division would round toward zero and could miss the cell on
        // the negative side.
        for (int cx = Math.floorDiv(x0, LibraryLayout.CELL); cx <= Math.floorDiv(x0 + 15, LibraryLayout.CELL); cx++) {
            for (int cz = Math.floorDiv(z0, LibraryLayout.CELL); cz <= Math.floorDiv(z0 + 15, LibraryLayout.CELL); cz++) {
                for (LibraryLayout.Feature f : layout.features(layout.cell(cx, cz))) {
                    // A shift by 4 is floor division by 16, giving the chunk coordinate even for
                    // negatives (-1 >> 4 is -1); features of the same cell lying in a neighbouring
                    // chunk are left for that chunk's own pass.
                    if (f.x() >> 4 == chunk.getPos().x() && f.z() >> 4 == chunk.getPos().z()) {
                        place(level, f);
                    }
                }
            }
        }
    }

    private void place(WorldGenLevel level, LibraryLayout.Feature f) {
        BlockPos pos = new BlockPos(f.x(), f.y(), f.z());
        switch (f.type()) {
            case CHEST -> {
                // The facing text is upper-cased and looked up by enum name, so "north" becomes
                // NORTH and a name that is no Direction constant throws; only clients are
                // notified, with no neighbour updates.
                level.setBlock(pos, Blocks.CHEST.defaultBlockState()
                        .setValue(BlockStateProperties.HORIZONTAL_FACING, Direction.valueOf(f.facing().toUpperCase(java.util.Locale.ROOT))),
                        Block.UPDATE_CLIENTS);
                // The loot seed is the level seed XORed with the packed position, so chests differ
                // from each other but the same chest rolls the same loot in the same world.
                if (level.getBlockEntity(pos) instanceof ChestBlockEntity chest) {
                    chest.setLootTable(ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(f.data())),
                            level.getSeed() ^ pos.asLong());
                }
            }
            case MOB -> {
                EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(f.data()));
                Entity entity = type == null ? null : type.create(level.getLevel(), EntitySpawnReason.CHUNK_GENERATION);
                // An unknown id or a type that cannot be created skips the feature silently
                // instead of failing generation.
                if (entity == null) {
                    return;
                }
                // The creature is centred on its block with a random yaw from 0 to 360 degrees and
                // level pitch.
                entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0f, 0.0f);
                if (entity instanceof Mob mob) {
                    // Persistence keeps a generated creature from despawning; finalizeSpawn runs
                    // with no group data.
                    mob.setPersistenceRequired();
                    mob.finalizeSpawn(level, level.getLevel().getCurrentDifficultyAt(pos), EntitySpawnReason.CHUNK_GENERATION, null);
                }
                // The entity is added through the server level that backs the generation level.
                level.getLevel().addFreshEntity(entity);
            }
        }
    }

    /** The state a material spec names, parsed once. */
    private BlockState state(String spec) {
        // computeIfAbsent parses each distinct spec once; a spec that fails to parse is not
        // stored, so it throws IllegalStateException again on every later use.
        return states.computeIfAbsent(spec, s -> {
            try {
                return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, s, false).blockState();
            } catch (CommandSyntaxException e) {
                throw new IllegalStateException("Bad material spec " + s + ": " + e.getMessage());
            }
        });
    }
}
