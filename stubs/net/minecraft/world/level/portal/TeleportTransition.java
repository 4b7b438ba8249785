package net.minecraft.world.level.portal;

import java.util.Set;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for Minecraft's TeleportTransition: where a teleport goes, and what runs after it.
 */
public record TeleportTransition(ServerLevel newLevel, Vec3 position, Vec3 deltaMovement, float yRot, float xRot,
                                 Set<Relative> relatives, PostTeleportTransition postTeleportTransition) {

    public static final PostTeleportTransition DO_NOTHING = entity -> { };
    /**
     * No-ops here; in Minecraft these play the portal sound and add a chunk ticket at arrival.
     */
    public static final PostTeleportTransition PLAY_PORTAL_SOUND = DO_NOTHING;
    public static final PostTeleportTransition PLACE_PORTAL_TICKET = DO_NOTHING;

    public interface PostTeleportTransition {
        void onTransition(Entity entity);

        default PostTeleportTransition then(PostTeleportTransition next) {
            return entity -> {
                onTransition(entity);
                next.onTransition(entity);
            };
        }
    }
}
