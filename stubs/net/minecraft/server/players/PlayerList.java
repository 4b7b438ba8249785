package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's PlayerList: the players on the server.
 */
public class PlayerList {

    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        players.removeIf(p -> p.isRemoved() && p.getRemovalReason() != null && p.getRemovalReason().shouldDestroy());
        return players;
    }

    /** Adds the player to the overworld at the world spawn. */
    public void placeNewPlayer(ServerPlayer player) {
        // Unlike Minecraft's, loads no saved data and sends no login packets; always spawns at
        // world spawn.
        players.add(player);
        var spawn = server.getRespawnData().globalPos().pos();
        player.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        server.overworld().addNewPlayer(player);
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getScoreboardName().equals(name)) return p;
        }
        return null;
    }
}
