package net.minecraft.network;

import io.netty.buffer.ByteBuf;

/**
 * Stand-in for Minecraft's RegistryFriendlyByteBuf: the buffer that registry-aware codecs write to.
 */
public class RegistryFriendlyByteBuf extends FriendlyByteBuf {

    /**
     * Holds no RegistryAccess, unlike the game's constructor.
     */
    public RegistryFriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
