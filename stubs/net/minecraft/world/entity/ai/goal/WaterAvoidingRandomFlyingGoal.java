package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's WaterAvoidingRandomFlyingGoal: a random flight, up and down as well.
 */
public class WaterAvoidingRandomFlyingGoal extends RandomStrollGoal {

    public WaterAvoidingRandomFlyingGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier, 120);
    }

    @Override
    protected Vec3 getPosition() {
        // Vanilla picks a hover spot away from water; this stub ignores water.
        return DefaultRandomPos.getPos(mob, 8, 4);
    }
}
