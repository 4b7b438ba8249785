package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;

/**
 * Stand-in for Minecraft's ServerLevel: a dimension on the server. It generates chunks with its
 * generator when first touched or when a player comes within two chunks, keeps and ticks its entities (players too) and scheduled block
 * ticks, and runs the natural spawner. Particles go nowhere.
 */
public class ServerLevel extends Level implements WorldGenLevel {

    private record ScheduledTick(BlockPos pos, Block block, long due, long order) {}

    private final MinecraftServer server;
    private final ChunkGenerator generator;
    private final long seed;
    private final List<Entity> entities = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> blockTicks = new PriorityQueue<>(
            Comparator.comparingLong(ScheduledTick::due).thenComparingLong(ScheduledTick::order));
    private long tickOrder;
    private boolean generating;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, ChunkGenerator generator, long seed) {
        super(dimension, type, false);
        this.server = server;
        this.generator = generator;
        this.seed = seed;
        this.chunkSource = new ServerChunkCache(this, generator);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public long getSeed() { return seed; }
    @Override public RegistryAccess registryAccess() { return server.registryAccess(); }
    public GameRules getGameRules() { return server.getGameRules(); }
    public ServerChunkCache getChunkSource() { return chunkSource; }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Fixed at the difficulty's ordinal; the game's local difficulty also grows with day time,
        // chunk inhabited time and moon phase.
        return new DifficultyInstance(server.getDifficulty(), server.getDifficulty().ordinal() * 1.0F);
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Reads the biome source at quarter coordinates directly, without the offset the game's
        // biome manager adds.
        return generator.getBiomeSource().getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }

    @Override
    protected void generate(ChunkAccess chunk) {
        boolean outer = !generating;
        generating = true;
        try {
            generator.fillFromNoise(this, chunk);
            for (int x = 0; x < 16; x++) {
                for (int z = 0; z < 16; z++) {
                    for (int y = getMinY(); y <= getMaxY(); y++) {
                        BlockPos p = new BlockPos(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z);
                        BlockState s = chunk.getBlockState(p);
                        if (!s.isAir()) {
                            chunk.setBlockState(p, getBlockStateAir());
                            setBlock(p, s, Block.UPDATE_KNOWN_SHAPE | Block.UPDATE_CLIENTS);
                        }
                    }
                }
            }
            generator.applyBiomeDecoration(this, chunk);
        } finally {
            if (outer) generating = false;
        }
    }

    private static BlockState getBlockStateAir() {
        return net.minecraft.world.level.block.Blocks.AIR.defaultBlockState();
    }

    @Override
    protected void dropResources(BlockState state, BlockPos pos) {
        state.getBlock().getLootTable().ifPresent(table -> {
            // Drops roll from the level with seed 0; the game passes position, tool and more to
            // the loot table.
            for (ItemStack stack : server.reloadableRegistries().getLootTable(table).getRandomItems(this, 0L)) {
                addFreshEntity(new net.minecraft.world.entity.item.ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
            }
        });
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        blockTicks.add(new ScheduledTick(pos.immutable(), block, gameTime + delay, tickOrder++));
    }

    // ---- entities -----------------------------------------------------------------------------

    @Override
    public List<Entity> entities() {
        entities.removeIf(Entity::isRemoved);
        return List.copyOf(entities);
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.isRemoved()) out.add(p);
        }
        return out;
    }

    /** Adds a new entity; false when it is already in a level or removed. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.contains(entity)) return false;
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public void addNewPlayer(ServerPlayer player) {
        addFreshEntity(player);
    }

    /** Takes an entity out without removing it (it is moving to another level). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public void addDuringTeleport(Entity entity) {
        entity.setLevel(this);
        if (!entities.contains(entity)) entities.add(entity);
    }

    @Override
    public void broadcastEntityEvent(Entity entity, byte event) {
        // Runs the event on this entity; the game instead sends it to the clients tracking the
        // entity.
        entity.handleEntityEvent(event);
    }

    public Entity getEntity(java.util.UUID id) {
        for (Entity e : entities) {
            if (e.getUUID().equals(id)) return e;
        }
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean overrideLimiter, boolean alwaysShow, double x, double y,
                                                        double z, int count, double dx, double dy, double dz, double speed) {
        // overrideLimiter and alwaysShow are ignored.
        return sendParticles(particle, x, y, z, count, dx, dy, dz, speed);
    }

    /** Nothing is sent; returns how many players would have seen them. */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double dx, double dy, double dz, double speed) {
        // Counts every player; the game counts only players close enough to be sent them.
        return players().size();
    }

    /** One game tick: due block ticks, every entity (in the order added), natural spawning, time. */
    public void tick() {
        gameTime++;
        // Chunks near players load as the game's view distance would (two chunks here).
        for (ServerPlayer p : players()) {
            for (int dx = -2; dx <= 2; dx++) {
                for (int dz = -2; dz <= 2; dz++) getChunk((p.getBlockX() >> 4) + dx, (p.getBlockZ() >> 4) + dz);
            }
        }
        if (getGameRules().get(GameRules.ADVANCE_TIME)) dayTime++;
        while (!blockTicks.isEmpty() && blockTicks.peek().due() <= gameTime) {
            ScheduledTick t = blockTicks.poll();
            BlockState state = getBlockState(t.pos());
            if (state.is(t.block())) state.tick(this, t.pos(), random);
        }
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) continue;
            e.tick();
            if (!e.isRemoved() && e.level() == this) e.checkInsideBlocks();
        }
        entities.removeIf(Entity::isRemoved);
        if (getGameRules().get(GameRules.SPAWN_MOBS)) NaturalSpawner.spawnForLevel(this);
    }
}
