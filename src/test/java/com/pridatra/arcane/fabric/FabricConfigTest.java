/*
 * Points Fabric's game directory at a temporary folder and loads FabricConfig from
 * config/arcane.properties there. The tests check that a missing file is written out with the
 * defaults, that text values fall back to their defaults, and that numbers are clamped. The real
 * game directory is captured when the test instance is built and restored after every test,
 * because the loader instance is shared with the other tests.
 */
package com.pridatra.arcane.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricConfigTest {

    private final Path gameDir = FabricLoader.getInstance().getGameDir();

    @AfterEach
    void restoreTheGameDir() {
        FabricLoader.getInstance().setGameDir(gameDir);
    }

    @Test
    void writesTheDefaultsWhenThereIsNoFile(@TempDir Path dir) throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        FabricConfig config = FabricConfig.load();
        assertTrue(config.disableVanillaTable());
        assertEquals(100, config.inkBoundInterval());
        Properties written = new Properties();
        try (var in = Files.newBufferedReader(dir.resolve("config/arcane.properties"))) {
            written.load(in);
        }
        // The loaded config does not expose the portal delay, so its default of 60 is read back
        // from the written file.
        assertEquals("60", written.getProperty("portalDelayTicks"));
    }

    @Test
    void clampsNumbersAndKeepsTheDefaultForText(@TempDir Path dir) throws Exception {
        FabricLoader.getInstance().setGameDir(dir);
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/arcane.properties"),
                "disableVanillaEnchantingTable=no\ninkBoundIntervalTicks=5\nportalDelayTicks=abc\n");
        FabricConfig config = FabricConfig.load();
        assertFalse(config.disableVanillaTable());
        assertEquals(20, config.inkBoundInterval());
        assertEquals(60, config.portalDelay());
        Files.writeString(dir.resolve("config/arcane.properties"), "inkBoundIntervalTicks=50000\n");
        // Each load reads the file again. Here 50000 is lowered to 12000, which together with the
        // raise to 20 bounds the interval to 20..12000.
        assertEquals(12000, FabricConfig.load().inkBoundInterval());
    }
}
