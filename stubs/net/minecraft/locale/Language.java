package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for Minecraft's Language: translations by key. The server keeps none (keys stand for
 * themselves); the client reads the English files on the class path.
 */
public class Language {

    /**
     * Starts with no entries, so every key reads as itself; the game's default instance holds the
     * English strings bundled with it.
     */
    private static Language instance = new Language(Map.of());

    private final Map<String, String> entries;

    public Language(Map<String, String> entries) {
        this.entries = entries;
    }

    public static Language getInstance() {
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Reads every {@code assets/<namespace>/lang/en_us.json} on the class path. */
    public static Language loadDefault(ClassLoader loader) {
        // Gathers every namespace's file, later ones overwriting equal keys; the game's
        // loadDefault takes no loader and reads only the minecraft namespace.
        Map<String, String> entries = new HashMap<>();
        try {
            for (URL url : Collections.list(loader.getResources("assets"))) {
                URI uri = url.toURI();
                Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/assets") : Path.of(uri);
                try (Stream<Path> namespaces = Files.list(root)) {
                    for (Path lang : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::exists).toList()) {
                        try (Reader in = Files.newBufferedReader(lang, StandardCharsets.UTF_8)) {
                            JsonParser.parseReader(in).getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return new Language(entries);
    }

    public String getOrDefault(String key, String fallback) {
        return entries.getOrDefault(key, fallback);
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public boolean has(String key) {
        return entries.containsKey(key);
    }
}
