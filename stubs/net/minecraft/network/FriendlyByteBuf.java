package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

/**
 * Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer wrapped for the game's codecs.
 */
public class FriendlyByteBuf extends WrappedByteBuf {

    /**
     * Only wraps; none of the game's readVarInt-style helpers.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
