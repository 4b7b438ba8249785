package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for Fabric Loader's start: reads every fabric.mod.json on the classpath, adds the mods'
 * mixin configs to Mixin, registers the mods with FabricLoader, calls their "main" entry points
 * (and their "client" ones in client mode) through Knot, then runs {@code standin.Game.run}.
 * Client mode: the argument {@code --client} or {@code -Dstandin.client=true}. The game and the
 * mods see only Knot's classes, so this class reaches them by reflection.
 */
public final class Start {

    private static final List<JsonObject> MODS = readMods();
    private static Knot loader;
    private static IMixinTransformer transformer;
    private static boolean booted;

    private Start() {}

    public static void main(String[] args) throws Exception {
        List<String> gameArgs = new ArrayList<>(List.of(args));
        if (gameArgs.remove("--client")) {
            System.setProperty("standin.client", "true");
        }
        boot();
        try {
            Class.forName("standin.Game", true, loader()).getMethod("run", boolean.class, String[].class)
                    .invoke(null, client(), gameArgs.toArray(String[]::new));
        } catch (InvocationTargetException e) {
            throw unchecked(e);
        }
    }

    /** Everything main does before the game, once per JVM: tests call it. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        Thread.currentThread().setContextClassLoader(loader());
        try {
            Class<?> fabric = Class.forName("net.fabricmc.loader.api.FabricLoader", true, loader);
            Object instance = fabric.getMethod("getInstance").invoke(null);
            Path gameDir = Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath();
            fabric.getMethod("setGameDir", Path.class).invoke(instance, gameDir);
            Method addMod = fabric.getMethod("addMod", String.class, String.class);
            for (JsonObject mod : MODS) {
                String id = mod.get("id").getAsString();
                addMod.invoke(instance, id, mod.has("name") ? mod.get("name").getAsString() : id);
            }
            entrypoints("main", "net.fabricmc.api.ModInitializer", "onInitialize");
            if (client()) {
                entrypoints("client", "net.fabricmc.api.ClientModInitializer", "onInitializeClient");
            }
        } catch (ReflectiveOperationException e) {
            throw unchecked(e);
        }
    }

    static boolean client() {
        return Boolean.getBoolean("standin.client");
    }

    /** The game's class loader: the system class loader when that is a Knot, else a new one. */
    static synchronized Knot loader() {
        if (loader == null) {
            loader = ClassLoader.getSystemClassLoader() instanceof Knot knot ? knot : new Knot(Start.class.getClassLoader());
        }
        return loader;
    }

    /** Mixin's transformer, made on Knot's first class: Mixin started with the mods' configs. */
    static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment()
                    .setSide(client() ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            for (JsonObject mod : MODS) {
                for (JsonElement entry : array(mod, "mixins")) {
                    JsonObject config = entry.isJsonObject() ? entry.getAsJsonObject() : null;
                    String env = config != null && config.has("environment") ? config.get("environment").getAsString() : "*";
                    if (env.equals("*") || env.equals(client() ? "client" : "server")) {
                        Mixins.addConfiguration(config != null ? config.get("config").getAsString() : entry.getAsString());
                    }
                }
            }
            Service service = (Service) MixinService.getService();
            service.startDefaultPhase();
            transformer = service.createTransformer();
        }
        return transformer;
    }

    private static void entrypoints(String key, String type, String method) throws ReflectiveOperationException {
        Method call = Class.forName(type, true, loader).getMethod(method);
        for (JsonObject mod : MODS) {
            for (JsonElement name : array(mod.getAsJsonObject("entrypoints"), key)) {
                call.invoke(Class.forName(name.getAsString(), true, loader).getConstructor().newInstance());
            }
        }
    }

    private static JsonArray array(JsonObject object, String key) {
        return object != null && object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static List<JsonObject> readMods() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(Start.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    /** The entry point's own exception where there is one. */
    private static RuntimeException unchecked(Throwable e) {
        Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
        if (cause instanceof Error error) {
            throw error;
        }
        return cause instanceof RuntimeException runtime ? runtime : new IllegalStateException(cause);
    }
}
