package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Stand-in for Minecraft's MoveControl: turns the mob toward the wanted position and walks it
 * there at its speed, jumping up a block when it must.
 */
public class MoveControl<T extends Mob> {

    protected final T mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(T mob) {
        this.mob = mob;
    }

    public boolean hasWanted() { return operation == Operation.MOVE_TO; }
    public double getSpeedModifier() { return speedModifier; }
    public double getWantedX() { return wantedX; }
    public double getWantedY() { return wantedY; }
    public double getWantedZ() { return wantedZ; }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }

    public void tick() {
        // Vanilla keeps a JUMPING mob moving, returns it to WAIT on landing and also handles
        // STRAFE; here both simply stop forward motion.
        if (operation != Operation.MOVE_TO) {
            mob.setZza(0);
            return;
        }
        operation = Operation.WAIT;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getY(), dz = wantedZ - mob.getZ();
        if (dx * dx + dy * dy + dz * dz < 2.5E-7) {
            mob.setZza(0);
            return;
        }
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        mob.setYRot(rotlerp(mob.getYRot(), yaw, 90.0F));
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        if (dy > mob.maxUpStep() && dx * dx + dz * dz < Math.max(1.0F, mob.getBbWidth())) {
            mob.getJumpControl().jump();
            operation = Operation.JUMPING;
        }
    }

    protected float rotlerp(float from, float to, float max) {
        float d = Mth.wrapDegrees(to - from);
        return from + Mth.clamp(d, -max, max);
    }

    protected enum Operation {
        WAIT, MOVE_TO, STRAFE, JUMPING
    }
}
