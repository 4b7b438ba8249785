package net.minecraft.resources;

import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Stand-in for Minecraft's Identifier: a namespace and a path, written "namespace:path";
 * "minecraft" when the namespace is left out.
 */
public final class Identifier implements Comparable<Identifier> {

    /**
     * A malformed string throws while decoding here; the game's codec returns an error result
     * instead.
     */
    public static final Codec<Identifier> CODEC = Codec.STRING.xmap(s -> {
        try {
            return parse(s);
        } catch (IllegalArgumentException e) {
            throw new JsonParseException(e.getMessage());
        }
    }, Identifier::toString);

    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC = ByteBufCodecs.STRING_UTF8.map(Identifier::parse,
            Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        if (!valid(namespace, false) || !valid(path, true)) {
            // Throws IllegalArgumentException here; the game throws its own identifier exception,
            // which is not an IllegalArgumentException.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    private static boolean valid(String s, boolean path) {
        if (s.isEmpty() && !path) return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            boolean ok = c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '.' || c == '-' || path && c == '/';
            if (!ok) return false;
        }
        return true;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier("minecraft", path);
    }

    /** Throws IllegalArgumentException on a malformed identifier. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        // A leading colon leaves an empty namespace and throws here; the game reads ":path" as a
        // minecraft identifier.
        return colon < 0 ? withDefaultNamespace(text) : new Identifier(text.substring(0, colon), text.substring(colon + 1));
    }

    public Identifier withSuffix(String suffix) {
        return new Identifier(namespace, path + suffix);
    }

    public Identifier withPrefix(String prefix) {
        return new Identifier(namespace, prefix + path);
    }

    public String toLanguageKey(String type) {
        return type + "." + namespace + "." + path.replace('/', '.');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
