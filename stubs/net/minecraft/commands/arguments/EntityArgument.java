package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Minecraft's EntityArgument: a player name, or a selector @s, @p, @a or @e, with
 * the filters type=[!]id, tag=name and distance=..max.
 */
public class EntityArgument implements ArgumentType<EntityArgument.Selector> {

    private static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType("No player was found");
    private static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType("No entity was found");
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER =
            new SimpleCommandExceptionType("Only one player is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType ERROR_BAD_SELECTOR = new SimpleCommandExceptionType("Invalid entity selector");

    private final boolean single;

    private EntityArgument(boolean single) {
        this.single = single;
    }

    public static EntityArgument players() {
        return new EntityArgument(false);
    }

    public static EntityArgument player() {
        return new EntityArgument(true);
    }

    public static EntityArgument entities() {
        // This is built the same as players(), so @e is accepted when parsed, and non-players only
        // drop out in getPlayers. Minecraft's players() rejects selectors that can match
        // non-players while parsing.
        return new EntityArgument(false);
    }

    /** What was written, resolved against the source when the command runs. */
    public record Selector(String kind, List<String> filters) {
        public List<Entity> find(CommandSourceStack source) {
            List<ServerPlayer> players = source.getServer().getPlayerList().getPlayers();
            List<Entity> found = new ArrayList<>(switch (kind) {
                case "@a" -> players;
                case "@s" -> source.getEntity() == null ? List.of() : List.of(source.getEntity());
                case "@p" -> players.stream().min(Comparator.comparingDouble(p -> p.distanceToSqr(source.getPosition()))).stream().toList();
                case "@e" -> source.getServer().getAllLevels().stream().flatMap(l -> l.entities().stream()).toList();
                default -> players.stream().filter(p -> p.getScoreboardName().equals(kind)).toList();
            });
            for (String filter : filters) {
                String[] kv = filter.split("=", 2);
                boolean not = kv[1].startsWith("!");
                String value = not ? kv[1].substring(1) : kv[1];
                found.removeIf(e -> switch (kv[0]) {
                    case "type" -> not == BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).equals(Identifier.parse(value));
                    case "tag" -> not == e.getTags().contains(value);
                    // distance takes only the ..max form, ignores a leading ! and keeps only
                    // entities in the source's level. Minecraft also takes exact values and
                    // min..max ranges.
                    case "distance" -> e.level() != source.getLevel()
                            || e.distanceToSqr(source.getPosition()) > Math.pow(Double.parseDouble(value.substring(2)), 2);
                    // An unknown filter key removes every entity, so the command finds nothing.
                    // Minecraft rejects an unknown option while parsing.
                    default -> true;
                });
            }
            return found;
        }
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '[') reader.skip();
        String kind = reader.getString().substring(start, reader.getCursor());
        List<String> filters = new ArrayList<>();
        if (reader.canRead() && reader.peek() == '[') {
            int close = reader.getString().indexOf(']', reader.getCursor());
            if (close < 0) throw ERROR_BAD_SELECTOR.createWithContext(reader);
            for (String f : reader.getString().substring(reader.getCursor() + 1, close).split(",")) {
                if (!f.contains("=")) throw ERROR_BAD_SELECTOR.createWithContext(reader);
                filters.add(f.strip());
            }
            reader.setCursor(close + 1);
        }
        if (kind.isEmpty()) throw NO_PLAYERS_FOUND.createWithContext(reader);
        if (single && (kind.equals("@a") || kind.equals("@e"))) {
            reader.setCursor(start);
            throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
        }
        return new Selector(kind, filters);
    }

    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> context, String name)
            throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }

    public static Collection<ServerPlayer> getPlayers(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> found = context.getArgument(name, Selector.class).find(context.getSource()).stream()
                .filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
        if (found.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return found;
    }

    public static ServerPlayer getPlayer(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return getPlayers(context, name).iterator().next();
    }
}
