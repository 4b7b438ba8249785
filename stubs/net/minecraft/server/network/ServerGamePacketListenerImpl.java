package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.protocol.Packet;

/**
 * Stand-in for Minecraft's ServerGamePacketListenerImpl: a player's connection. What is sent is
 * kept (the last 256 packets) and handed to a listener, which the start and the client set.
 */
public class ServerGamePacketListenerImpl {

    private final List<Packet<?>> sent = new ArrayList<>();
    private Consumer<Packet<?>> listener = p -> { };

    /**
     * Unlike Minecraft's, sends nothing over a network; only keeps and forwards the packet.
     */
    public void send(Packet<?> packet) {
        sent.add(packet);
        if (sent.size() > 256) sent.remove(0);
        listener.accept(packet);
    }

    public List<Packet<?>> sent() {
        return sent;
    }

    public Consumer<Packet<?>> listener() {
        return listener;
    }

    public void setListener(Consumer<Packet<?>> listener) {
        this.listener = listener;
    }
}
