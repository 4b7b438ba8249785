package com.pridatra.arcane.portal;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.platform.Services;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.PortalShape;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Travel between the library dimension and the other worlds.
 */
public final class PortalTravel {

    public static final ResourceKey<Level> LIBRARY = ResourceKey.create(Registries.DIMENSION, ArcaneMod.id("library"));

    // Horizontal and vertical half-extents of the box searched for an existing frame.
    private static final int SEARCH_H = 12;
    /**
     * The box spans 25 x 17 x 25 blocks, about 10,600 block reads per search.
     */
    private static final int SEARCH_V = 8;

    private PortalTravel() {}

    /**
     * Where a portal sends the entity: out of the library when already inside it, otherwise into the
     * library at the gate nearest the entity, remembering the entry point for the way back.
     */
    public static @Nullable TeleportTransition destination(ServerLevel current, Entity entity,
            BlockPos entry) {
        MinecraftServer server = current.getServer();
        // Inside the library every portal leads out, and the stored return point is left as it is.
        if (current.dimension().equals(LIBRARY)) {
            return leave(server, current, entity);
        }
        ServerLevel library = server.getLevel(LIBRARY);
        // Without a loaded library dimension the portal does nothing.
        if (library == null) {
            return null;
        }
        // Overwritten on each entry with the portal block used, so the way back targets the portal
        // rather than the entity's own position.
        Services.PLATFORM.setPortalReturn(entity,
                Optional.of(GlobalPos.of(current.dimension(), entry)));
        // The gate is chosen by the entity's x/z in the world it leaves; gateArrival returns x, y,
        // z.
        int[] gate = LibraryLayout.nearestGate(entity.getBlockX(), entity.getBlockZ());
        int[] arrival = LibraryLayout.gateArrival(gate[0], gate[1]);
        // +0.5 centres the target on the block.
        Vec3 target = new Vec3(arrival[0] + 0.5, arrival[1], arrival[2] + 0.5);
        return transition(library, entity, target);
    }

    /** The way out goes to the remembered entry point, or for players without one, to their home. */
    public static @Nullable TeleportTransition leave(MinecraftServer server, ServerLevel current,
            Entity entity) {
        Optional<GlobalPos> ticket = Services.PLATFORM.portalReturn(entity);
        // Only players may leave without a remembered entry point.
        if (ticket.isEmpty() && !(entity instanceof Player)) {
            return null;
        }
        // A ticket whose dimension no longer exists falls back to home.
        GlobalPos home = ticket
                .filter(g -> server.getLevel(g.dimension()) != null)
                .orElseGet(() -> homeOf(server, entity));
        ServerLevel target = server.getLevel(home.dimension());
        if (target == null) {
            target = server.overworld();
        }
        // True whenever a ticket exists, also when its dimension was missing and home was used
        // instead.
        boolean exact = ticket.isPresent();
        BlockPos near = home.pos();
        // An existing frame near the destination is reused before anything is built.
        ArcanePortalShape shape = findNear(target, near);
        if (shape == null) {
            // A remembered point, or a world with a ceiling, builds right there; otherwise on the surface.
            shape = exact
                    ? PortalBuilder.buildAt(target, near)
                    : (target.dimensionType().hasCeiling()
                            ? PortalBuilder.buildAt(target, near)
                            : PortalBuilder.build(target, near));
        }
        if (shape == null) {
            return null;
        }
        return transition(target, entity, bottomCentre(shape));
    }

    /** The bed first; the world's spawn point as the fallback. */
    static GlobalPos homeOf(MinecraftServer server, Entity entity) {
        // A bed inside the library is ignored so leaving never lands back in it.
        if (entity instanceof ServerPlayer sp && sp.getRespawnConfig() != null) {
            GlobalPos bed = sp.getRespawnConfig().respawnData().globalPos();
            if (!bed.dimension().equals(LIBRARY) && server.getLevel(bed.dimension()) != null) {
                return bed;
            }
        }
        GlobalPos spawn = server.getRespawnData().globalPos();
        // A world spawn inside the library is replaced by the overworld origin.
        return spawn.dimension().equals(LIBRARY)
                ? GlobalPos.of(Level.OVERWORLD, BlockPos.ZERO) : spawn;
    }

    /**
     * Example: a 2-wide X-axis gate at x = 10 gives x = 11.0, the line between its two columns.
     */
    public static Vec3 bottomCentre(ArcanePortalShape shape) {
        BlockPos bl = shape.bottomLeft();
        return shape.axis() == Direction.Axis.X
                ? new Vec3(bl.getX() + shape.width() / 2.0, bl.getY(), bl.getZ() + 0.5)
                : new Vec3(bl.getX() + 0.5, bl.getY(), bl.getZ() + shape.width() / 2.0);
    }

    private static TeleportTransition transition(ServerLevel level, Entity entity, Vec3 target) {
        // Shifts the target to a spot where the entity's current size fits.
        Vec3 free = PortalShape.findCollisionFreePosition(target, level, entity, entity.getDimensions(entity.getPose()));
        // DELTA and ROTATION are relative with zero offsets, so the entity keeps its velocity and
        // facing.
        return new TeleportTransition(level, free, Vec3.ZERO, 0.0f, 0.0f,
                Relative.union(Relative.DELTA, Relative.ROTATION),
                TeleportTransition.PLAY_PORTAL_SOUND.then(TeleportTransition.PLACE_PORTAL_TICKET));
    }

    /**
     * The nearest valid library frame within the search box around {@code near}. Every candidate
     * portal block's frame is re-validated.
     */
    public static @Nullable ArcanePortalShape findNear(ServerLevel level, BlockPos near) {
        ArcanePortalShape best = null;
        double bestDist = Double.MAX_VALUE;
        for (BlockPos p : BlockPos.betweenClosed(near.offset(-SEARCH_H, -SEARCH_V, -SEARCH_H), near.offset(SEARCH_H, SEARCH_V, SEARCH_H))) {
            BlockState state = level.getBlockState(p);
            if (!state.is(ModBlocks.LIBRARY_PORTAL.get())) {
                continue;
            }
            double d = p.distSqr(near);
            // Farther candidates skip the costly frame check; among equal distances the first
            // found is kept.
            if (d >= bestDist) {
                continue;
            }
            Direction.Axis axis = state.getValue(BlockStateProperties.HORIZONTAL_AXIS);
            // A portal block whose frame is broken is skipped.
            Optional<ArcanePortalShape> shape = ArcanePortalShape.find(level, p, axis);
            if (shape.isPresent()) {
                best = shape.get();
                bestDist = d;
            }
        }
        return best;
    }

    /**
     * Builds a lit 2x3 library gate when no frame is found at the destination.
     */
    public static final class PortalBuilder {

        private PortalBuilder() {}

        /** As {@link #buildAt} at the surface of the column. Returns null in worlds with a ceiling. */
        public static @Nullable ArcanePortalShape build(ServerLevel level, BlockPos near) {
            // Ceiling worlds have no usable surface column; leave uses buildAt there instead.
            if (level.dimensionType().hasCeiling()) {
                return null;
            }
            int x = near.getX();
            int z = near.getZ();
            // Loads the chunk first so the heightmap below is valid.
            level.getChunk(x >> 4, z >> 4);
            // The first free y above the surface, ignoring leaves.
            int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            return buildAt(level, new BlockPos(x, y, z));
        }

        /**
         * Drops up to three blocks over air, clamps the height into the world, clears the space around
         * the gate, lays a brick floor where the ground is not solid (and along the outer edges),
         * builds the frame of alternating bricks and lights it. Returns the carved shape.
         */
        public static ArcanePortalShape buildAt(ServerLevel level, BlockPos at) {
            int x = at.getX();
            int z = at.getZ();
            level.getChunk(x >> 4, z >> 4);
            int y = at.getY();
            // Settles up to three blocks down over air. Example: a point three blocks above the
            // ground drops onto it.
            for (int i = 0; i < 3 && level.getBlockState(new BlockPos(x, y - 1, z)).isAir(); i++, y--) {
            }
            // Keeps the floor at y - 1 and the cleared space up to y + 4 inside the build limits.
            y = Math.max(level.getMinY() + 2, Math.min(y, level.getMaxY() - 6));
            BlockState brick = ModBlocks.INSCRIBED_BRICKS.get().defaultBlockState();
            BlockState chiseled = ModBlocks.CHISELED_INSCRIBED_BRICKS.get().defaultBlockState();
            // The box spans x - 2..x + 3 because the frame covers x - 1..x + 2, leaving one clear
            // block beyond each post.
            for (int dx = -2; dx <= 3; dx++) {
                for (int dz = -2; dz <= 2; dz++) {
                    for (int dy = 0; dy <= 4; dy++) {
                        BlockPos p = new BlockPos(x + dx, y + dy, z + dz);
                        // On the gate plane, the frame columns up to dy 3 are left alone; the
                        // frame loop and light() fill them.
                        if (dz == 0 && dx >= -1 && dx <= 2 && dy <= 3) {
                            continue; // the frame and its opening
                        }
                        level.setBlock(p, Blocks.AIR.defaultBlockState(), Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                    BlockPos floor = new BlockPos(x + dx, y - 1, z + dz);
                    // The outer rows at dz = ±2 always get brick, so the gate's floor edge is
                    // uniform; elsewhere only non-solid ground is replaced.
                    if (!level.getBlockState(floor).isSolid() || Math.abs(dz) == 2) {
                        level.setBlock(floor, brick, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
            // The frame: posts, sill and lintel around a 2x3 opening.
            for (int col = -1; col <= 2; col++) {
                for (int h = -1; h <= 3; h++) {
                    // The ring is 4 wide and 5 tall around the 2x3 opening; the sill row at h = -1
                    // overwrites the floor.
                    boolean edge = col == -1 || col == 2 || h == -1 || h == 3;
                    if (edge) {
                        // Java's % keeps the sign, but only a result of 0 picks chiseled, so the
                        // checkerboard also holds at negative offsets.
                        level.setBlock(new BlockPos(x + col, y + h, z), (col + h) % 2 == 0 ? chiseled : brick, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
                    }
                }
            }
            // The opening spans x..x + 1 and y..y + 2 on the X axis.
            ArcanePortalShape shape = new ArcanePortalShape(new BlockPos(x, y, z), Direction.Axis.X, 2, 3);
            // Overwrites whatever is still in the opening with portal blocks.
            shape.light(level);
            return shape;
        }
    }
}
