package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.PathfinderMob;

/**
 * Stand-in for Minecraft's WaterAvoidingRandomStrollGoal: a random stroll.
 */
public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        // Unlike vanilla, water is not avoided here.
        super(mob, speedModifier, 120);
    }
}
