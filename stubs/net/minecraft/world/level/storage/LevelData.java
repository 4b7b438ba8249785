package net.minecraft.world.level.storage;

import net.minecraft.core.GlobalPos;

/**
 * Stand-in for Minecraft's LevelData: only its respawn data.
 */
public interface LevelData {

    record RespawnData(GlobalPos globalPos, float yaw, float pitch) {
    }
}
