package net.minecraft.locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Minecraft's Language: translations by key, read from every
 * {@code assets/<namespace>/lang/en_us.json} on the class path.
 */
public class Language {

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

    /** Reads the en_us.json of the given namespaces from the class path. */
    public static Language loadDefault(ClassLoader loader, String... namespaces) {
        Map<String, String> entries = new HashMap<>();
        for (String ns : namespaces) {
            try {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (Reader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
                        json.entrySet().forEach(e -> entries.put(e.getKey(), e.getValue().getAsString()));
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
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
