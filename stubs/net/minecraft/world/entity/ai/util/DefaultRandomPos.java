package net.minecraft.world.entity.ai.util;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's DefaultRandomPos: a random spot near a mob, optionally away from a point.
 */
public final class DefaultRandomPos {

    private DefaultRandomPos() {}

    public static @Nullable Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        RandomSource r = mob.getRandom();
        for (int i = 0; i < 10; i++) {
            Vec3 at = mob.position().add(r.nextInt(2 * horizontal + 1) - horizontal, r.nextInt(2 * vertical + 1) - vertical,
                    r.nextInt(2 * horizontal + 1) - horizontal);
            // Accepts any spot whose block is not solid; Minecraft also requires a reachable,
            // walkable spot and scores candidates by the mob's walk target value.
            if (!mob.level().getBlockState(net.minecraft.core.BlockPos.containing(at)).isSolid()) return at;
        }
        return null;
    }

    /** A spot up to {@code horizontal} blocks from the mob, on the side away from {@code from}. */
    public static @Nullable Vec3 getPosAway(PathfinderMob mob, int horizontal, int vertical, Vec3 from) {
        Vec3 away = mob.position().subtract(from);
        if (away.horizontalDistanceSqr() < 1.0E-4) away = new Vec3(mob.getRandom().nextDouble() - 0.5, 0, mob.getRandom().nextDouble() - 0.5);
        Vec3 dir = new Vec3(away.x, 0, away.z).normalize();
        RandomSource r = mob.getRandom();
        for (int i = 0; i < 10; i++) {
            double dist = horizontal * (0.5 + r.nextDouble() * 0.5);
            Vec3 at = mob.position().add(dir.scale(dist)).add(r.nextDouble() * 2 - 1, r.nextInt(2 * vertical + 1) - vertical, r.nextDouble() * 2 - 1);
            if (!mob.level().getBlockState(net.minecraft.core.BlockPos.containing(at)).isSolid()) return at;
        }
        return null;
    }
}
