package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's ClientboundSetActionBarTextPacket: a message above the hotbar.
 */
public record ClientboundSetActionBarTextPacket(Component text) implements Packet<Object> {
}
