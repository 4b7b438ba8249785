package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's GameRules: the rules the mod reads, with their defaults.
 */
public class GameRules {

    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mobGriefing", true);
    public static final GameRule<Boolean> DO_MOB_LOOT = new GameRule<>("doMobLoot", true);

    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    public <T> void set(GameRule<T> rule, T value) {
        values.put(rule, value);
    }

    public record GameRule<T>(String id, T defaultValue) {}
}
