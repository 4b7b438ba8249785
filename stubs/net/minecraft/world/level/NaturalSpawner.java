package net.minecraft.world.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.level.biome.Biome;

/**
 * Stand-in for Minecraft's NaturalSpawner, in plain form: once a second, near each player, it
 * picks a spot 24 to 48 blocks away and one of the biome's spawners by weight, and spawns the
 * group there if the spot suits the type's placement and its spawn rule passes. A category stops
 * at its cap of mobs in the level (70 monsters, 15 ambient).
 */
public final class NaturalSpawner {

    private NaturalSpawner() {}

    public static void spawnForLevel(ServerLevel level) {
        if (level.getGameTime() % 20 != 0) return;
        for (ServerPlayer player : level.players()) {
            // Unlike the game, monsters spawn here on peaceful too, and no game rule turns
            // spawning off.
            for (MobCategory category : new MobCategory[] {MobCategory.MONSTER, MobCategory.AMBIENT}) {
                long count = level.entities().stream().filter(e -> e.getType().getCategory() == category).count();
                if (count < (category == MobCategory.MONSTER ? 70 : 15)) spawnNear(level, player, category);
            }
        }
    }

    private static void spawnNear(ServerLevel level, ServerPlayer player, MobCategory category) {
        RandomSource random = level.getRandom();
        double angle = random.nextDouble() * Math.PI * 2;
        int distance = 24 + random.nextInt(25);
        int x = player.getBlockX() + (int) (Math.cos(angle) * distance);
        int z = player.getBlockZ() + (int) (Math.sin(angle) * distance);
        // Height is drawn over the whole column, where the game draws it only up to the column's
        // top block.
        int y = level.getMinY() + 1 + random.nextInt(Math.max(1, level.getHeight() - 2));
        BlockPos pos = new BlockPos(x, y, z);
        List<Biome.SpawnerData> spawners = level.getBiome(pos).value().getMobs(category);
        int total = spawners.stream().mapToInt(Biome.SpawnerData::weight).sum();
        if (total <= 0) return;
        int pick = random.nextInt(total);
        for (Biome.SpawnerData data : spawners) {
            pick -= data.weight();
            if (pick >= 0) continue;
            if (!SpawnPlacements.isSpawnPositionOk(data.type(), level, pos)
                    || !SpawnPlacements.checkSpawnRules(data.type(), level, EntitySpawnReason.NATURAL, pos, random)) {
                return;
            }
            int n = data.minCount() + random.nextInt(data.maxCount() - data.minCount() + 1);
            for (int i = 0; i < n; i++) {
                Entity e = data.type().create(level, EntitySpawnReason.NATURAL);
                if (e == null) return;
                // Every mob of a group stands on the one spot; the game spreads a group over
                // nearby blocks.
                e.snapTo(x + 0.5, y, z + 0.5, random.nextFloat() * 360.0F, 0.0F);
                if (e instanceof Mob mob) mob.finalizeSpawn(level, level.getCurrentDifficultyAt(pos), EntitySpawnReason.NATURAL, null);
                level.addFreshEntity(e);
            }
            return;
        }
    }
}
