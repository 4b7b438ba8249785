package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's FlyingPathNavigation: a flyer's navigation, arriving in all three axes.
 */
public class FlyingPathNavigation extends PathNavigation {

    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    @Override
    protected boolean arrived(Vec3 at) {
        return mob.position().distanceToSqr(at) < Math.max(0.25, mob.getBbWidth() * mob.getBbWidth() * 0.5);
    }
}
