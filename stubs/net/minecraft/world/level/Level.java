package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Level: the blocks of a dimension by chunk, its block entities and
 * entities, block updates to neighbours (shape updates), block light from light-giving blocks
 * (by distance, without occlusion) and sky light (none under a ceiling), time and searches.
 */
public abstract class Level implements LevelAccessor {

    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final boolean isClientSide;
    protected final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, ChunkAccess> chunks = new HashMap<>();
    private final Map<BlockPos, Integer> lightSources = new HashMap<>();
    protected long gameTime;
    protected long dayTime;

    protected Level(ResourceKey<Level> dimension, DimensionType dimensionType, boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public DimensionType dimensionType() { return dimensionType; }
    public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    @Override public long getGameTime() { return gameTime; }
    public long getDayTime() { return dayTime; }
    public void setDayTime(long time) { dayTime = time; }

    public abstract RegistryAccess registryAccess();

    public abstract @Nullable MinecraftServer getServer();

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Always normal difficulty at effective level 2, whatever the position or world; the game
        // works the local difficulty out of the world's difficulty, the time and the chunk's
        // inhabited time.
        return new DifficultyInstance(Difficulty.NORMAL, 2.0F);
    }

    // ---- chunks and blocks ------------------------------------------------------------------

    /** The chunk, made (and generated, on the server) when first asked for. */
    public ChunkAccess getChunk(int cx, int cz) {
        long key = (long) cx & 0xFFFFFFFFL | ((long) cz & 0xFFFFFFFFL) << 32;
        ChunkAccess chunk = chunks.get(key);
        if (chunk == null) {
            chunk = new ChunkAccess(new ChunkPos(cx, cz), getMinY(), getHeight());
            chunks.put(key, chunk);
            generate(chunk);
        }
        return chunk;
    }

    public ChunkAccess getChunkAt(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    /** Fills a new chunk; nothing on the client. */
    protected void generate(ChunkAccess chunk) {
    }

    public boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.getY() < getMinY() || pos.getY() > getMaxY();
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        return isOutsideBuildHeight(pos) ? null : getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return setBlock(pos, state, flags, 512);
    }

    /**
     * Sets the state, keeps the block entity in step (made for a new entity block, dropped when the
     * block changes), and unless UPDATE_KNOWN_SHAPE is set lets the six neighbours update their shape.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (isOutsideBuildHeight(pos)) return false;
        ChunkAccess chunk = getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == null || old == state) return false;
        if (old.getBlock() != state.getBlock()) {
            chunk.removeBlockEntity(pos);
        }
        if (state.getBlock() instanceof EntityBlock entityBlock) {
            BlockEntity be = chunk.getBlockEntity(pos);
            if (be == null) {
                be = entityBlock.newBlockEntity(pos.immutable(), state);
                if (be != null) {
                    be.setLevel(this);
                    chunk.setBlockEntity(be);
                }
            } else {
                be.setBlockState(state);
            }
        }
        int light = state.getLightEmission();
        if (light > 0) lightSources.put(pos.immutable(), light);
        else lightSources.remove(pos);
        // Only shape updates reach neighbours here; the game, when UPDATE_NEIGHBORS is set, also
        // calls neighborChanged on each neighbour, which this stub never does.
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            for (Direction d : Direction.values()) {
                BlockPos neighbour = pos.relative(d);
                BlockState there = getBlockState(neighbour);
                BlockState updated = there.updateShape(this, neighbour, d.getOpposite(), pos, state);
                if (updated != there) setBlock(neighbour, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft - 1);
            }
        }
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air with UPDATE_ALL, and isMoving is ignored; the game puts back the fluid's own
        // block, so a waterlogged block leaves water, and adds the moving flag.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Breaks the block, dropping its loot table's items when asked. */
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) dropResources(state, pos);
        // Leaves air even where the block was waterlogged, where the game leaves the water; the
        // breaker is ignored and no break particles or sound are made.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    protected void dropResources(BlockState state, BlockPos pos) {
    }

    /**
     * Empty, so no tick is ever scheduled or run, unlike the game.
     */
    public void scheduleTick(BlockPos pos, Block block, int delay) {
    }

    public boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    @Override
    public int getHeight(Heightmap.Types type, int x, int z) {
        // The heightmap type is ignored and only blocks with collision count, so water never
        // raises the height here as it does for the game's MOTION_BLOCKING.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            if (getBlockState(new BlockPos(x, y, z)).isSolid()) return y + 1;
        }
        return getMinY();
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) {
            if (!dimensionType().hasSkyLight()) return 0;
            return getHeight(Heightmap.Types.MOTION_BLOCKING, pos.getX(), pos.getZ()) <= pos.getY() ? 15 : 0;
        }
        int best = 0;
        for (Map.Entry<BlockPos, Integer> e : lightSources.entrySet()) {
            BlockPos s = e.getKey();
            int d = Math.abs(s.getX() - pos.getX()) + Math.abs(s.getY() - pos.getY()) + Math.abs(s.getZ() - pos.getZ());
            best = Math.max(best, e.getValue() - d);
        }
        return best;
    }

    /** Whether any block with collision meets the box. */
    public boolean noBlockCollision(AABB box) {
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX - 1.0E-7, box.maxY - 1.0E-7, box.maxZ - 1.0E-7))) {
            if (getBlockState(p).isSolid()) return false;
        }
        return true;
    }

    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Entities and the world border are ignored; the game's check also fails on colliding
        // entities and on boxes outside the border.
        return noBlockCollision(box);
    }

    /** Whether the straight line between the points passes only blocks without collision. */
    public boolean isLineClear(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        int steps = Math.max(1, Mth.ceil(length * 4));
        BlockPos last = null;
        for (int i = 1; i < steps; i++) {
            BlockPos p = BlockPos.containing(from.lerp(to, i / (double) steps));
            if (p.equals(last)) continue;
            last = p;
            if (getBlockState(p).isSolid()) return false;
        }
        return true;
    }

    // ---- entities --------------------------------------------------------------------------

    /** Every entity of this level that is not removed. */
    public abstract List<? extends Entity> entities();

    public abstract List<? extends Player> players();

    public abstract boolean addFreshEntity(Entity entity);

    public @Nullable Entity getEntity(int id) {
        for (Entity e : entities()) {
            if (e.getId() == id) return e;
        }
        return null;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities()) {
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && predicate.test(type.cast(e))) {
                out.add(type.cast(e));
            }
        }
        return out;
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, box, e -> e != except && predicate.test(e));
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double range, boolean survivalOnly) {
        // With survivalOnly false, spectators count here; the game leaves spectators out in both
        // cases.
        return getNearestPlayer(x, y, z, range, p -> !survivalOnly || !((Player) p).isCreative() && !p.isSpectator());
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double range, Predicate<Entity> predicate) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            if (!predicate.test(p)) continue;
            double d = p.distanceToSqr(x, y, z);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    public @Nullable Player getNearestPlayer(Entity entity, double range) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), range, false);
    }

    public @Nullable Player getNearestPlayer(TargetingConditions conditions, LivingEntity looker) {
        Player best = null;
        double bestD = Double.MAX_VALUE;
        for (Player p : players()) {
            if (!(this instanceof net.minecraft.server.level.ServerLevel server) || !conditions.test(server, looker, p)) continue;
            double d = p.distanceToSqr(looker);
            if (d < bestD) {
                bestD = d;
                best = p;
            }
        }
        return best;
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    // ---- sounds and particles (nothing to hear or see) -------------------------------------------

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source,
                          float volume, float pitch) {
        playSound(except, x, y, z, sound.value(), source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, BlockPos pos, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos, sound.value(), source, volume, pitch);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        addParticle(particle, x, y, z, dx, dy, dz);
    }
}
