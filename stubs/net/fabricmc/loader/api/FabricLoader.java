package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Stand-in for Fabric Loader's FabricLoader: the game directory, its config directory, and the
 * mods the start has loaded.
 */
public final class FabricLoader {

    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of(System.getProperty("fabric.gameDir", "."));
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {}

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Set by the start (and by tests) before any mod reads its config. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** {@code <game dir>/config}, created when missing. */
    public Path getConfigDir() {
        Path dir = gameDir.resolve("config");
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return dir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /** Called by the start for each fabric.mod.json it reads. */
    public void addMod(String id, String name) {
        mods.put(id, () -> () -> name);
    }
}
