package net.minecraft.world.level.portal;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's PortalShape: only the arrival search, which lifts the target up to a
 * few blocks until the entity's box is free.
 */
public final class PortalShape {

    private PortalShape() {}

    public static Vec3 findCollisionFreePosition(Vec3 target, ServerLevel level, Entity entity, EntityDimensions dimensions) {
        for (int up = 0; up <= 4; up++) {
            Vec3 at = target.add(0, up, 0);
            AABB box = new AABB(at.x - dimensions.width() / 2, at.y, at.z - dimensions.width() / 2,
                    at.x + dimensions.width() / 2, at.y + dimensions.height(), at.z + dimensions.width() / 2);
            if (level.noCollision(entity, box)) return at;
        }
        return target;
    }
}
