package com.pridatra.arcane;

/**
 * Runtime knobs, supplied by whichever loader is running. Logic only ever reads them
 * through here.
 *
 * <p>A loader that supplies nothing simply keeps the {@link #DEFAULTS}.
 */
public final class ArcaneConfig {

    public interface Source {
        /** Hide the vanilla table. */
        boolean disableVanillaTable();

        /** Interval, in ticks, of the ink-bound check. */
        int inkBoundInterval();

        /** Portal delay, in ticks. */
        int portalDelay();
    }

    /**
     * Used until a loader calls use(). The table is hidden, the ink-bound check runs every 100
     * ticks (5 seconds at 20 ticks per second), and the portal delay is 60 ticks.
     */
    public static final Source DEFAULTS = new Source() {
        @Override public boolean disableVanillaTable() { return true; }
        @Override public int inkBoundInterval() { return 100; }
        @Override public int portalDelay() { return 60; }
    };

    private static Source source = DEFAULTS;

    private ArcaneConfig() {}

    /** Replaces the active source with the loader's own config. */
    public static void use(Source loaderConfig) {
        // There is no null check, so passing null makes every later getter throw. Reads made
        // before this call see the DEFAULTS.
        source = loaderConfig;
    }

    public static boolean disableVanillaTable() { return source.disableVanillaTable(); }

    public static int inkBoundInterval() { return source.inkBoundInterval(); }

    public static int portalDelay() { return source.portalDelay(); }
}
