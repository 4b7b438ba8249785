package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's WallClimberNavigation: a climber's navigation.
 */
public class WallClimberNavigation extends GroundPathNavigation {

    public WallClimberNavigation(Mob mob, Level level) {
        super(mob, level);
    }
}
