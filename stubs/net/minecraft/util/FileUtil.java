package net.minecraft.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Stand-in for Minecraft's FileUtil: a name not yet taken in a folder.
 */
public final class FileUtil {

    private FileUtil() {}

    /**
     * Illegal characters stay in the name, unlike Minecraft's.
     */
    public static String findAvailableName(Path folder, String name, String extension) throws IOException {
        String candidate = name;
        for (int i = 1; Files.exists(folder.resolve(candidate + extension)); i++) candidate = name + " (" + i + ")";
        return candidate;
    }
}
