/*
 * Config source for Fabric, backed by a properties file in Fabric's config directory. load reads
 * the file when it exists, or writes the default values with a commented header when it doesn't.
 * Either way it builds an instance from whatever properties it ended up with. The constructor
 * falls back to ArcaneConfig.DEFAULTS for missing values and clamps the two tick settings to fixed
 * ranges.
 */
package com.pridatra.arcane.fabric;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.ArcaneMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Reads arcane.properties from Fabric's config directory and writes the defaults the first time.
 */
final class FabricConfig implements ArcaneConfig.Source {

    private final boolean disableVanillaTable;
    private final int inkBoundInterval;
    private final int portalDelay;

    private FabricConfig(Properties p) {
        ArcaneConfig.Source d = ArcaneConfig.DEFAULTS;
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a present but
        // misspelled value such as "yes" becomes false rather than the default.
        this.disableVanillaTable = Boolean.parseBoolean(p.getProperty("disableVanillaEnchantingTable",
                String.valueOf(d.disableVanillaTable())));
        // The Ink Bound interval is kept within 20 to 12000 ticks, which also keeps the modulo in
        // onPlayerTick away from zero. The portal delay is kept within 1 to 400 ticks.
        this.inkBoundInterval = clamp(p.getProperty("inkBoundIntervalTicks"), d.inkBoundInterval(), 20, 12000);
        this.portalDelay = clamp(p.getProperty("portalDelayTicks"), d.portalDelay(), 1, 400);
    }

    static FabricConfig load() {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("arcane.properties");
        Properties p = new Properties();
        // If reading fails, the properties may be empty or partly filled, and any missing keys
        // fall back to defaults in the constructor.
        if (Files.exists(file)) {
            try (Reader in = Files.newBufferedReader(file)) {
                p.load(in);
            } catch (IOException e) {
                ArcaneMod.LOGGER.warn("Couldn't read {}, using the defaults", file, e);
            }
        } else {
            // The first run writes the defaults to disk, and the same properties then build the
            // returned config.
            ArcaneConfig.Source d = ArcaneConfig.DEFAULTS;
            p.setProperty("disableVanillaEnchantingTable", String.valueOf(d.disableVanillaTable()));
            p.setProperty("inkBoundIntervalTicks", String.valueOf(d.inkBoundInterval()));
            p.setProperty("portalDelayTicks", String.valueOf(d.portalDelay()));
            try (Writer out = Files.newBufferedWriter(file)) {
                p.store(out, """
                        Arcane Library
                        disableVanillaEnchantingTable: replace the vanilla enchanting table with the Arcane Lectern (true/false)
                        inkBoundIntervalTicks: ticks between Ink Bound repair pulses (20-12000)
                        portalDelayTicks: ticks an entity must stand in a Library portal before travelling (1-400)""");
            } catch (IOException e) {
                // A failed write is only logged, and the defaults already in p are still used.
                ArcaneMod.LOGGER.warn("Couldn't write {}", file, e);
            }
        }
        return new FabricConfig(p);
    }

    /**
     * Parses an integer setting. A missing or unparsable value returns the fallback unclamped, and
     * a parsed value is trimmed and clamped. For example, " 5 " with range 20 to 12000 gives 20,
     * "99999" gives 12000, and "abc" gives the fallback.
     */
    private static int clamp(String value, int fallback, int min, int max) {
        if (value == null) return fallback;
        try {
            return Math.clamp(Integer.parseInt(value.trim()), min, max);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override public boolean disableVanillaTable() { return disableVanillaTable; }
    @Override public int inkBoundInterval() { return inkBoundInterval; }
    @Override public int portalDelay() { return portalDelay; }
}
