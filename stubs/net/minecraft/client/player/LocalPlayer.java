package net.minecraft.client.player;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Stand-in for Minecraft's LocalPlayer. The stand-in's client and its integrated server share
 * one player object, so the local player is also the server's player.
 */
public class LocalPlayer extends ServerPlayer {

    public LocalPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(server, level, name);
    }
}
