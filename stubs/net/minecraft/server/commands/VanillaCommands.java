package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

/**
 * Stand-in for the vanilla commands the harness and the console use, in plain form: tp, execute
 * in ... run, setblock, fill, summon (its data loaded into the entity, plus the keys Rotation,
 * Invisible, NoAI, PersistenceRequired, Invulnerable, Marker and Tags), kill, gamemode, gamerule, time set, weather, difficulty, effect give and
 * particle. Each reads the rest of its line itself; coordinates take ~ for relative.
 */
public final class VanillaCommands {

    private static final DynamicCommandExceptionType ERROR = new DynamicCommandExceptionType(m -> String.valueOf(m));

    private VanillaCommands() {}

    /** The rest of the line, as one argument. */
    private static final ArgumentType<String> REST = reader -> {
        String rest = reader.getRemaining();
        reader.setCursor(reader.getString().length());
        return rest;
    };

    private interface Action {
        int run(CommandSourceStack source, Tokens args) throws CommandSyntaxException;
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        command(dispatcher, "tp", VanillaCommands::teleport);
        command(dispatcher, "teleport", VanillaCommands::teleport);
        command(dispatcher, "execute", VanillaCommands::execute);
        // Always gives 1; the game's setblock fails when the block already has that state.
        command(dispatcher, "setblock", (s, a) -> {
            BlockPos pos = a.blockPos(s);
            s.getLevel().setBlock(pos, a.state(), Block.UPDATE_ALL);
            return 1;
        });
        // There is no volume limit and no mode such as replace or destroy, both of which the
        // game's fill has.
        command(dispatcher, "fill", (s, a) -> {
            int n = 0;
            BlockPos from = a.blockPos(s), to = a.blockPos(s);
            BlockState state = a.state();
            for (BlockPos p : BlockPos.betweenClosed(from, to)) if (s.getLevel().setBlock(p, state, Block.UPDATE_ALL)) n++;
            return n;
        });
        command(dispatcher, "summon", VanillaCommands::summon);
        // A target is required here; the game's kill with no target kills the source.
        command(dispatcher, "kill", (s, a) -> {
            List<Entity> targets = a.entities(s);
            for (Entity e : targets) e.kill(s.getLevel());
            return targets.size();
        });
        command(dispatcher, "gamemode", (s, a) -> {
            GameType mode = GameType.valueOf(a.next().toUpperCase(Locale.ROOT));
            List<Entity> targets = a.hasNext() ? a.entities(s) : List.of(s.getPlayerOrException());
            // Non-players are counted too; the game accepts only players and counts those whose
            // mode changed.
            for (Entity e : targets) if (e instanceof ServerPlayer p) p.setGameMode(mode);
            return targets.size();
        });
        command(dispatcher, "gamerule", (s, a) -> {
            String name = a.next();
            // Only boolean rules can be set here; the game also sets integer rules.
            GameRules.GameRule<Boolean> rule = GameRules.byName(name);
            if (rule == null) throw ERROR.create("Unknown game rule " + name);
            s.getServer().getGameRules().set(rule, Boolean.parseBoolean(a.next()));
            return 1;
        });
        command(dispatcher, "time", (s, a) -> {
            a.expect("set");
            String t = a.next();
            long time = switch (t) {
                case "day" -> 1000;
                case "noon" -> 6000;
                case "night" -> 13000;
                case "midnight" -> 18000;
                default -> Long.parseLong(t);
            };
            for (ServerLevel level : s.getServer().getAllLevels()) level.setDayTime(time);
            // Gives 1; the game's time set gives the resulting time of day.
            return 1;
        });
        // Does nothing; the game's weather sets clear, rain or thunder.
        command(dispatcher, "weather", (s, a) -> 1);
        command(dispatcher, "difficulty", (s, a) -> {
            s.getServer().setDifficulty(Difficulty.valueOf(a.next().toUpperCase(Locale.ROOT)));
            return 1;
        });
        command(dispatcher, "effect", (s, a) -> {
            a.expect("give");
            List<Entity> targets = a.entities(s);
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(Identifier.parse(a.next()))
                    .orElseThrow(() -> ERROR.create("Unknown effect"));
            int seconds = a.hasNext() ? Integer.parseInt(a.next()) : 30;
            int amplifier = a.hasNext() ? Integer.parseInt(a.next()) : 0;
            boolean hide = a.hasNext() && Boolean.parseBoolean(a.next());
            for (Entity e : targets) {
                if (e instanceof LivingEntity l) l.addEffect(new MobEffectInstance(effect, seconds * 20, amplifier, false, !hide), s.getEntity());
            }
            return targets.size();
        });
        command(dispatcher, "particle", (s, a) -> {
            if (!(BuiltInRegistries.PARTICLE_TYPE.getValue(Identifier.parse(a.next())) instanceof ParticleOptions particle)) {
                throw ERROR.create("Unknown particle");
            }
            Vec3 at = a.hasNext() ? a.vec3(s) : s.getPosition();
            // Always one particle with no spread or speed, and the type must take no options; the
            // game parses options, delta, speed and count.
            return s.getLevel().sendParticles(particle, at.x, at.y, at.z, 1, 0, 0, 0, 0);
        });
    }

    /**
     * Every command takes its whole line as one greedy string and splits it itself, so there are
     * no per-argument suggestions or syntax errors as in the game's Brigadier trees.
     */
    private static void command(CommandDispatcher<CommandSourceStack> dispatcher, String name, Action action) {
        dispatcher.register(Commands.literal(name).requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.argument("args", REST).executes(c -> run(c, action))));
    }

    private static int run(CommandContext<CommandSourceStack> c, Action action) throws CommandSyntaxException {
        CommandSourceStack source = c.getSource();
        try {
            int result = action.run(source, new Tokens(c.getArgument("args", String.class)));
            if (source.getServer().getGameRules().get(GameRules.SEND_COMMAND_FEEDBACK)) {
                source.sendSuccess(() -> Component.literal("Done (" + result + ")"), true);
            }
            return result;
        } catch (RuntimeException e) {
            // Any runtime failure, such as a bad number or game mode name, becomes one Bad command
            // error here; the game reports each argument's own error.
            throw ERROR.create("Bad command: " + e.getMessage());
        }
    }

    /** tp [targets] x y z [yaw pitch | facing x y z] */
    private static int teleport(CommandSourceStack source, Tokens args) throws CommandSyntaxException {
        List<Entity> targets = args.peek().startsWith("@") || args.remaining() == 2 || args.remaining() == 4 || args.remaining() == 6
                ? args.entities(source) : List.of(source.getEntity());
        Vec3 to = args.vec3(source);
        Entity self = source.getEntity();
        float yaw;
        float pitch;
        if (args.hasNext() && args.peek().equals("facing")) {
            args.next();
            // Turns the eyes to the point.
            Vec3 look = args.vec3(source).subtract(to.x, to.y + (self == null ? 0 : self.getEyeHeight()), to.z);
            yaw = (float) Math.toDegrees(Math.atan2(-look.x, look.z));
            pitch = (float) -Math.toDegrees(Math.atan2(look.y, Math.sqrt(look.x * look.x + look.z * look.z)));
        } else {
            yaw = args.hasNext() ? args.angle(self == null ? 0 : self.getYRot()) : self == null ? 0 : self.getYRot();
            pitch = args.hasNext() ? args.angle(self == null ? 0 : self.getXRot()) : self == null ? 0 : self.getXRot();
        }
        for (Entity e : targets) {
            if (e instanceof ServerPlayer p) p.teleportTo(source.getLevel(), to.x, to.y, to.z, java.util.Set.<Relative>of(), yaw, pitch, true);
            else e.teleport(new net.minecraft.world.level.portal.TeleportTransition(source.getLevel(), to, Vec3.ZERO, yaw, pitch,
                    java.util.Set.of(), net.minecraft.world.level.portal.TeleportTransition.DO_NOTHING));
        }
        return targets.size();
    }

    /** execute in <dimension> run <command> */
    private static int execute(CommandSourceStack source, Tokens args) throws CommandSyntaxException {
        // Only the in form of execute is read; the game's other subcommands, such as as, at and
        // positioned, are not.
        args.expect("in");
        ServerLevel level = source.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, Identifier.parse(args.next())));
        if (level == null) throw ERROR.create("Unknown dimension");
        args.expect("run");
        source.getServer().getCommands().performPrefixedCommand(source.withLevel(level), args.rest());
        return 1;
    }

    /** summon <type> [x y z] [{nbt}] */
    private static int summon(CommandSourceStack source, Tokens args) throws CommandSyntaxException {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getValue(Identifier.parse(args.next()));
        if (type == null) throw ERROR.create("Unknown entity type");
        Vec3 at = args.hasNext() && !args.peek().startsWith("{") ? args.vec3(source) : source.getPosition();
        String nbt = args.hasNext() ? args.rest() : "";
        Entity e = type.create(source.getLevel(), EntitySpawnReason.COMMAND);
        if (e == null) throw ERROR.create("Unable to summon entity");
        JsonObject data = data(nbt);
        JsonArray rotation = data.has("Rotation") ? data.getAsJsonArray("Rotation") : null;
        e.snapTo(at.x, at.y, at.z, rotation == null ? 0 : rotation.get(0).getAsFloat(), rotation == null ? 0 : rotation.get(1).getAsFloat());
        ValueInput flags = new ValueInput(data);
        // As in the game, summon data is loaded into the entity, and only a bare summon is finalized.
        if (data.size() > 0) e.load(flags);
        else if (e instanceof Mob mob) mob.finalizeSpawn(source.getLevel(), source.getLevel().getCurrentDifficultyAt(e.blockPosition()), EntitySpawnReason.COMMAND, null);
        e.setInvisible(flags.getBooleanOr("Invisible", false));
        e.setInvulnerable(flags.getBooleanOr("Invulnerable", false));
        if (e instanceof Mob mob) {
            mob.setNoAi(flags.getBooleanOr("NoAI", false));
            if (flags.getBooleanOr("PersistenceRequired", false)) mob.setPersistenceRequired();
        }
        if (e instanceof ArmorStand stand) stand.setMarker(flags.getBooleanOr("Marker", false));
        if (data.has("Tags")) data.getAsJsonArray("Tags").forEach(t -> e.addTag(t.getAsString()));
        source.getLevel().addFreshEntity(e);
        return 1;
    }

    /** Summon data as JSON: keys quoted, 1b and 0b read as true and false, number suffixes dropped. */
    private static JsonObject data(String snbt) {
        if (snbt.isBlank()) return new JsonObject();
        String json = snbt.replaceAll("([{,\\[]\\s*)([A-Za-z_][\\w.]*)\\s*:", "$1\"$2\":")
                .replaceAll("\\b1b\\b", "true").replaceAll("\\b0b\\b", "false")
                .replaceAll("(-?\\d+(?:\\.\\d+)?)[bBsSlLfFdD]\\b", "$1");
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The words of a command line, read in turn. */
    private static final class Tokens {
        private final List<String> words = new ArrayList<>();
        private int next;

        Tokens(String line) {
            StringBuilder word = new StringBuilder();
            int depth = 0;
            for (char ch : line.strip().toCharArray()) {
                if (ch == '[' || ch == '{') depth++;
                if (ch == ']' || ch == '}') depth--;
                if (ch == ' ' && depth == 0) {
                    if (!word.isEmpty()) words.add(word.toString());
                    word.setLength(0);
                } else {
                    word.append(ch);
                }
            }
            if (!word.isEmpty()) words.add(word.toString());
        }

        boolean hasNext() { return next < words.size(); }
        int remaining() { return words.size() - next; }
        String peek() { return hasNext() ? words.get(next) : ""; }

        String next() throws CommandSyntaxException {
            if (!hasNext()) throw ERROR.create("Unknown or incomplete command");
            return words.get(next++);
        }

        void expect(String word) throws CommandSyntaxException {
            if (!next().equals(word)) throw ERROR.create("Expected " + word);
        }

        String rest() {
            String rest = String.join(" ", words.subList(next, words.size()));
            next = words.size();
            return rest;
        }

        List<Entity> entities(CommandSourceStack source) throws CommandSyntaxException {
            EntityArgument.Selector selector = EntityArgument.entities().parse(new StringReader(next()));
            List<Entity> found = selector.find(source);
            if (found.isEmpty()) throw ERROR.create("No entity was found");
            return found;
        }

        /**
         * Only absolute and ~ forms are read; the game's ^ local coordinates go to parseDouble and
         * fail.
         */
        private double coordinate(double origin, boolean centre) throws CommandSyntaxException {
            String w = next();
            if (w.startsWith("~")) return origin + (w.length() > 1 ? Double.parseDouble(w.substring(1)) : 0);
            return Double.parseDouble(w) + (centre && !w.contains(".") ? 0.5 : 0);
        }

        /** x y z; whole x and z are block centres, as the game reads them. */
        Vec3 vec3(CommandSourceStack source) throws CommandSyntaxException {
            Vec3 o = source.getPosition();
            return new Vec3(coordinate(o.x, true), coordinate(o.y, false), coordinate(o.z, true));
        }

        BlockPos blockPos(CommandSourceStack source) throws CommandSyntaxException {
            Vec3 o = source.getPosition();
            return BlockPos.containing(coordinate(o.x, false), coordinate(o.y, false), coordinate(o.z, false));
        }

        float angle(float current) throws CommandSyntaxException {
            return (float) coordinate(current, false);
        }

        BlockState state() throws CommandSyntaxException {
            return BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, next(), false).blockState();
        }
    }
}
