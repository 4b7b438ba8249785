package com.pridatra.arcane.entity;

import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/**
 * The library zone a position lies in: whether its cell is restricted and, inside the room area,
 * the room kind and the position's local room coordinates.
 */
public record CreatureZones(boolean library, boolean restricted,
                            LibraryLayout.@Nullable Kind kind, int u, int v) {

    /** Outside the library dimension. */
    public static final CreatureZones OUTSIDE = new CreatureZones(false, false, null, -1, -1);

    public static CreatureZones at(ServerLevelAccessor level, BlockPos pos) {
        if (!level.getLevel().dimension().equals(PortalTravel.LIBRARY)) return OUTSIDE;
        return of(level.getLevel().getSeed(), pos.getX(), pos.getZ());
    }

    /** Resolves the zone from the world seed directly. */
    public static CreatureZones of(long seed, int x, int z) {
        // Cells are 24 blocks wide. floorDiv puts x = -1 in cell -1, where plain division would
        // give 0.
        int cx = Math.floorDiv(x, LibraryLayout.CELL);
        int cz = Math.floorDiv(z, LibraryLayout.CELL);
        LibraryLayout.Cell cell = new LibraryLayout(seed).cell(cx, cz);
        int u = x - cell.originX();
        int v = z - cell.originZ();
        // Only 17 blocks from the cell origin count as the room. Elsewhere kind is null and u, v
        // are -1.
        boolean indoor = u >= 0 && v >= 0 && u < LibraryLayout.BLOCK && v < LibraryLayout.BLOCK;
        return new CreatureZones(true, cell.restricted(),
                indoor ? cell.kind() : null, indoor ? u : -1, indoor ? v : -1);
    }

    public boolean in(LibraryLayout.Kind k) {
        return kind == k;
    }

    /** The 3x3 centre of the room. */
    public boolean central() {
        // This is the 3x3 around room coordinate 8, the middle of 0 to 16.
        return u >= 7 && u <= 9 && v >= 7 && v <= 9;
    }

    // --- weighted picks (non-positive weights are skipped) ---------------------------

    public static <E extends Enum<E>> E pick(E[] values, ToIntFunction<E> weight,
                                             RandomSource random) {
        int total = 0;
        // Negative weights count as zero. With weights 1, 0, 3 the total is 4, so r = 0 picks the
        // first value and 1 to 3 the third.
        for (E e : values) total += Math.max(0, weight.applyAsInt(e));
        // With every weight zero or below, the first value is returned.
        if (total <= 0) return values[0];
        int r = random.nextInt(total);
        for (E e : values) {
            r -= Math.max(0, weight.applyAsInt(e));
            if (r < 0) return e;
        }
        return values[0];
    }

    public static <E extends Enum<E>> E byName(E[] values, String name) {
        for (E e : values) {
            if (e.name().equalsIgnoreCase(name)) return e;
        }
        // Unknown names fall back to the first value. Case is ignored when matching.
        return values[0];
    }
}
