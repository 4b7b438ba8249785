package net.minecraft.world;

/**
 * Stand-in for Minecraft's DifficultyInstance: the difficulty that applies at a place.
 */
public record DifficultyInstance(Difficulty difficulty, float effectiveDifficulty) {

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public float getEffectiveDifficulty() {
        return effectiveDifficulty;
    }
}
