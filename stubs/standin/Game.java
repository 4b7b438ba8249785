package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.storage.WorldData;

/**
 * The stand-in game that the start hands over to. On the server it makes a world (a flat
 * overworld and the data pack's dimensions), joins one operator player, and runs each line of
 * standard input as that player's command at 20 ticks a second, printing what the player is
 * told; the end of input stops it. In client mode the client starts on its title screen; unless
 * something on the client tick opens a world there within a second (then the client runs until
 * it is stopped), it opens one in an integrated server and runs the console the same way, with
 * the client ticking too. Arguments: {@code --seed <n>} (default 1).
 */
public final class Game {

    private static final String END = new String("end of input");

    private Game() {}

    public static void run(boolean client, String[] args) throws InterruptedException {
        long seed = 1;
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--seed")) seed = Long.parseLong(args[i + 1]);
        }
        MinecraftServer server;
        ServerPlayer player;
        Minecraft minecraft = null;
        if (client) {
            minecraft = new Minecraft(FabricLoader.getInstance().getGameDir().toFile());
            // The title screen gets a second; a harness on the client tick may open a world from it.
            for (int i = 0; i < 20 && minecraft.level == null && minecraft.isRunning(); i++) {
                minecraft.tick();
                minecraft.extractFrame();
            }
            if (minecraft.level != null || !minecraft.isRunning()) {
                minecraft.run();
                return;
            }
            minecraft.startIntegratedServer(new WorldData("world", GameType.SURVIVAL, Difficulty.NORMAL), seed);
            server = minecraft.getSingleplayerServer();
            player = minecraft.player;
        } else {
            server = createServer(seed);
            player = join(server, "Player");
        }
        player.connection.setListener(player.connection.listener().andThen(packet -> {
            if (packet instanceof ClientboundSystemChatPacket chat) {
                System.out.println((chat.overlay() ? "[overlay] " : "") + chat.content().getString());
            } else if (packet instanceof ClientboundSetActionBarTextPacket bar) {
                System.out.println("[overlay] " + bar.text().getString());
            }
        }));
        System.out.println("World ready (seed " + seed + "); " + player.getScoreboardName() + " joined as an operator.");
        System.out.flush();

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            lines.add(END);
        }, "console");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            for (String line; (line = lines.poll()) != null; ) {
                if (line == END) {
                    server.halt(false);
                    System.out.println("Stopping the server");
                    return;
                }
                if (!line.isBlank()) {
                    server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line.strip());
                    System.out.flush();
                }
            }
            if (minecraft != null) {
                minecraft.tick();
                minecraft.extractFrame();
            } else {
                server.tickServer();
            }
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
        }
    }

    /** A survival world with normal difficulty. */
    public static MinecraftServer createServer(long seed) {
        return new MinecraftServer(new WorldData("world", GameType.SURVIVAL, Difficulty.NORMAL), seed);
    }

    /** Joins a player, an operator, at the world spawn. */
    public static ServerPlayer join(MinecraftServer server, String name) {
        ServerPlayer player = new ServerPlayer(server, server.overworld(), name);
        player.setPermissions(LevelBasedPermissionSet.OWNER);
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }
}
