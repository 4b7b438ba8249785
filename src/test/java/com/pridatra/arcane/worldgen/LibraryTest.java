/*
 * Checks the library dimension as generated on the test server against LibraryLayout, which
 * describes it without a world. One test compares a column of blocks and each feature of a cell
 * with the layout, another looks up a gate hall's table, and the last asks the spawn rules of the
 * four creatures where natural spawns pass.
 */
package com.pridatra.arcane.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModEntities;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class LibraryTest {

    @Test
    void chunksFollowTheLayoutAndPlaceEachFeatureOnce() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        // The comparisons hold only if the dimension is generated from a layout built with this
        // same argument.
        LibraryLayout layout = new LibraryLayout(1);
        LibraryLayout.Cell cell = layout.cell(2, 3);
        int x = cell.originX(), z = cell.originZ();
        // Every height from 0 to 127 in the cell's origin column is compared.
        for (int y = 0; y < 128; y++) {
            String spec = layout.blockAt(x, y, z).spec();
            // The spec may carry block state in brackets, as in
            // minecraft:oak_stairs[facing=north]; only the part before [ is the block id.
            assertEquals(spec.split("\\[")[0], BuiltInRegistries.BLOCK.getKey(library.getBlockState(new BlockPos(x, y, z)).getBlock()).toString());
        }
        // In the origin column the block at y 64 is bedrock with air above it.
        assertTrue(library.getBlockState(new BlockPos(x, 64, z)).is(Blocks.BEDROCK) && library.getBlockState(new BlockPos(x, 65, z)).isAir());
        List<LibraryLayout.Feature> features = layout.features(cell);
        assertTrue(features.size() >= 3);
        for (LibraryLayout.Feature f : features) {
            BlockPos pos = new BlockPos(f.x(), f.y(), f.z());
            // Reading a block in the feature's chunk and in each of the eight around it forces all
            // nine to generate before the checks.
            for (int dx = -16; dx <= 16; dx += 16) {
                for (int dz = -16; dz <= 16; dz += 16) library.getBlockState(pos.offset(dx, 0, dz));
            }
            // A chest must carry the loot table named by the feature's data.
            if (f.type() == LibraryLayout.FeatureType.CHEST) {
                assertEquals(f.data(), ((ChestBlockEntity) library.getBlockEntity(pos)).getLootTable().identifier().toString());
            } else {
                // Any other feature must be exactly one mob of the type named in data inside that
                // block's box, so a feature placed twice fails.
                assertEquals(1, library.getEntitiesOfClass(Mob.class, new AABB(pos),
                        m -> BuiltInRegistries.ENTITY_TYPE.getKey(m.getType()).toString().equals(f.data())).size(), f.toString());
            }
        }
    }

    @Test
    void aGateHallHasItsDeconstructionTableThreeBlocksSouthOfItsCentre() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        int[] gate = LibraryLayout.nearestGate(0, 0);
        int[] arrival = LibraryLayout.gateArrival(gate[0], gate[1]);
        // Five blocks along +z, which is south, from the arrival point of the gate nearest the
        // origin.
        BlockPos table = new BlockPos(arrival[0], arrival[1], arrival[2] + 5);
        assertEquals("arcane:deconstruction_table", BuiltInRegistries.BLOCK.getKey(library.getBlockState(table).getBlock()).toString());
    }

    @Test
    void theFourCreaturesSpawnNaturallyOnlyInTheLibraryBelowItsRoof() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        ServerLevel overworld = TestGame.server().overworld();
        // Unseeded; the results are expected not to depend on the draw.
        RandomSource random = RandomSource.create();
        for (var type : List.of(ModEntities.LUMEN_MOTH.get(), ModEntities.SILENT_LIBRARIAN.get(), ModEntities.INK_GOLEM.get(),
                ModEntities.INKLING.get())) {
            // Each creature passes at y 64 in the library and fails at y 65 there and in the
            // overworld, even at y 9.
            assertTrue(SpawnPlacements.checkSpawnRules(type, library, EntitySpawnReason.NATURAL, new BlockPos(3, 64, 3), random));
            assertFalse(SpawnPlacements.checkSpawnRules(type, library, EntitySpawnReason.NATURAL, new BlockPos(3, 65, 3), random));
            assertFalse(SpawnPlacements.checkSpawnRules(type, overworld, EntitySpawnReason.NATURAL, new BlockPos(3, 9, 3), random));
        }
    }
}
