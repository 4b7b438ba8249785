/*
 * Boots one game for every test and hands out its server, a client, fresh players and server
 * ticks. server() does the boot on first use, writing the config file before Start.boot() so the
 * values are in place when the game starts; client() calls server() first so the boot always
 * happens before a client is built. player() and tick() also go through server(), so whichever is
 * called first triggers the boot.
 */
package com.pridatra.arcane;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.WorldData;

import standin.Game;
import standin.Start;

/**
 * The game the tests share, booted as the start boots it (mixins applied, entry points run),
 * with a config file written first: ink-bound interval 5 (clamped to 20), portal delay 0 (clamped
 * to 1).
 */
public final class TestGame {

    private static MinecraftServer server;
    private static Minecraft client;
    private static int players;

    private TestGame() {}

    public static synchronized MinecraftServer server() {
        if (server == null) {
            Path config = Path.of(System.getProperty("fabric.gameDir"), "config", "arcane.properties");
            try {
                Files.createDirectories(config.getParent());
                // The file is rewritten on each boot, so a config left from an earlier run never
                // leaks in.
                Files.writeString(config, "inkBoundIntervalTicks=5\nportalDelayTicks=0\n");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Start.boot();
            server = Game.createServer(1);
        }
        return server;
    }

    /** The client, with its own integrated server (creative) and local player. */
    public static synchronized Minecraft client() {
        if (client == null) {
            // Called only for its side effect, making sure the shared game is booted before the
            // client.
            server();
            client = new Minecraft(Path.of(System.getProperty("fabric.gameDir")).toFile());
            client.startIntegratedServer(new WorldData("client", GameType.CREATIVE, Difficulty.NORMAL), 1);
        }
        return client;
    }

    /** A new operator player at the world spawn. */
    public static ServerPlayer player() {
        // The counter is incremented before use, so the first player is "Player1", the second
        // "Player2", and no two joins share a name.
        return Game.join(server(), "Player" + ++players);
    }

    public static void tick(int ticks) {
        // Ticks run on the calling thread, one full server tick per step.
        for (int i = 0; i < ticks; i++) server().tickServer();
    }
}
