package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Snowball: a thrown projectile that falls and breaks on what it hits.
 */
public class Snowball extends Projectile {

    public Snowball(EntityType<? extends Snowball> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        super.tick();
        moveAndHit();
        if (!isRemoved() && !isNoGravity()) setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -0.03, 0));
    }

    @Override
    protected void onHit(net.minecraft.world.phys.HitResult hit) {
        // Only discards; Minecraft's snowball also hurts a blaze it hits.
        discard();
    }
}
