/*
 * Computes, from one seed, every block of a walled library band and the chest and mob placements
 * of each building, over an endless grid of cells. blockAt turns a position into its cell through
 * cell(), which picks the cell's kind from seeded hashes; it then sends the position to the street
 * code or to the building code, and the building code hands interior positions to one method per
 * kind in building-local coordinates. Every random choice goes through hash and unit, keyed by the
 * seed, a coordinate pair and a salt. The seed is the only state, so any call order and any chunk
 * order give the same blocks. features reads the same Cell descriptor and places chests and mobs
 * at world coordinates that match those interiors.
 */
package com.pridatra.arcane.worldgen;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's grid math and every cell's blocks. The world is a grid of 24-block cells: a
 * 7-block street band on the low side of each axis, then a 17-block building square.
 *
 * <p>Vertical band: bedrock at y=0 and y=64, filler below the floor, street/building floor at
 * y=8 and interiors from y=9 upward.
 */
public final class LibraryLayout {

    /**
     * CELL equals STREET plus BLOCK (24 = 7 + 17). A cell-local coordinate from 0 to 6 is street
     * and 7 to 23 is building, so the building-local coordinate (local minus 7) runs 0 to 16.
     */
    public static final int CELL = 24, STREET = 7, BLOCK = 17;
    /**
     * All code above the floor works in h = y - FLOOR - 1, so y=8 is h=-1 (the floor layer) and
     * y=9 is h=0. STREET_H is the h of the street ceiling, which puts that ceiling at y=23.
     */
    public static final int FLOOR = 8, STREET_H = 14;
    /** Top layer of the library band. */
    public static final int MAX_Y = 63;
    /** Bedrock roof layer. */
    public static final int ROOF = MAX_Y + 1;
    /** Cells with max(|cx|,|cz|) >= this are "restricted" cells. */
    public static final int RESTRICTED_FROM = 4;
    /**
     * Percent chance, out of the salt-2 roll in cell(), that a cell which is neither a fixed gate
     * nor an arena becomes a gate hall anyway.
     */
    public static final int WAYGATE_PERCENT = 5;

    /**
     * GATE_HALL and ARENA come only from the fixed-grid tests and the waygate roll in cell().
     * SEALED_ARCHIVE appears only in the restricted roll table.
     */
    public enum Kind { STACKS, READING_ROOM, STUDY, SCRIPTORIUM, ATRIUM, VAULT, GATE_HALL, ARENA,
            GALLERY, CATALOGUE, BINDERY, ORRERY, SEALED_ARCHIVE }

    /**
     * Ordinals matter: doorOpen uses them as bit positions (WEST 1, EAST 2, NORTH 4, SOUTH 8) and
     * for the rotation in STUDY, and vaultFace indexes values() by them. Reordering the constants
     * changes which doorways open.
     */
    public enum Face { WEST, EAST, NORTH, SOUTH }

    public enum FeatureType { CHEST, MOB }

    /** A library cell: grid position, kind, restricted flag and its hash. */
    public record Cell(int cx, int cz, Kind kind, boolean restricted, long hash) {
        /**
         * Returns the world position of the building's bu=0, bv=0 corner, past the street band.
         * For example, cx=-1 gives -24 + 7 = -17.
         */
        public int originX() { return cx * CELL + STREET; }
        public int originZ() { return cz * CELL + STREET; }
    }

    /** A chest or mob placement inside a cell. */
    public record Feature(FeatureType type, int x, int y, int z, String data, String facing) {}

    /**
     * The only state. Two layouts with the same seed give the same blocks and features.
     */
    private final long seed;
    public LibraryLayout(long seed) { this.seed = seed; }

    // -------- deterministic per-cell hashing (SplitMix64) --------

    static long mix(long v) {
        // This is the SplitMix64 finalizer: a golden-ratio increment, then two xor-shift-multiply
        // rounds, so neighbouring inputs give unrelated 64-bit outputs.
        v += 0x9E3779B97F4A7C15L;
        v = (v ^ (v >>> 30)) * 0xBF58476D1CE4E5B9L;
        v = (v ^ (v >>> 27)) * 0x94D049BB133111EBL;
        return v ^ (v >>> 31);
    }

    long hash(int cx, int cz, int salt) {
        // Mixes cz and the salt first, then cx, then the seed, with each step mixed again. The
        // multiplications wrap silently on overflow, and that does no harm to a hash. The two
        // coordinates use different multipliers, so (cx, cz) and (cz, cx) hash differently.
        return mix(seed ^ mix((cx * 522133279L) + mix((cz * 1010580541L) + salt)));
    }

    /** Deterministic unit-interval pick [0,1). */
    double unit(int cx, int cz, int salt) {
        // The unsigned shift keeps the top 53 bits as a non-negative value, and the product gives
        // a multiple of 2^-53 in [0,1). Callers pass world or local block coordinates as well as
        // cell indices, so the arguments are just keys.
        return (hash(cx, cz, salt) >>> 11) * 0x1.0p-53;
    }

    /** Fixed gate and arena cells. */
    public static boolean isGate(int cx, int cz) {
        // floorMod keeps this working for negative indices: cells ..., -8, 0, 8, ... on both axes
        // are gates, and (0,0) is one. Gate cells have an even cx and arena cells an odd cx, so a
        // cell is never both.
        return Math.floorMod(cx, 8) == 0 && Math.floorMod(cz, 8) == 0;
    }

    public static boolean isArena(int cx, int cz) {
        // Arenas sit only beyond the restricted edge, at Chebyshev distance 5 or more. For
        // example, (5,0) qualifies, and so does (-1,6), because floorMod(-1,6)=5 and max(1,6)=6.
        return Math.max(Math.abs(cx), Math.abs(cz)) >= RESTRICTED_FROM + 1
                && Math.floorMod(cx, 6) == 5 && Math.floorMod(cz, 6) == 0;
    }

    /** Cell descriptor with its deterministic hash. */
    public Cell cell(int cx, int cz) {
        // Restricted cells form everything outside the 7x7 block of cells from -3 to 3 on both
        // axes.
        boolean restricted = Math.max(Math.abs(cx), Math.abs(cz)) >= RESTRICTED_FROM;
        // The salt-1 hash picks the kind and is stored in the Cell. doorOpen, vaultFace,
        // stacksAny, gallery and catalogueAny each read different shifted bits of it.
        long h = hash(cx, cz, 1);
        Kind kind;
        // The tests run in a fixed order: fixed gate, then arena, then the waygate roll, then the
        // weighted table. A cell that passes an earlier test never reaches a later one.
        if (isGate(cx, cz)) kind = Kind.GATE_HALL;
        else if (isArena(cx, cz)) kind = Kind.ARENA;
        // 1-in-20 independent roll upgrades any cell to a gate hall.
        else if (Math.floorMod(hash(cx, cz, 2), 100) < WAYGATE_PERCENT) kind = Kind.GATE_HALL;
        else {
            // floorMod of the long hash with 100 gives a roll in 0..99, even when the hash is
            // negative.
            int roll = (int) Math.floorMod(h, 100);
            // For example, a roll of 72 gives VAULT from either table: in the normal table it
            // falls in 70..75, and in the restricted table it falls in 51..78.
            kind = restricted ? pick(roll, RESTRICTED_ROLLS) : pick(roll, NORMAL_ROLLS);
        }
        return new Cell(cx, cz, kind, restricted, h);
    }

    /** Weighted rolls; tables are cumulative upper bounds: {kind, exclusive-threshold}. */
    private static final Object[][] NORMAL_ROLLS = {
            { Kind.STACKS, 34 }, { Kind.READING_ROOM, 43 }, { Kind.STUDY, 55 },
            { Kind.SCRIPTORIUM, 63 }, { Kind.ATRIUM, 70 }, { Kind.VAULT, 76 },
            { Kind.GALLERY, 84 }, { Kind.CATALOGUE, 91 }, { Kind.BINDERY, 96 },
            { Kind.ORRERY, 100 } };
    /**
     * Share of each kind in the restricted table: STACKS 30, READING_ROOM 3, STUDY 7, SCRIPTORIUM
     * 6, ATRIUM 5, VAULT 28, GALLERY 5, CATALOGUE 4, BINDERY 2, ORRERY 2, SEALED_ARCHIVE 8, for a
     * total of 100. The normal table above also sums to 100, led by STACKS at 34.
     */
    private static final Object[][] RESTRICTED_ROLLS = {
            { Kind.STACKS, 30 }, { Kind.READING_ROOM, 33 }, { Kind.STUDY, 40 },
            { Kind.SCRIPTORIUM, 46 }, { Kind.ATRIUM, 51 }, { Kind.VAULT, 79 },
            { Kind.GALLERY, 84 }, { Kind.CATALOGUE, 88 }, { Kind.BINDERY, 90 },
            { Kind.ORRERY, 92 }, { Kind.SEALED_ARCHIVE, 100 } };

    /**
     * Scans the table in order and returns the first kind whose threshold is above the roll. Both
     * tables end at 100, so the STACKS fallback is never reached for rolls from cell().
     */
    private static Kind pick(int roll, Object[][] table) {
        for (Object[] row : table) if (roll < (int) row[1]) return (Kind) row[0];
        return Kind.STACKS;
    }

    /** A kind's interior height: the h of its ceiling layer. */
    static int topHeight(Kind kind) {
        // The ceiling sits at y = top + 9. Kinds with top above 14 get the tall wall treatment in
        // wall(). The highest value, ARENA's 38, puts the ceiling at y=47, inside the band that
        // ends at MAX_Y.
        return switch (kind) {
            case STACKS -> 10;
            case READING_ROOM -> 20;
            case STUDY -> 8;
            case SCRIPTORIUM -> 14;
            case ATRIUM -> 36;
            case VAULT -> 12;
            case GATE_HALL -> 20;
            case ARENA -> 38;
            case GALLERY -> 16;
            case CATALOGUE -> 10;
            case BINDERY -> 10;
            case ORRERY -> 22;
            case SEALED_ARCHIVE -> 12;
        };
    }

    /** Open doorway? A pure fact of (cell kind, face). */
    public boolean doorOpen(Cell cell, Face face) {
        return switch (cell.kind()) {
            // Addition binds before &, so the value is (n+1) & bit with n in 0..14. The mask then
            // runs 1..15, so every stacks cell has at least one doorway. For example, n=5 gives
            // mask 6, which opens EAST and NORTH.
            case STACKS -> ((int) Math.floorMod(cell.hash() >>> 8, 15) + 1 & (1 << face.ordinal())) != 0;
            case READING_ROOM, SCRIPTORIUM, ATRIUM, GATE_HALL, ARENA, GALLERY, CATALOGUE,
                    BINDERY, ORRERY -> true;
            case STUDY -> {
                // Picks one face by ordinal, which is always open.
                int mask = (int) Math.floorMod(cell.hash() >>> 16, 4);
                // The face two ordinals on (WEST with NORTH, EAST with SOUTH) also opens when the
                // hash's low bit is 0. A study therefore has one or two doorways.
                yield face.ordinal() == mask
                        || (face.ordinal() == (mask + 2) % 4 && (cell.hash() & 1) == 0);
            }
            // Vaults get no full doorway here. wall() cuts a one-block entrance on vaultFace
            // instead.
            case VAULT -> false;
            // A sealed archive's single doorway is on the same face the dais gap in sealed() opens
            // toward.
            case SEALED_ARCHIVE -> face == vaultFace(cell);
        };
    }

    public Face vaultFace(Cell cell) {
        // Picks one of the four faces from the hash shifted right by 24. It serves both as the
        // vault entrance side and as the sealed archive's door and dais gap.
        return Face.values()[(int) Math.floorMod(cell.hash() >>> 24, 4)];
    }

    // -------- block function --------

    /** The block a library layer carves at (x, y, z). */
    public Mat blockAt(int x, int y, int z) {
        // The bedrock and filler layers are settled before any cell lookup, so positions outside
        // the band never compute a hash.
        if (y <= 0 || y == ROOF) return Mat.BEDROCK;
        if (y > ROOF) return Mat.AIR;
        if (y < FLOOR) return Mat.BASE;                 // filler below the floor
        if (y > MAX_Y) return Mat.BASE;
        // floorDiv sends negative coordinates to the right cell: x=-1 is in cell -1, not cell 0.
        Cell cell = cell(Math.floorDiv(x, CELL), Math.floorDiv(z, CELL));

        // lu and lv run 0..23 inside the cell.
        int lu = Math.floorMod(x, CELL), lv = Math.floorMod(z, CELL), h = y - FLOOR - 1;
        boolean streetX = lu < STREET, streetZ = lv < STREET;
        // Each cell owns the street on its low x side (lu < 7) and its low z side (lv < 7). Every
        // building face therefore borders street, either its own cell's or the neighbour's, and
        // doorways always open onto a street.
        if (streetX || streetZ) return street(x, z, h, lu, lv, cell, streetX, streetZ);
        // Shifts to building-local bu and bv, which run 0..16.
        return inBlock(cell, lu - STREET, lv - STREET, h, x, z);
    }

    // -------- canonical street mesh (h: -1 floor, 0 ground ... STREET_H ceiling) --------

    private Mat street(int x, int z, int h, int lu, int lv, Cell cell, boolean streetX, boolean streetZ) {
        // Street wear follows the restriction of the cell that owns this street band.
        boolean restricted = cell.restricted();
        if (h == -1) return streetFloor(x, z, lu, lv, streetX, streetZ, restricted);
        // The ceiling sits at y=23 (h=14), and BASE fills from there up to the bedrock roof.
        if (h >= STREET_H) return h == STREET_H ? (restricted ? Mat.CEILING_RUIN : Mat.CEILING) : Mat.BASE;

        // Plazas where two streets cross get corner pillars and a hanging lantern; streets get
        // pillars along their edges every 8 blocks, ceiling beams, lanterns and a carpet runner.
        boolean plaza = streetX && streetZ;
        // CELL is a multiple of 8, so these world-coordinate residues repeat identically in every
        // cell. In a z-running street, az==3 falls at lv 11 and 19.
        int ax = Math.floorMod(x, 8), az = Math.floorMod(z, 8);
        if (plaza) {
            // The four corner posts sit at lu and lv values of 0 or 6.
            boolean corner = (lu == 0 || lu == STREET - 1) && (lv == 0 || lv == STREET - 1);
            if (corner) return restricted ? Mat.PILLAR_RUIN : Mat.PILLAR;
            if (lu == STREET / 2 && lv == STREET / 2) {   // hanging lantern at the plaza centre
                // The chain fills h 11..13 and the lantern hangs at h=10.
                if (h >= STREET_H - 3) return Mat.CHAIN;
                if (h == STREET_H - 4) return Mat.LANTERN;
            }
            // A 3x3 carpet at lu and lv 2..4 with the lantern column left out, which makes 8
            // blocks. Restricted plazas stay bare.
            if (h == 0 && !restricted && lu >= 2 && lu <= STREET - 3
                    && lv >= 2 && lv <= STREET - 3 && (lu != STREET / 2 || lv != STREET / 2))
                return Mat.CARPET;
            return Mat.AIR;
        }
        if (streetX) {   // street running along Z: pillars along the two lu edges
            // Pillars stand at lv 11 and 19. This test comes before the beam test, so the pillar
            // column stays solid up through h=13.
            if ((lu == 0 || lu == STREET - 1) && az == STREET / 2) return restricted ? Mat.PILLAR_RUIN : Mat.PILLAR;
            // The beam spans the street's full width at h=13, in the same rows as the pillars.
            if (az == STREET / 2 && h == STREET_H - 1) return Mat.BEAM_X;
            // Lantern columns at az 1 and 5 fall at lv 9, 13, 17 and 21, on the street's centre
            // line.
            if (lu == STREET / 2 && (az == 1 || az == 5)) {
                // Restricted streets keep lanterns only in 8-block spans whose floorDiv(z,8) is a
                // multiple of 3, so one span in three keeps them.
                if (restricted && Math.floorMod(Math.floorDiv(z, 8), 3) != 0) return Mat.AIR;
                // The chain fills h 12..13 and the lantern hangs at h=11.
                if (h >= STREET_H - 2) return Mat.CHAIN;
                if (h == STREET_H - 3) return Mat.LANTERN;
            }
            if (h == 0 && lu >= 2 && lu <= STREET - 3) {
                // The runner covers lu 2..4. In restricted streets each block is dark carpet with
                // probability 0.45 and bare otherwise.
                return restricted ? (unit(x, z, 7) < 0.45 ? Mat.CARPET_DARK : Mat.AIR) : Mat.CARPET;
            }
            // About 1 block in 100 at h=9 holds a web, only in restricted streets.
            if (restricted && h == 9 && unit(x, z, 9) < 0.01) return Mat.COBWEB;
            return Mat.AIR;
        }
        // street running along X: pillars along the two lv edges
        if ((lv == 0 || lv == STREET - 1) && ax == STREET / 2) return restricted ? Mat.PILLAR_RUIN : Mat.PILLAR;
        if (ax == STREET / 2 && h == STREET_H - 1) return Mat.BEAM_Z;
        if (lv == STREET / 2 && (ax == 1 || ax == 5)) {
            if (restricted && Math.floorMod(Math.floorDiv(x, 8), 3) != 0) return Mat.AIR;
            if (h >= STREET_H - 2) return Mat.CHAIN;
            if (h == STREET_H - 3) return Mat.LANTERN;
        }
        if (h == 0 && lv >= 2 && lv <= STREET - 3) {
            return restricted ? (unit(x, z, 8) < 0.45 ? Mat.CARPET_DARK : Mat.AIR) : Mat.CARPET;
        }
        if (restricted && h == 9 && unit(x, z, 10) < 0.01) return Mat.COBWEB;
        return Mat.AIR;
    }

    private Mat streetFloor(int x, int z, int lu, int lv, boolean streetX, boolean streetZ, boolean restricted) {
        if (streetX && streetZ) {
            // The plaza floor has a chiseled block at the centre (3,3).
            if (lu == STREET / 2 && lv == STREET / 2) return Mat.CHISEL;
            // Chebyshev distance from the plaza centre. d==2 is the square of 16 blocks at lu and
            // lv from 1 to 5, which becomes a trim ring.
            int d = Math.max(Math.abs(lu - STREET / 2), Math.abs(lv - STREET / 2));
            if (d == 2) return Mat.TRIM;
        }
        // Addition binds before &, so the tiles form a checker of 2x2 squares in world
        // coordinates.
        boolean parity = (Math.floorDiv(x, 2) + Math.floorDiv(z, 2) & 1) == 0;
        // In ruined floors 20% of blocks are forced to B and the rest follow the checker, so B
        // covers about 60%.
        if (restricted) return unit(x, z, 21) < 0.2 ? Mat.FLOOR_RUIN_B
                : parity ? Mat.FLOOR_RUIN_A : Mat.FLOOR_RUIN_B;
        return parity ? Mat.FLOOR_A : Mat.FLOOR_B;
    }

    // -------- canonical block interior contents (u,v in [0,BLOCK)) --------

    /** Floor blocks inside a building, continuous with the street tiling. */
    private Mat blockFloor(Cell cell, int bu, int bv, int x, int z) {
        // Gate hall: a trim strip in front of the portal.
        if (cell.kind() == Kind.GATE_HALL) {
            // A trim strip lies under the portal frame that gate() builds at bv=3, bu 6..9.
            if (bv == 3 && bu >= 6 && bu <= 9) return Mat.TRIM;
        }
        // Arena: chiseled centre, a trim ring and chiseled corner marks.
        if (cell.kind() == Kind.ARENA) {
            // The arena floor is centred on (8,8) with d2 as the squared distance. The ring takes
            // d2 in 21..29: for example (5,0) gives 25 and (4,3) gives 25, so both are trim, while
            // (3,3) gives 18 and is not.
            int du = bu - 8, dv = bv - 8, d2 = du * du + dv * dv;
            if (Math.max(Math.abs(du), Math.abs(dv)) <= 1) return Mat.CHISEL;
            if (d2 >= 21 && d2 <= 29) return Mat.TRIM;
            // The four corner marks at (±5,±5) have d2=50, which lies outside the ring.
            if (Math.abs(du) == 5 && Math.abs(dv) == 5) return Mat.CHISEL;
        }
        // Atrium: a mossy floor.
        if (cell.kind() == Kind.ATRIUM) {
            // 55% of atrium floor blocks are moss and the rest fall through to the normal tiling.
            if (unit(x, z, 31) < 0.55) return Mat.MOSS;
        }
        // Orrery: a star chart with cardinal spokes meeting at the chiseled centre and an orbit ring.
        if (cell.kind() == Kind.ORRERY) {
            // Worked cases for the orrery floor: (0,4) has distance 16 and gives a TRIM spoke;
            // (6,0) has 36 and is on an axis, so it is a CHISEL where the spoke crosses the orbit;
            // (4,4) has 32 and gives an orbit TRIM; (0,7) has 49 and gives FLOOR_RUIN_A.
            int orbitU = bu - 8, orbitV = bv - 8, distance = orbitU * orbitU + orbitV * orbitV;
            if (Math.max(Math.abs(orbitU), Math.abs(orbitV)) <= 1) return Mat.CHISEL;
            if (distance >= 30 && distance <= 42) return orbitU != 0 && orbitV != 0 ? Mat.TRIM : Mat.CHISEL;
            // && binds before ||. Everything off the axes, and everything beyond the orbit, is
            // ruin floor, which leaves only on-axis blocks inside the orbit for the spokes.
            if (orbitU != 0 && orbitV != 0 || distance >= 30) return Mat.FLOOR_RUIN_A;
            return Mat.TRIM;
        }
        // A 3x3 crying patch sits under the dais of the sealed archive.
        if (cell.kind() == Kind.SEALED_ARCHIVE && Math.max(Math.abs(bu - 8),
                Math.abs(bv - 8)) <= 1) return Mat.CRYING;
        // Building floors use a single-block checker on x + z.
        boolean parity = (x + z & 1) == 0;
        // Ruined floors force 25% of blocks to B before the checker applies.
        if (cell.restricted()) return unit(x, z, 22) < 0.25 ? Mat.FLOOR_RUIN_B
                : parity ? Mat.FLOOR_RUIN_A : Mat.FLOOR_RUIN_B;
        return parity ? Mat.FLOOR_A : Mat.FLOOR_B;
    }

    private Mat inBlock(Cell cell, int bu, int bv, int h, int x, int z) {
        // The floor is settled before the wall ring, so it runs unbroken under the walls.
        if (h == -1) return blockFloor(cell, bu, bv, x, z);
        int top = topHeight(cell.kind());
        // The orrery's ceiling is a starry night sky.
        if (h == top && cell.kind() == Kind.ORRERY) return unit(x, z, 101) < 0.07 ? Mat.STAR : Mat.NIGHT;
        // Layers above the ceiling up to y=63 are solid BASE.
        if (h >= top) return h == top ? (cell.restricted() ? Mat.CEILING_RUIN : Mat.CEILING) : Mat.BASE;

        // The outer ring of the 17x17 square is the shell. The per-kind methods only see bu and bv
        // in 1..15.
        boolean ring = bu == 0 || bu == BLOCK - 1 || bv == 0 || bv == BLOCK - 1;
        if (ring) return wall(cell, bu, bv, h, top, x, z);

        return switch (cell.kind()) {
            case STACKS -> stacksAny(cell, bu, bv, h, top, x, z);
            case READING_ROOM -> reading(cell, bu, bv, h, top);
            case STUDY -> study(cell, bu, bv, h, top);
            case SCRIPTORIUM -> scriptorium(cell, bu, bv, h, top);
            case ATRIUM -> atrium(cell, bu, bv, h, top, x, z);
            case VAULT -> vault(cell, bu, bv, h, top);
            case GATE_HALL -> gate(cell, bu, bv, h, top);
            case ARENA -> arena(cell, bu, bv, h, top);
            case GALLERY -> gallery(cell, bu, bv, h, top);
            case CATALOGUE -> catalogueAny(cell, bu, bv, h, top, x, z);
            case BINDERY -> bindery(cell, bu, bv, h, top, x, z);
            case ORRERY -> orrery(cell, bu, bv, h, top);
            case SEALED_ARCHIVE -> sealed(cell, bu, bv, h, top, x, z);
        };
    }

    /** The shell: shelved walls, all-trim corner columns, framed doorways. */
    private Mat wall(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        boolean cornerCol = (bu == 0 || bu == BLOCK - 1) && (bv == 0 || bv == BLOCK - 1);
        // Corner columns are TRIM on every layer, even where a door or shelf rule would apply.
        if (cornerCol) return Mat.TRIM;

        // `face` is the side of the building this wall is on; `along` indexes along it.
        Face face = bu == 0 ? Face.WEST : bu == BLOCK - 1 ? Face.EAST : bv == 0 ? Face.NORTH : Face.SOUTH;
        // `along` is the position along the wall, so the door zone 7..9 is the middle three blocks
        // of each face.
        int along = face == Face.WEST || face == Face.EAST ? bv : bu;
        boolean doorZone = along >= 7 && along <= 9;

        if (doorZone && doorOpen(cell, face)) {
            // An open doorway is 3 wide and 4 high (h 0..3) under a chiseled lintel at h=4. Layers
            // above it fall through to the shelf patterns.
            if (h < 4) return Mat.AIR;
            if (h == 4) return Mat.CHISEL;          // lintel
        }
        // The vault entrance is only the centre block, 1 wide and 3 high, on vaultFace. It lines
        // up with the approach corridor in vault().
        if (doorZone && cell.kind() == Kind.VAULT && vaultFace(cell) == face
                && along == 8 && h < 3) return Mat.AIR;   // narrow vault entrance

        // Tall halls: shelving up to a band with trim above; others: shelving with trim courses.
        boolean tall = top > FLOOR + 6;
        if (tall) {
            // FLOOR (8) is used here as a height: tall halls shelve h 0..7. The gallery shelves up
            // to just under its ceiling.
            int shelvesTo = cell.kind() == Kind.GALLERY ? top - 1 : FLOOR;
            // Inside the shelving, a trim course runs every fourth layer (h 3, 7, ...). Above it,
            // chiseled courses at h 3 mod 6 break up the trim.
            if (h < shelvesTo) return h % 4 == 3 ? Mat.TRIM
                    : (unit(x, z + h, 41) < 0.08 ? Mat.SHELF_KNOW : Mat.SHELF);
            return h % 6 == 3 ? Mat.CHISEL : Mat.TRIM;
        }
        // In short rooms the layer just under the ceiling is always trim. For a study (top 8) trim
        // falls at h 3 and 7, and shelves at 0..2 and 4..6.
        if (h % 4 == 3 || h >= top - 1) return Mat.TRIM;
        // Webs in ruined shelf walls appear only below top-2, and vaults never get them.
        if (cell.restricted() && cell.kind() != Kind.VAULT && unit(x + h * 31, z, 42) < 0.18
                && h < top - 2) return Mat.COBWEB;   // ruin cells get webbed shelf backs
        double r = unit(x, z + h, 43);
        // A shelf is suspicious 2.5% of the time, knowledge 4.5%, and plain the rest.
        return r < 0.025 ? Mat.SHELF_SUS : r < 0.07 ? Mat.SHELF_KNOW : Mat.SHELF;
    }

    private static Mat carpet(Cell cell) {
        // Restricted cells get dark carpet everywhere the shared helper is used.
        return cell.restricted() ? Mat.CARPET_DARK : Mat.CARPET;
    }

    // ---- kind interiors (bu, bv in [1, BLOCK-2]) -------------------------

    /** Stacks: dense shelf aisles, one carpeted cross aisle, ceiling lanterns. */
    private Mat stacks(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        // Shelf columns stand at bu 1, 4, 7, 10 and 13. They skip the bv 7..9 cross aisle, which
        // lines up with the doorways on the two faces it reaches.
        boolean shelfCol = bu % 3 == 1 && bv >= 1 && bv <= 15 && (bv < 7 || bv > 9);
        // Shelves are 7 high (h 0..6), and the layers above stay clear to the ceiling at h=10.
        if (shelfCol && h <= 6) {
            if (cell.restricted() && unit(x, z + h * 17, 51) < 0.22) return Mat.AIR;   // missing shelves
            double r = unit(x, z + h, 52);
            return r < 0.025 ? Mat.SHELF_SUS : r < 0.06 ? Mat.SHELF_KNOW : Mat.SHELF;
        }
        // Lanterns hang at h=9 on a 3x4 lattice (bu 3, 6, 9, 12, 15 and bv 2, 6, 10, 14), between
        // the shelf columns.
        if (h == top - 1 && bu % 3 == 0 && bv % 4 == 2) {
            if (cell.restricted() && unit(x, z, 53) < 0.6) return Mat.AIR;   // missing lanterns
            return Mat.LANTERN;
        }
        // The carpet runs across the aisle and stops at the shelf columns.
        if (h == 0 && bv >= 7 && bv <= 9 && bu % 3 != 1) return carpet(cell);
        if (cell.restricted() && h == 5 && unit(x, z, 54) < 0.03) return Mat.COBWEB;
        return Mat.AIR;
    }

    /** Whole-kind axis swap (purely local -> seam-safe): stacks runs either Z or X. */
    private Mat stacksAny(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        // Swapping bu and bv turns the layout 90 degrees. The world x and z stay unswapped, so
        // per-block rolls keep using real positions.
        return (cell.hash() >>> 33 & 1) == 0 ? stacks(cell, bu, bv, h, top, x, z)
                : stacks(cell, bv, bu, h, top, x, z);
    }

    /** Study: a carpet, a table, a lectern, two bookcases and one ceiling lantern. */
    private Mat study(Cell cell, int bu, int bv, int h, int top) {
        // The carpet is a 5x5 square at bu and bv 6..10, and the lantern above it hangs at h=7,
        // just under the study's ceiling.
        if (h == 0 && bu >= 6 && bu <= 10
                && bv >= 6 && bv <= 10) return carpet(cell);
        // A table two blocks high stands at (4,4): a leg at h=0 and the top at h=1.
        if (bu == 4 && bv == 4) return h == 0 ? Mat.TABLE_LEG : h == 1 ? Mat.TABLE_TOP : Mat.AIR;
        if (bu == 12 && bv == 12) return h == 0 ? Mat.LECTERN_N : Mat.AIR;
        // The two bookcases are each 6 high (h 0..5) at opposite corners, (3,12) and (13,3).
        if (bu == 3 && bv == 12 && h <= 5) return Mat.SHELF;
        if (bu == 13 && bv == 3 && h <= 5) return Mat.SHELF;
        if (h == top - 1 && bu == 8 && bv == 8) return Mat.LANTERN;
        return Mat.AIR;
    }

    /** Vault: central carpeted pit, barred inner ring, approach corridor toward the vault face. */
    private Mat vault(Cell cell, int bu, int bv, int h, int top) {
        // The vault interior is laid out in Chebyshev rings around (8,8): the pit takes ring 3 and
        // in, the barred wall is ring 4, and the corridor or solid shelving fills rings 5 to 7.
        int du = bu - 8, dv = bv - 8;
        int ring = Math.max(Math.abs(du), Math.abs(dv));
        Face face = vaultFace(cell);
        if (ring <= 3) {                      // the central pit
            if (h == 0 && ring <= 2) return carpet(cell);
            if (h == top - 1 && du == 0 && dv == 0) return Mat.LANTERN;
            if (h <= 1 && Math.abs(du) == 3 && Math.abs(dv) == 3) return Mat.BARREL;
            // FLOOR (8) is used here as a height: the pit is open up to h=7 and capped by trim at
            // h 8..11. The lantern at h=11 replaces one trim block because its check comes first.
            return h < FLOOR ? Mat.AIR : Mat.TRIM;
        }
        if (ring == 4) {                      // the barred wall of the pit
            // The pit's opening sits at the middle of the barred wall on the vault face, in line
            // with the corridor and the narrow wall entrance.
            boolean door = switch (face) {
                case WEST -> du == -4 && dv == 0;
                case EAST -> du == 4 && dv == 0;
                case NORTH -> dv == -4 && du == 0;
                case SOUTH -> dv == 4 && du == 0;
            };
            if (door && h < 3) return Mat.AIR;
            // Bars fill h 2..3 wherever |du|+|dv| is odd, for example at (4,1), so the wall shows
            // alternating bars. The opening column is skipped.
            if (h >= 2 && h <= 3 && (Math.abs(du) + Math.abs(dv)) % 2 == 1 && !door)
                return Mat.BARS;
            return h % 4 == 3 ? Mat.CHISEL : Mat.TRIM;
        }
        // approach corridor toward the vault face
        boolean corridor = switch (face) {
            // The corridor is one block wide and runs from the pit wall out to the building wall
            // on the vault face.
            case WEST -> dv == 0 && du < -4;
            case EAST -> dv == 0 && du > 4;
            case NORTH -> du == 0 && dv < -4;
            case SOUTH -> du == 0 && dv > 4;
        };
        if (corridor) {
            if (h == 0) return carpet(cell);
            if (h < 3) return Mat.AIR;
            // The corridor gets one lantern at h=3 in ring 6. Everything above h=2 is trim, so the
            // corridor is 2 blocks tall over carpet.
            if (h == 3 && ring % 3 == 0) return Mat.LANTERN;
            return Mat.TRIM;
        }
        // Every other block outside the pit is solid shelving with trim courses, so the vault is
        // filled in apart from its path.
        return h % 4 == 3 ? Mat.TRIM : Mat.SHELF;
    }

    /** Reading room: open floor, lectern island, pillars, tables, hanging lanterns. */
    private Mat reading(Cell cell, int bu, int bv, int h, int top) {
        int du = bu - 8, dv = bv - 8;
        int cheb = Math.max(Math.abs(du), Math.abs(dv));
        if (cheb <= 1) {
            // The island is a 3x3 trim platform at h=0, with the lectern at its centre and candles
            // on its four corners at h=1.
            if (h == 0) return Mat.TRIM;                 // the reading island
            if (h == 1 && du == 0 && dv == 0) return Mat.ARCANE_LECTERN;
            if (h == 1 && Math.abs(du) + Math.abs(dv) == 2) return Mat.CANDLE;
            return Mat.AIR;
        }
        // four pillars topped with lanterns
        boolean pillar = Math.abs(du) == 4 && Math.abs(dv) == 4;
        // With top 20, the pillars at (±4,±4) rise through h=17 and carry a lantern at h=18.
        if (pillar) return h <= top - 3 ? (cell.restricted() ? Mat.PILLAR_RUIN : Mat.PILLAR)
                : h == top - 2 ? Mat.LANTERN : Mat.AIR;
        // The carpet ring covers Chebyshev rings 3 and 4, only in unrestricted rooms.
        if (h == 0 && (cheb == 3 || cheb == 4) && !cell.restricted()) return Mat.CARPET;
        // Tables stand at the four points 5 blocks out along the axes.
        if ((du == -5 && dv == 0) || (du == 5 && dv == 0)
                || (dv == -5 && du == 0) || (dv == 5 && du == 0))
            return h == 0 ? Mat.TABLE_LEG : h == 1 ? Mat.TABLE_TOP : Mat.AIR;
        // Lanterns hang at (±2,±2) with chains over h 14..19 and the lantern at h=13.
        if (Math.abs(du) == 2 && Math.abs(dv) == 2) return h >= top - 6 ? Mat.CHAIN
                : h == top - 7 ? Mat.LANTERN : Mat.AIR;
        if (du == 0 && dv == 0 && h >= top - 8) return h == top - 9 ? Mat.LANTERN : Mat.CHAIN;
        return Mat.AIR;
    }

    /** Scriptorium: six lectern desks, two looms, barrels in the corners, a carpet runner. */
    private Mat scriptorium(Cell cell, int bu, int bv, int h, int top) {
        boolean desk = (bu == 4 || bu == 8 || bu == 12)
                && (bv == 4 || bv == 12);
        // Six desks stand at bu 4, 8, 12 and bv 4, 12. The middle column faces the opposite way
        // from the outer ones.
        if (desk) return h == 0 ? (bu == 8 ? Mat.LECTERN_S : Mat.LECTERN_N) : Mat.AIR;
        if ((bu == 3 || bu == 13) && bv == 8) return h == 0 ? Mat.LOOM : Mat.AIR;
        if (bu == 2 && bv == 2 || bu == 14 && bv == 14) return h <= 1 ? Mat.BARREL : Mat.AIR;
        // The runner covers bu 7..9 along the whole room, except where the middle desks stand,
        // since the desk test comes first.
        if (h == 0 && bu >= 7 && bu <= 9) return carpet(cell);
        // The four ceiling lanterns sit at h=13.
        if (h == top - 1 && (bu == 6 || bu == 10)
                && (bv == 6 || bv == 10)) return Mat.LANTERN;
        return Mat.AIR;
    }

    /** Atrium: tree trunk + leaf canopy, moss carpets, hanging lanterns. */
    private Mat atrium(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        int du = bu - 8, dv = bv - 8;
        // The trunk rises from h 0 to 9 at the centre.
        if (du == 0 && dv == 0 && h <= 9) return Mat.LOG;
        // The canopy is a squashed sphere centred at h=11, with the vertical distance weighted by
        // 0.6. At h=11 a block is leaf if du²+dv² < 12.96, so (3,1) is leaf and (3,2) is not. At
        // h=14, (2,1) gives 5 + 5.4 = 10.4 and is leaf.
        double d = Math.sqrt(du * du + dv * dv + (h - 11) * (h - 11) * 0.6);
        if (h >= 8 && h <= 14 && d < 3.6 && (du != 0 || dv != 0 || h > 9)) {
            return unit(x, z + h, 61) < 0.25 ? Mat.LEAVES : Mat.LEAVES_PLAIN;
        }
        // The moss carpets are two 1x3 strips at du = ±3.
        if (h == 0 && Math.abs(du) == 3 && Math.abs(dv) <= 1) return Mat.MOSS_CARPET;
        // With top 36, chains fill h 28..35 and lanterns hang at h=27.
        if (Math.abs(du) == 4 && Math.abs(dv) == 4)
            return h >= top - 8 ? Mat.CHAIN : h == top - 9 ? Mat.LANTERN : Mat.AIR;
        if (h == 1 && ((Math.abs(du) == 5 && dv == 0) || (Math.abs(dv) == 5 && du == 0)))
            return Mat.LANTERN;
        return Mat.AIR;
    }

    /** Gate hall: the portal frame, corner pillars with lanterns, carpet. */
    private Mat gate(Cell cell, int bu, int bv, int h, int top) {
        // The portal frame stands at bv=3, facing the doorway side. Chiseled sides at bu 6 and 9
        // rise h 0..3, the portal fills bu 7..8 over h 0..2, and a chiseled head closes h=3 above
        // it.
        if (bv == 3 && (bu == 6 || bu == 9)) return h <= 3 ? Mat.CHISEL : Mat.AIR;
        if (bv == 3 && h <= 2 && (bu == 7 || bu == 8)) return Mat.PORTAL_X;
        if (bv == 3 && h == 3 && (bu == 7 || bu == 8)) return Mat.CHISEL;
        int du = bu - 8, dv = bv - 8;
        // Pillars at (±5,±5) rise to h=17 with lanterns at h=18, for a top of 20.
        if (Math.abs(du) == 5 && Math.abs(dv) == 5 && h <= top - 3) return Mat.PILLAR;
        if (Math.abs(du) == 5 && Math.abs(dv) == 5 && h == top - 2) return Mat.LANTERN;
        // The table stands at (8,11), on the far side of the carpet from the portal.
        if (du == 0 && dv == 3 && h == 0) return Mat.DECON_TABLE;
        // The carpet only covers the rows with bv > 4, so it stops short of the portal frame.
        if (h == 0 && Math.max(Math.abs(du), Math.abs(dv)) <= 3 && bv > 4) return Mat.CARPET;
        if (h == top - 1 && du == 0 && dv == 0) return Mat.LANTERN;
        return Mat.AIR;
    }

    /** Gallery: ladders up to a railed balcony, alcoves beneath it, a central table, hanging lanterns. */
    private Mat gallery(Cell cell, int bu, int bv, int h, int top) {
        int du = bu - 8, dv = bv - 8;
        int cheb = Math.max(Math.abs(du), Math.abs(dv));
        // ladders up to the balcony, placed along one axis or the other
        if (((cell.hash() >>> 5) & 1) != 0
                ? ((bu == 1 && bv == 3) || (bu == 15 && bv == 13))
                : ((bv == 1 && bu == 13) || (bv == 15 && bu == 3))) {
            if (h > 7) return Mat.AIR;
            return ((cell.hash() >>> 5) & 1) != 0
                    ? (bu == 1 ? Mat.LADDER_E : Mat.LADDER_W)
                    : (bv == 1 ? Mat.LADDER_S : Mat.LADDER_N);
        }
        // balcony corner posts
        boolean newel = Math.abs(du) == 5 && Math.abs(dv) == 5;
        if (newel && h <= 7) return cell.restricted() ? Mat.PILLAR_RUIN : Mat.PILLAR;
        if (newel && h == 8) return Mat.LANTERN;
        // The balcony floor at h=6 covers every block with Chebyshev distance 5 to 7, so it lines
        // the whole room.
        if (cheb >= 5 && h == 6) return Mat.TABLE_TOP;      // balcony floor
        // rail line on the balcony edge
        if (cheb == 5 && h == 7) return Math.abs(du) == 5 ? Mat.RAIL_Z : Mat.RAIL_X;
        boolean post = cheb == 5 && (Math.abs(du) == 2 || Math.abs(dv) == 2);
        if (post && h < 6) return cell.restricted() ? Mat.PILLAR_RUIN : Mat.PILLAR;
        // alcoves under the balcony
        if (cheb >= 6 && h < 6) {
            // Under the balcony the corners stay empty. Along each side, shelf carrels stand at
            // offsets ±3 and ±6 (shelf h 0..2, trim h=3), with lanterns at ±4 on h=5.
            boolean corner = Math.abs(du) >= 6 && Math.abs(dv) >= 6;
            int along = Math.abs(du) >= 6 ? dv : du;
            boolean carrel = !corner && (Math.abs(along) == 3 || Math.abs(along) == 6);
            if (carrel && h <= 3) return h == 3 ? Mat.TRIM : Mat.SHELF;
            if (h == 5 && !corner && Math.abs(along) == 4) return Mat.LANTERN;
            return Mat.AIR;
        }
        // central table with a candle
        if (dv == 0 && Math.abs(du) <= 2) {
            if (h == 0) return Math.abs(du) == 2 ? Mat.TABLE_LEG : Mat.AIR;
            if (h == 1) return Mat.TABLE_TOP;
            if (h == 2 && du == 0) return Mat.CANDLE;
        }
        if (h == 0 && cheb <= 3) return carpet(cell);
        // The lantern at h=9 hangs from a chain through h=15, just under the gallery's ceiling at
        // 16.
        if (du == 0 && dv == 0 && h >= 9)
            return h == 9 ? Mat.LANTERN : Mat.CHAIN;    // hanging lanterns
        if (Math.abs(du) == 3 && Math.abs(dv) == 3 && h >= 11)
            return h == 11 ? Mat.LANTERN : Mat.CHAIN;
        return Mat.AIR;
    }

    /** Catalogue runs along either axis, picked by the cell hash. */
    private Mat catalogueAny(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        // Bit 35 of the hash chooses the orientation. Unlike stacksAny, this swaps x and z as
        // well, so the candle and lantern rolls follow the turned layout. transpose then turns the
        // facing blocks to match.
        if (((cell.hash() >>> 35) & 1) == 0) return catalogue(cell, bu, bv, h, top, x, z);
        return transpose(catalogue(cell, bv, bu, h, top, z, x));
    }

    /** Rotates facing blocks for the transposed layout. */
    private static Mat transpose(Mat m) {
        // Swapping the axes reflects the layout across the diagonal, which trades north with west
        // and south with east. catalogue() only emits north and south drawers, so only those two
        // drawer cases appear.
        return switch (m) {
            case DRAWER_N -> Mat.DRAWER_W;
            case DRAWER_S -> Mat.DRAWER_E;
            case LECTERN_N -> Mat.LECTERN_W;
            case LECTERN_S -> Mat.LECTERN_E;
            case LECTERN_W -> Mat.LECTERN_N;
            case LECTERN_E -> Mat.LECTERN_S;
            default -> m;
        };
    }

    /** Catalogue: drawer cabinet rows with shelf end caps, lecterns on the centre aisle. */
    private Mat catalogue(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        // A cross aisle at bu 7..9 splits each cabinet row into two runs, which lines up with the
        // doorways.
        boolean crossAisle = bu >= 7 && bu <= 9;
        // Rows 3 and 4, and rows 12 and 13, stand back to back. The front rows face one way and
        // the rear rows the other.
        boolean cabinetRow = bv == 3 || bv == 4 || bv == 12 || bv == 13;
        if (cabinetRow && bu >= 2 && bu <= 14 && !crossAisle) {
            boolean endCap = bu == 2 || bu == 14 || bu == 6 || bu == 10;
            // End caps at bu 2, 6, 10 and 14 are shelves two high with trim on top.
            if (endCap) return h <= 2 ? (h == 2 ? Mat.TRIM : Mat.SHELF) : Mat.AIR;
            boolean front = bv == 3 || bv == 12;
            // Drawers fill h 0..1 and a tabletop caps them at h=2. About 12% of the tops carry a
            // candle at h=3.
            if (h <= 1) return front ? Mat.DRAWER_N : Mat.DRAWER_S;
            if (h == 2) return Mat.TABLE_TOP;
            if (h == 3 && unit(x, z, 111) < 0.12) return Mat.CANDLE_WHITE;
            return Mat.AIR;
        }
        // The two lecterns face each other along the centre aisle.
        if (bv == 8 && (bu == 3 || bu == 13))    // lecterns at both ends of the centre aisle
            return h == 0 ? (bu == 3 ? Mat.LECTERN_E : Mat.LECTERN_W) : Mat.AIR;
        if (h == 0 && bv >= 7 && bv <= 9) return carpet(cell);
        // Lanterns hang at h=9 over bv 1, 8 and 15 at bu 4, 8 and 12. Restricted cells lose about
        // half of them.
        if (h == top - 1 && (bv == 1 || bv == 8 || bv == 15) && bu % 4 == 0) {
            if (cell.restricted() && unit(x, z, 112) < 0.5) return Mat.AIR;
            return Mat.LANTERN;
        }
        if (cell.restricted() && h == top - 2 && unit(x, z, 113) < 0.04) return Mat.COBWEB;
        return Mat.AIR;
    }

    /** Bindery: work stations along the walls, vats in the corners, a sorting table, drying lines. */
    private Mat bindery(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        int du = bu - 8, dv = bv - 8;
        int cheb = Math.max(Math.abs(du), Math.abs(dv));
        // Chebyshev ring 7 without its diagonals is the row just inside each wall. Positions with
        // |along| ≤ 1 sit in front of the doorway zone and stay clear.
        if (cheb == 7 && Math.abs(du) != Math.abs(dv)) {     // work stations along the walls
            int along = Math.abs(du) == 7 ? dv : du;
            if (Math.abs(along) > 1 && h <= 0) {
                // The station type cycles every 5 blocks along the wall. North and south walls are
                // shifted by 2. For example, the west wall at dv=3 gives 3 (CARTOGRAPHY), the
                // north wall at du=3 gives 5 mod 5 = 0 (LOOM), and along=-4 gives floorMod 1
                // (WORKBENCH).
                return switch (Math.floorMod(along + (Math.abs(du) == 7 ? 0 : 2), 5)) {
                    case 0 -> Mat.LOOM;
                    case 1 -> Mat.WORKBENCH;
                    case 2 -> Mat.PRESS;
                    case 3 -> Mat.CARTOGRAPHY;
                    default -> Mat.BARREL;
                };
            }
            return Mat.AIR;
        }
        if (Math.abs(du) == 5 && Math.abs(dv) == 5)   // vats
            return h == 0 ? Mat.VAT : Mat.AIR;
        // The sorting table is 7x3, with legs on its four corners at h=0 and a top at h=1. At h=2
        // it carries a centre candle, and about 40% of the other spots hold paper.
        if (Math.abs(du) <= 3 && Math.abs(dv) <= 1) {                       // the sorting table
            if (h == 0) return Math.abs(du) == 3 && Math.abs(dv) == 1 ? Mat.TABLE_LEG : Mat.AIR;
            if (h == 1) return Mat.TABLE_TOP;
            if (h == 2) return du == 0 && dv == 0 ? Mat.CANDLE_WHITE
                    : (unit(x, z, 121) < 0.4 ? Mat.PAPER : Mat.AIR);
            return Mat.AIR;
        }
        // The four lecterns at (±2,±4) each face toward the table.
        if (Math.abs(dv) == 4 && Math.abs(du) == 2 && h == 0)   // binding lecterns
            return dv < 0 ? Mat.LECTERN_S : Mat.LECTERN_N;
        // Drying lines hang at h=8 across du -5..5 in rows 3 away from the centre.
        if (h == top - 2 && Math.abs(dv) == 3 && Math.abs(du) <= 5)
            return Mat.CHAIN_X;                                             // drying line
        if (h == top - 1 && ((Math.abs(du) == 4 && dv == 0)
                || (du == 0 && Math.abs(dv) == 5)))
            return Mat.LANTERN;
        // The carpet bands cover |dv| 2..3, inside the work-station ring.
        if (h == 0 && cheb <= 6 && Math.abs(dv) >= 2 && Math.abs(dv) <= 3) return carpet(cell);
        if (cell.restricted() && h == top - 3 && unit(x, z, 122) < 0.04) return Mat.COBWEB;
        return Mat.AIR;
    }

    /** Orrery: a hanging sun, an orbit shell with planets and gold meridians, crystal corner posts. */
    private Mat orrery(Cell cell, int bu, int bv, int h, int top) {
        int du = bu - 8, dv = bv - 8;
        // y is the height above the sun plane at h=11.
        int y = h - 11;                                    // sun plane
        if (du == 0 && dv == 0) {                          // central axis: sun, chain above, candle below
            if (y == 0) return Mat.SUN;
            if (y > 0) return Mat.CHAIN;
            // On the centre column, a candle sits on the floor and nothing else stands below the
            // sun.
            return h == 0 ? Mat.CANDLE : Mat.AIR;
        }
        // The orbit shell holds blocks whose 3D distance from the sun lies within 0.55 of 4.6,
        // which is the open range from 4.05 to 5.15.
        double r3 = Math.sqrt(du * du + dv * dv + y * y);
        if (Math.abs(r3 - 4.6) < 0.55) {
            // angle buckets pick planet blocks on the ecliptic; others are bare rings
            if (y == 0) {
                // atan2 gives degrees in (-180, 180]. For example, (4,2) lies at about 26.6°,
                // within 9 of 20, and sqrt(20) ≈ 4.47 is on the shell, so it becomes PLANET_A.
                double ang = Math.toDegrees(Math.atan2(dv, du));
                if (Math.abs(ang - 20) < 9) return Mat.PLANET_A;
                if (Math.abs(ang + 110) < 9) return Mat.PLANET_B;
                if (Math.abs(Math.abs(ang) - 160) < 8) return Mat.PLANET_A;
                return Mat.RING;
            }
            // gold meridian rings crossing the sun, two tilt angles
            double cos = Math.cos(Math.toRadians(50)), sin = Math.sin(Math.toRadians(50));
            if (Math.abs(y * cos - dv * sin) < 0.5) return Mat.RING_GOLD;
            if (Math.abs(y * cos - du * sin) < 0.5) return Mat.RING_GOLD;
        }
        // corner posts: chiseled base, crystal, hanging lantern
        if (Math.abs(du) == 6 && Math.abs(dv) == 6) {
            if (h == 0) return Mat.CHISEL;
            if (h == 1) return Mat.CRYSTAL;
            if (h >= top - 6) return Mat.CHAIN;
            if (h == top - 7) return Mat.LANTERN;
            return Mat.AIR;
        }
        return Mat.AIR;
    }

    /** Sealed archive: a barred central dais, shelf rows with chains, soul lanterns, cobwebs. */
    private Mat sealed(Cell cell, int bu, int bv, int h, int top, int x, int z) {
        int du = bu - 8, dv = bv - 8;
        int cheb = Math.max(Math.abs(du), Math.abs(dv));
        // The cross aisle is 3 wide on both axes through the centre, reaching the door zone on
        // every face.
        boolean crossAisle = Math.abs(du) <= 1 || Math.abs(dv) <= 1;
        // The bars form a ring two blocks out, with a single gap facing vaultFace, the same face
        // as the archive's only doorway. A chiseled cap runs at h=3.
        if (cheb == 2) {                                   // the dais bars, open toward the door face
            Face face = vaultFace(cell);
            boolean gap = switch (face) {
                case WEST -> dv == 0 && du == -2;
                case EAST -> dv == 0 && du == 2;
                case NORTH -> du == 0 && dv == -2;
                case SOUTH -> du == 0 && dv == 2;
            };
            if (h <= 2) return gap ? Mat.AIR : Mat.BARS;
            return h == 3 ? Mat.CHISEL : Mat.AIR;
        }
        if (cheb < 2) {                                    // the dais: black candles and a hanging soul lantern
            if (h == 0) return Math.abs(du) == 1 && Math.abs(dv) == 1 ? Mat.CANDLE_BLACK : Mat.AIR;
            // The soul lantern hangs at h=3 with a chain up to h=11, under the ceiling at 12.
            if (du == 0 && dv == 0 && h >= 3) return h == 3 ? Mat.SOUL_LANTERN : Mat.CHAIN;
            return Mat.AIR;
        }
        // Shelf rows stand at bu 2, 6, 10 and 14, cut by the cross aisle. The shelves are 5 high
        // and chains continue above them to the ceiling.
        boolean shelfRow = bu % 4 == 2 && bv >= 2 && bv <= 14 && !crossAisle;
        if (shelfRow) {                                    // shelf rows
            if (h <= 4) {
                if (unit(x, z + h * 13, 131) < 0.1) return Mat.SHELF_KNOW;
                return unit(x, z + h, 132) < 0.03 ? Mat.SHELF_SUS : Mat.SHELF;
            }
            return Mat.CHAIN;
        }
        // Chains between the rows run at h=2. bu 7 and 9 drop out because they lie in the aisle.
        if ((bu % 4 == 1 || bu % 4 == 3) && bv >= 2 && bv <= 14 && !crossAisle && h == 2)
            return Mat.CHAIN_Z;     // suspended chains between the rows
        if (h == top - 1 && bu % 4 == 0 && (bv == 4 || bv == 12)) return Mat.SOUL_LANTERN;
        if (h == 0 && crossAisle && cheb <= 6) return Mat.CARPET_DARK;
        // About 3% of the open air between h=3 and top-2 holds a web.
        if (h >= 3 && h <= top - 2 && unit(x + h * 7, z, 133) < 0.03) return Mat.COBWEB;
        return Mat.AIR;
    }

    /** Arena: a ring of ruined pillars, corner candles, hanging lanterns, cobwebs at the rim. */
    private Mat arena(Cell cell, int bu, int bv, int h, int top) {
        int du = bu - 8, dv = bv - 8;
        double r = Math.sqrt(du * du + dv * dv);
        // ruined pillars topped with lanterns
        int[][] corners = { { 6, 3 }, { 6, -3 }, { -6, 3 }, { -6, -3 }, { 3, 6 }, { -3, 6 }, { 3, -6 },
                { -3, -6 } };
        for (int[] c : corners) if (du == c[0] && dv == c[1])
            return h <= 6 ? (h == 3 ? Mat.CHISEL : Mat.PILLAR_RUIN)
                    : h == 7 ? Mat.LANTERN : Mat.AIR;
        if (Math.abs(du) == 5 && Math.abs(dv) == 5 && h == 0) return Mat.CANDLE;
        // With top 38, the centre chain reaches from h=12 up to the ceiling.
        if (du == 0 && dv == 0 && h >= 11) return h == 11 ? Mat.LANTERN : Mat.CHAIN;
        if (Math.abs(du) == 2 && Math.abs(dv) == 2 && h >= 14) return h == 14 ? Mat.LANTERN : Mat.CHAIN;
        // The roll is keyed on bu and bv rather than world coordinates, so every arena in a world
        // gets the same web pattern. r ≥ 8.6 needs du²+dv² ≥ 74, which only the corners meet:
        // (7,5) qualifies, while (6,6) at 72 does not.
        if (h == 0 && r >= 8.6 && unit(bu, bv, 71) < 0.35) return Mat.COBWEB;
        return Mat.AIR;
    }

    // -------- features: chests and mobs --------

    /** A cell's chests and mobs; positions are world block coordinates. */
    public List<Feature> features(Cell cell) {
        // A new list is built on each call. All rolls use the cell indices with salts, so the same
        // cell always yields the same features.
        List<Feature> out = new ArrayList<>();
        // ox + n and oz + n address building-local bu = n and bv = n. y = FLOOR + 1 is the h=0
        // layer, and offsets such as y + 7 match interior heights.
        int ox = cell.originX(), oz = cell.originZ(), y = FLOOR + 1;
        switch (cell.kind()) {
            case STACKS -> {
                if (unit(cell.cx(), cell.cz(), 81) < 0.45)
                    out.add(chest(ox + 3, y, oz + 15, "arcane:chests/stacks", "north"));
                // Exactly one of these two checks can pass, so a stacks cell's librarian appears
                // with 50% chance when restricted and 30% otherwise.
                if (cell.restricted() && unit(cell.cx(), cell.cz(), 82) < 0.5)
                    out.add(mob(ox + 8, y, oz + 8, "arcane:silent_librarian"));
                if (!cell.restricted() && unit(cell.cx(), cell.cz(), 83) < 0.3)
                    out.add(mob(ox + 8, y, oz + 8, "arcane:silent_librarian"));
            }
            case READING_ROOM -> {
                if (unit(cell.cx(), cell.cz(), 86) < 0.5)
                    out.add(mob(ox + 11, y, oz + 12, "arcane:silent_librarian"));
                // Every reading room gets this chest at (2,2), whatever its rolls.
                out.add(chest(ox + 2, y, oz + 2, "arcane:chests/study", "south"));
            }
            case STUDY -> {
                // A study's chest at (3,3) sits beside the table at (4,4), and its loot table
                // depends on restriction.
                out.add(chest(ox + 3, y, oz + 3, cell.restricted() ? "arcane:chests/restricted_study"
                        : "arcane:chests/study", "south"));
                if (unit(cell.cx(), cell.cz(), 84) < 0.6)
                    out.add(mob(ox + 8, y, oz + 10, "arcane:silent_librarian"));
            }
            case SCRIPTORIUM -> {
                out.add(chest(ox + 15, y, oz + 2, "arcane:chests/scriptorium", "west"));
                out.add(chest(ox + 2, y, oz + 15, "arcane:chests/scriptorium", "east"));
                out.add(mob(ox + 6, y, oz + 6, "arcane:ink_golem"));
                out.add(mob(ox + 10, y, oz + 10, "arcane:ink_golem"));
            }
            case ATRIUM -> {
                out.add(mob(ox + 6, y + 6, oz + 8, "arcane:lumen_moth"));
                out.add(mob(ox + 13, y + 6, oz + 8, "arcane:lumen_moth"));
                out.add(mob(ox + 8, y + 5, oz + 11, "arcane:lumen_moth"));
                if (unit(cell.cx(), cell.cz(), 85) < 0.5)
                    out.add(chest(ox + 3, y, oz + 3, "arcane:chests/atrium", "south"));
            }
            case VAULT -> {
                String loot = cell.restricted() ? "arcane:chests/restricted_vault" : "arcane:chests/vault";
                // Both vault chests and both wards sit inside the pit, at ring 2.
                out.add(chest(ox + 6, y, oz + 6, loot, "south"));
                out.add(chest(ox + 10, y, oz + 10, loot, "north"));
                out.add(mob(ox + 6, y, oz + 10, "arcane:vault_ward"));
                out.add(mob(ox + 10, y, oz + 6, "arcane:vault_ward"));
                // Restricted vaults always get a ward at the centre. Unrestricted ones get it with
                // a 50% chance in extraMobs.
                if (cell.restricted())
                    out.add(mob(ox + 8, y, oz + 8, "arcane:vault_ward"));
            }
            case ARENA -> {
                out.add(mob(ox + 8, y, oz + 8, "arcane:archivist"));
            }
            // Gate halls get nothing here, in extraMobs, in variantMobs, or from the plaza
            // gargoyle, so their list is always empty.
            case GATE_HALL -> {
            }
            case GALLERY -> {
                // The chest at (15,15) on h=7 stands on the balcony floor that gallery() lays at
                // h=6.
                out.add(chest(ox + 15, y + 7, oz + 15, "arcane:chests/study", "north"));
                if (unit(cell.cx(), cell.cz(), 87) < 0.6)
                    out.add(mob(ox + 8, y, oz + 5, "arcane:silent_librarian"));
                if (unit(cell.cx(), cell.cz(), 88) < 0.5)
                    out.add(mob(ox + 8, y + 4, oz + 8, "arcane:page_wraith"));
                if (unit(cell.cx(), cell.cz(), 89) < 0.35)
                    out.add(mob(ox + 4, y, oz + 8, "arcane:bookwyrm"));
            }
            case CATALOGUE -> {
                out.add(chest(ox + 1, y, oz + 1, cell.restricted() ? "arcane:chests/restricted_study"
                        : "arcane:chests/study", "south"));
                out.add(mob(ox + 8, y, oz + 8, "arcane:silent_librarian"));
                if (unit(cell.cx(), cell.cz(), 90) < 0.4)
                    out.add(mob(ox + 15, y, oz + 15, "arcane:tome_mimic"));
            }
            case BINDERY -> {
                out.add(chest(ox + 2, y, oz + 2, "arcane:chests/scriptorium", "south"));
                out.add(mob(ox + 8, y, oz + 12, "arcane:ink_golem"));
                out.add(mob(ox + 8, y, oz + 4, "arcane:inkling"));
                if (unit(cell.cx(), cell.cz(), 94) < 0.5)
                    out.add(mob(ox + 12, y, oz + 8, "arcane:inkling"));
            }
            case ORRERY -> {
                // The orrery chest sits at (1,13) against the west wall and faces east into the
                // room.
                out.add(chest(ox + 1, y, oz + 13, "arcane:chests/atrium", "east"));
                out.add(mob(ox + 8, y + 6, oz + 14, "arcane:lumen_moth"));
                out.add(mob(ox + 2, y + 9, oz + 8, "arcane:lumen_moth"));
                if (unit(cell.cx(), cell.cz(), 95) < 0.4)
                    out.add(mob(ox + 12, y + 2, oz + 12, "arcane:page_wraith"));
            }
            case SEALED_ARCHIVE -> {
                // The chest sits at the centre of the dais, and the ward at (8,5) stands just
                // outside the bars.
                out.add(chest(ox + 8, y, oz + 8, "arcane:chests/restricted_vault", "south"));
                out.add(mob(ox + 8, y, oz + 5, "arcane:vault_ward"));
                if (unit(cell.cx(), cell.cz(), 96) < 0.6)
                    out.add(mob(ox + 4, y, oz + 8, "arcane:quill_stalker"));
                if (unit(cell.cx(), cell.cz(), 97) < 0.5)
                    out.add(mob(ox + 12, y + 3, oz + 12, "arcane:page_wraith"));
                if (unit(cell.cx(), cell.cz(), 98) < 0.5)
                    out.add(mob(ox + 8, y, oz + 12, "arcane:bookend_gargoyle"));
            }
        }
        // The list holds kind features first, then extraMobs, then variantMobs.
        extraMobs(cell, out, ox, y, oz);
        variantMobs(cell, out);
        return out;
    }

    /** Extra inklings, moths and vault wards. */
    private void extraMobs(Cell cell, List<Feature> out, int ox, int y, int oz) {
        // Salts 91..94 keep these rolls apart from those in features and variantMobs. Kinds
        // without a case add nothing.
        switch (cell.kind()) {
            case SCRIPTORIUM -> {
                out.add(mob(ox + 8, y, oz + 8, "arcane:inkling"));
                if (unit(cell.cx(), cell.cz(), 91) < 0.6)
                    out.add(mob(ox + 7, y, oz + 10, "arcane:inkling"));
            }
            case STACKS -> {
                if (cell.restricted() && unit(cell.cx(), cell.cz(), 93) < 0.35)
                    out.add(mob(ox + 8, y, oz + 9, "arcane:inkling"));
            }
            case ATRIUM -> {
                if (cell.restricted())
                    out.add(mob(ox + 10, y + 7, oz + 6, "arcane:lumen_moth"));
            }
            case VAULT -> {
                if (!cell.restricted() && unit(cell.cx(), cell.cz(), 92) < 0.5)
                    out.add(mob(ox + 8, y, oz + 8, "arcane:vault_ward"));
            }
            default -> {
            }
        }
    }

    /** Bookwyrms, tome mimics, page wraiths, quill stalkers and gargoyles. */
    private void variantMobs(Cell cell, List<Feature> out) {
        // Rolls use salts 191 and up, so they don't share values with features or extraMobs.
        int ox = cell.originX(), oz = cell.originZ(), y = FLOOR + 1;
        int cx = cell.cx(), cz = cell.cz();
        boolean r = cell.restricted();
        switch (cell.kind()) {
            case STACKS -> {
                // Restricted cells raise each chance, for example the bookwyrm from 30% to 45%.
                if (unit(cx, cz, 191) < (r ? 0.45 : 0.3))
                    out.add(mob(ox + 5, y, oz + 8, "arcane:bookwyrm"));
                if (unit(cx, cz, 192) < (r ? 0.35 : 0.15))
                    out.add(mob(ox + 11, y, oz + 3, "arcane:tome_mimic"));
            }
            case READING_ROOM -> {
                // Both wraiths come on one 60% roll, so a reading room gets two or none.
                if (unit(cx, cz, 194) < 0.6) {
                    out.add(mob(ox + 5, y + 3, oz + 12, "arcane:page_wraith"));
                    out.add(mob(ox + 12, y + 4, oz + 5, "arcane:page_wraith"));
                }
            }
            case STUDY -> {
                if (unit(cx, cz, 193) < 0.5)
                    out.add(mob(ox + 12, y, oz + 5, "arcane:tome_mimic"));
            }
            case SCRIPTORIUM -> {
                if (unit(cx, cz, 195) < 0.6)
                    out.add(mob(ox + 10, y, oz + 6, "arcane:quill_stalker"));
                if (r && unit(cx, cz, 199) < 0.4)              // restricted cells may get a second one
                    out.add(mob(ox + 6, y, oz + 12, "arcane:quill_stalker"));
            }
            case ATRIUM -> {
                if (unit(cx, cz, 197) < 0.5)
                    out.add(mob(ox + 11, y + 3, oz + 5, "arcane:page_wraith"));
            }
            case VAULT -> {
                if (unit(cx, cz, 196) < 0.5)
                    out.add(mob(ox + 8, y, oz + 6, "arcane:bookend_gargoyle"));
                if (unit(cx, cz, 200) < 0.3)
                    out.add(mob(ox + 10, y, oz + 8, "arcane:tome_mimic"));
            }
            default -> {
            }
        }
        // a gargoyle in the street plaza at the cell's corner, except for gate halls and arenas
        if (cell.kind() != Kind.GATE_HALL && cell.kind() != Kind.ARENA
                && unit(cx, cz, 198) < (r ? 0.25 : 0.1))
            out.add(mob(cx * CELL + 1, y, cz * CELL + 1, "arcane:bookend_gargoyle"));
    }

    private static Feature chest(int x, int y, int z, String loot, String facing) {
        // For a chest, data holds the loot table id and facing is the given direction.
        return new Feature(FeatureType.CHEST, x, y, z, loot, facing);
    }

    private static Feature mob(int x, int y, int z, String id) {
        // For a mob, data holds the entity id, and facing is always "north".
        return new Feature(FeatureType.MOB, x, y, z, id, "north");
    }

    /** Arrival point in a gate hall, in front of the portal. */
    public static int[] gateArrival(int cx, int cz) {
        // Returns world x, y and z at bu 8, bv 6 on the h=0 layer, three blocks in front of the
        // portal at bv 3. The result depends only on the cell indices, so it gives the same spot
        // in a rolled gate hall.
        return new int[] { cx * CELL + STREET + 8, FLOOR + 1, cz * CELL + STREET + 6 };
    }

    /** Nearest fixed gate cell (gate cells lie every 8 cells). */
    public static int[] nearestGate(int x, int z) {
        // Returns cell indices, not block coordinates. Each axis is rounded on its own to the
        // nearest multiple of 8, and Math.round breaks ties upward. For example, x=100 is in cell
        // 4, and 0.5 rounds to 1, giving 8. x=-100 is in cell -5, and -0.625 rounds to -1, giving
        // -8. Only the fixed gates from isGate are considered.
        int gcx = (int) Math.round(Math.floorDiv(x, CELL) / 8.0) * 8;
        int gcz = (int) Math.round(Math.floorDiv(z, CELL) / 8.0) * 8;
        return new int[] { gcx, gcz };
    }
}
