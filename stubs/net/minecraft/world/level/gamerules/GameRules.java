package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's GameRules: the rules the mod and the stand-in read, with their defaults.
 */
public class GameRules {

    public static final GameRule<Boolean> MOB_GRIEFING = new GameRule<>("mob_griefing", true);
    public static final GameRule<Boolean> ADVANCE_TIME = new GameRule<>("advance_time", true);
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>("spawn_mobs", true);
    public static final GameRule<Boolean> SEND_COMMAND_FEEDBACK = new GameRule<>("send_command_feedback", true);

    private static final java.util.List<GameRule<Boolean>> ALL = java.util.List.of(MOB_GRIEFING, ADVANCE_TIME, SPAWN_MOBS, SEND_COMMAND_FEEDBACK);

    public static GameRule<Boolean> byName(String id) {
        return ALL.stream().filter(r -> r.id().equals(id)).findFirst().orElse(null);
    }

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
