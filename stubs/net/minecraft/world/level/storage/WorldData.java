package net.minecraft.world.level.storage;

import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;

/**
 * Stand-in for Minecraft's WorldData: a world's name, game mode and difficulty.
 */
public record WorldData(String levelName, GameType gameType, Difficulty difficulty) {

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public GameType getGameType() {
        return gameType;
    }
}
