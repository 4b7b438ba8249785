package net.minecraft.world.level.storage;

import java.nio.file.Path;

/**
 * Stand-in for Minecraft's LevelStorageSource: where worlds would be saved.
 */
public record LevelStorageSource(Path baseDir) {

    public Path getBaseDir() {
        return baseDir;
    }
}
