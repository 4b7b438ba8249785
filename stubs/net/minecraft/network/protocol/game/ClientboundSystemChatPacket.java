package net.minecraft.network.protocol.game;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's ClientboundSystemChatPacket: a message in chat, or above the hotbar.
 */
public record ClientboundSystemChatPacket(Component content, boolean overlay) implements Packet<Object> {
}
