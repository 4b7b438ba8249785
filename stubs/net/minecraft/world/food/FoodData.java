package net.minecraft.world.food;

/**
 * Stand-in for Minecraft's FoodData: the hunger bar (kept, not drained, by the stand-in).
 */
public class FoodData {

    private int foodLevel = 20;

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { foodLevel = level; }
}
