package com.pridatra.arcane.client.shots;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.tutorial.TutorialSteps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.util.FileUtil;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;

import org.slf4j.Logger;

/**
 * Screenshot harness: creates a world, runs a scenario's steps on the client tick, saves a
 * screenshot for each named step, and ends with a PASS/FAIL line.
 */
public final class ShotHarness {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** One setup action plus how long to let the world settle before the next step. */
    public record Step(String shot, int ticks, Consumer<Minecraft> setup) {}

    /** Loader hooks the harness needs; each loader supplies its own implementation. */
    public interface Hooks {
        void clientTick(Runnable tick);

        void serverTick(Consumer<MinecraftServer> tick);

        void keepPlayersAlive();

        /** Registers a listener for player damage. */
        void afterPlayerDamage(BiConsumer<String, Float> listener);
    }

    private static final List<Step> steps = new ArrayList<>();
    /**
     * -1 until the first step runs; `wait` starts at 40 so the world settles before step 0.
     */
    private static int index = -1;
    private static int wait = 40;
    private static boolean worldRequested;
    private static boolean shotPending;
    private static String failure;
    private static String scenarioName;
    private static int screenLogWait;

    /** When set, toasts stay on screen. */
    public static boolean keepToasts;

    static Hooks hooks;

    private ShotHarness() {
    }

    public static void install(String scenario, Hooks loaderHooks) {
        hooks = loaderHooks;
        scenarioName = scenario;
        Scenarios.build(scenario, steps);
        // Scenarios ending in "_natural" run in a normal world instead of the test world.
        if (scenario.endsWith("_natural")) {
            System.setProperty("arcane.normalWorld", "true");
        }
        hooks.clientTick(ShotHarness::onTick);
        LOGGER.info("[arcane shots] scenario '{}' with {} steps", scenario, steps.size());
    }

    /** Log a failure and remember the first one. */
    public static void fail(String message) {
        LOGGER.error("[arcane shots] FAIL: {}", message);
        if (failure == null) {
            failure = message;
        }
    }

    public static void note(String message) {
        LOGGER.info("[arcane shots] {}", message);
    }

    public static MinecraftServer server(Minecraft mc) {
        return mc.getSingleplayerServer();
    }

    public static ServerPlayer player(Minecraft mc) {
        return server(mc).getPlayerList().getPlayers().get(0);
    }

    /** Run a server-side action on the server thread, blocking until it completes. */
    public static void onServer(Minecraft mc, Consumer<ServerPlayer> action) {
        MinecraftServer s = server(mc);
        // `join` blocks the client tick until the action has run on the server thread. An
        // exception in the action comes back through `join` and reaches the catch in `onTick`.
        s.submit(() -> action.accept(s.getPlayerList().getPlayers().get(0))).join();
    }

    /** Perform a command as the player, on the server thread. */
    public static void cmd(Minecraft mc, String command) {
        MinecraftServer s = server(mc);
        s.submit(() -> {
            ServerPlayer p = s.getPlayerList().getPlayers().get(0);
            s.getCommands().performPrefixedCommand(
                    p.createCommandSourceStack().withPermission(LevelBasedPermissionSet.OWNER), command);
        }).join();
    }

    /**
     * Runs once per client tick as a small state machine: count down `wait`, save the current
     * step's frame, pause, then run the next setup. A named step therefore costs its own ticks,
     * then 6 ticks after the grab and 4 more before the next setup.
     */
    private static void onTick() {
        Minecraft mc = Minecraft.getInstance();
        // Nothing runs while a loading overlay is shown.
        if (mc.gui.overlay() != null) {
            return;
        }
        // In a world: close the onboarding tutorial and clear toasts, then run the steps.
        if (mc.player != null && mc.level != null && mc.getSingleplayerServer() != null) {
            mc.options.tutorialStep = TutorialSteps.NONE;
            if (!keepToasts) {
                mc.gui.toastManager().clear();
            }
            if (--wait > 0) {
                return;
            }
            try {
                if (shotPending) {
                    // A short pause after the screenshot before the next step.
                    shotPending = false;
                    wait = 4;
                    return;
                }
                if (index >= 0 && steps.get(index).shot() != null) {
                    // The step's setup has settled; save its frame.
                    String name = steps.get(index).shot() + ".png";
                    LOGGER.info("[arcane shots] {} gui scale {} ({}x{} scaled {}x{})",
                            name, mc.getWindow().getGuiScale(), mc.getWindow().getWidth(),
                            mc.getWindow().getHeight(), mc.getWindow().getGuiScaledWidth(),
                            mc.getWindow().getGuiScaledHeight());
                    Screenshot.grab(mc.gameDirectory, name,
                            mc.gameRenderer.mainRenderTarget(), 1, msg -> LOGGER.info("[arcane shots] saved {}", name));
                    // Replace the step with an unnamed copy so its frame is saved once and the
                    // next pass moves on to the following step.
                    steps.set(index, new Step(null, 0, steps.get(index).setup()));
                    shotPending = true;
                    wait = 6;
                    return;
                }
                index++;
                if (index >= steps.size()) {
                    LOGGER.info("[arcane shots] {} {}", failure == null ? "PASS" : "FAIL", scenarioName);
                    quit(mc);
                    return;
                }
                Step step = steps.get(index);
                step.setup().accept(mc);
                // At least one tick, so a step with zero ticks still leaves a tick before the
                // next.
                wait = Math.max(1, step.ticks());
            } catch (Throwable t) {
                LOGGER.error("[arcane shots] step {} threw", index, t);
                fail("step " + index + " threw " + t);
                LOGGER.info("[arcane shots] FAIL {}", scenarioName);
                quit(mc);
            }
            return;
        }
        if (mc.gui.screen() != null && !(mc.gui.screen() instanceof TitleScreen) && !worldRequested
                && screenLogWait++ % 100 == 0) {
            LOGGER.info("[arcane shots] waiting on screen {}", mc.gui.screen().getClass().getName());
        }
        // Only the title screen starts world creation, and `worldRequested` makes that happen
        // once.
        if (!worldRequested && mc.gui.screen() instanceof TitleScreen) {
            worldRequested = true;
            try {
                createWorld(mc);
            } catch (IOException e) {
                fail("world creation: " + e);
                quit(mc);
            }
        }
    }

    private static void createWorld(Minecraft mc) throws IOException {
        String folder = FileUtil.findAvailableName(mc.getLevelSource().getBaseDir(), "shots", "");
        LevelSettings settings = new LevelSettings("shots", GameType.CREATIVE,
                new LevelSettings.DifficultySettings(Difficulty.PEACEFUL, false, false),
                true, WorldDataConfiguration.DEFAULT);
        mc.createWorldOpenFlows().createFreshLevel(
                folder, settings, new WorldOptions("shots".hashCode(), Boolean.getBoolean("arcane.normalWorld"), false),
                Boolean.getBoolean("arcane.normalWorld") ? WorldPresets::createNormalWorldDimensions
                        : WorldPresets::createTestWorldDimensions, mc.gui.screen());
    }

    private static void quit(Minecraft mc) {
        // Halt the JVM if it is still running 20 seconds after stopping.
        Thread halt = new Thread(() -> {
            try {
                Thread.sleep(20000);
            } catch (InterruptedException ignored) {
            }
            Runtime.getRuntime().halt(0);
        }, "arcane shots halt");
        halt.setDaemon(true);
        halt.start();
        mc.stop();
    }
}
