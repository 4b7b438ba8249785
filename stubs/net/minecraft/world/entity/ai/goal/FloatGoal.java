package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

/**
 * Stand-in for Minecraft's FloatGoal: swims up while in water.
 */
public class FloatGoal extends Goal {

    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Vanilla also floats in lava, and in water only when it is deep enough.
        return mob.isInWater();
    }

    @Override
    public void tick() {
        mob.getJumpControl().jump();
    }
}
