package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.WorldData;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's MinecraftServer, integrated or on a console. It loads the data packs
 * on the class path ({@code data/<namespace>/...}: dimension types, biomes, enchantments and their
 * tags, loot tables, dimensions), makes a flat overworld and a level for each dimension, builds
 * the commands, and ticks the levels (20 ticks a second when run, one at a time when asked).
 * Work submitted to it runs at once, on the caller's thread.
 */
public class MinecraftServer {

    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final RegistryAccess registryAccess;
    private final ReloadableServerRegistries.Holder reloadable;
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final WorldData worldData;
    private Difficulty difficulty;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer(WorldData worldData, long seed) {
        Bootstrap.bootStrap();
        this.worldData = worldData;
        this.difficulty = worldData.getDifficulty();
        Map<String, JsonObject> files = readData();
        Map<ResourceKey<?>, Registry<?>> data = new HashMap<>();
        MappedRegistry<DimensionType> dimensionTypes = register(data, Registries.DIMENSION_TYPE, files, "dimension_type", DimensionType::parse);
        MappedRegistry<Biome> biomes = register(data, Registries.BIOME, files, "worldgen/biome", Biome::parse);
        MappedRegistry<Enchantment> enchantments = register(data, Registries.ENCHANTMENT, files, "enchantment", Enchantment::parse);
        // Structures and structure sets stay empty here; the game fills them from worldgen data.
        data.put(Registries.STRUCTURE, new MappedRegistry<Structure>(Registries.STRUCTURE));
        data.put(Registries.STRUCTURE_SET, new MappedRegistry<StructureSet>(Registries.STRUCTURE_SET));
        // Only enchantment tags are bound here; the game loads tags for every registry, biomes and
        // dimension types included.
        bindTags(enchantments, files, "tags/enchantment");
        this.registryAccess = RegistryAccess.of(data);
        RegistryAccess.setCurrent(registryAccess);
        Map<ResourceKey<LootTable>, LootTable> lootTables = new HashMap<>();
        forEach(files, "loot_table", (id, json) -> lootTables.put(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.parse(json)));
        this.reloadable = new ReloadableServerRegistries.Holder(lootTables);

        Holder<Biome> plains = Holder.direct(new Biome(Map.of()));
        // Always a flat overworld over one directly held biome, whatever the world data says; the
        // game builds it from the world's dimension settings.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, DimensionType.OVERWORLD,
                new FlatLevelSource(new BiomeSource(plains)), seed));
        forEach(files, "dimension", (id, json) -> {
            DimensionType type = dimensionTypes.getValue(Identifier.parse(json.get("type").getAsString()));
            JsonObject generatorJson = json.getAsJsonObject("generator");
            MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(
                    Identifier.parse(generatorJson.get("type").getAsString()));
            if (type == null || codec == null) throw new IllegalStateException("Dimension " + id + " names an unknown type or generator");
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            levels.put(key, new ServerLevel(this, key, type, codec.decode(generatorJson), seed));
        });

        // Always INTEGRATED here; the game passes DEDICATED on a dedicated server.
        CommandRegistrationCallback.EVENT.invoker().register(commands.getDispatcher(), new CommandBuildContext(registryAccess),
                Commands.CommandSelection.INTEGRATED);
    }

    // ---- data --------------------------------------------------------------------------------

    /** Every {@code data/<ns>/<path>.json} on the class path, by "ns:path". */
    private static Map<String, JsonObject> readData() {
        Map<String, JsonObject> files = new TreeMap<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/data") : Path.of(uri);
                try (Stream<Path> walk = Files.walk(root)) {
                    for (Path file : walk.filter(p -> p.toString().endsWith(".json")).toList()) {
                        Path rel = root.relativize(file);
                        String ns = rel.getName(0).toString();
                        String path = rel.subpath(1, rel.getNameCount()).toString().replace('\\', '/');
                        try (Reader in = Files.newBufferedReader(file)) {
                            // A later class-path root with the same namespace and path replaces
                            // the earlier file; the game merges tag files across packs.
                            files.put(ns + ":" + path.substring(0, path.length() - 5), JsonParser.parseReader(in).getAsJsonObject());
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return files;
    }

    private static void forEach(Map<String, JsonObject> files, String folder, BiConsumer<Identifier, JsonObject> action) {
        files.forEach((name, json) -> {
            Identifier id = Identifier.parse(name);
            if (id.getPath().startsWith(folder + "/")) {
                action.accept(Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath().substring(folder.length() + 1)), json);
            }
        });
    }

    private static <T> MappedRegistry<T> register(Map<ResourceKey<?>, Registry<?>> data, ResourceKey<Registry<T>> key,
                                                  Map<String, JsonObject> files, String folder, Function<JsonObject, T> parser) {
        MappedRegistry<T> registry = new MappedRegistry<>(key);
        forEach(files, folder, (id, json) -> registry.register(ResourceKey.create(key, id), parser.apply(json)));
        data.put(key, registry);
        return registry;
    }

    /** Binds each tag, following "#tag" references; an unknown element fails the load, as in the game. */
    private static <T> void bindTags(MappedRegistry<T> registry, Map<String, JsonObject> files, String folder) {
        Map<Identifier, JsonObject> tags = new HashMap<>();
        forEach(files, folder, tags::put);
        for (Identifier tag : tags.keySet()) {
            registry.bindTag(TagKey.create(registry.key(), tag), resolve(registry, tags, tag, new ArrayList<>()));
        }
    }

    private static <T> List<Holder.Reference<T>> resolve(MappedRegistry<T> registry, Map<Identifier, JsonObject> tags, Identifier tag,
                                                         List<Identifier> seen) {
        if (seen.contains(tag)) throw new IllegalStateException("Tag cycle at " + tag);
        seen.add(tag);
        JsonObject json = tags.get(tag);
        if (json == null) throw new IllegalStateException("Unknown tag " + tag);
        List<Holder.Reference<T>> out = new ArrayList<>();
        for (JsonElement value : json.getAsJsonArray("values")) {
            // Each value must be a string here; the game also takes objects with id and required,
            // skipping a missing optional entry.
            String s = value.getAsString();
            if (s.startsWith("#")) {
                out.addAll(resolve(registry, tags, Identifier.parse(s.substring(1)), seen));
            } else {
                out.add(registry.get(Identifier.parse(s)).orElseThrow(() -> new IllegalStateException("Tag " + tag + " names unknown " + s)));
            }
        }
        seen.remove(tag);
        return out;
    }

    // ---- state ---------------------------------------------------------------------------------

    public RegistryAccess registryAccess() { return registryAccess; }
    public ReloadableServerRegistries.Holder reloadableRegistries() { return reloadable; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands getCommands() { return commands; }
    public GameRules getGameRules() { return gameRules; }
    public WorldData getWorldData() { return worldData; }
    public int getTickCount() { return tickCount; }
    public Difficulty getDifficulty() { return difficulty; }
    /**
     * Kept only in this field; the game also writes the change into the world data.
     */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }
    public boolean isRunning() { return running; }
    /**
     * The wait flag is ignored; the game's halt with wait true also joins the server thread.
     */
    public void halt(boolean wait) { running = false; }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    /** The world spawn: the overworld's surface at 0, 0. */
    public LevelData.RespawnData getRespawnData() {
        ServerLevel overworld = overworld();
        // Worked out on each call here; the game returns a spawn stored in its level data.
        BlockPos spawn = new BlockPos(0, overworld.getHeight(net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING, 0, 0), 0);
        return new LevelData.RespawnData(GlobalPos.of(Level.OVERWORLD, spawn), 0.0F, 0.0F);
    }

    public CompletableFuture<Void> submit(Runnable task) {
        try {
            task.run();
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    /** One tick of every level, then the end-of-tick listeners. */
    public void tickServer() {
        // Only the end event fires here; Fabric's START_SERVER_TICK, which the game fires first,
        // is never invoked.
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
