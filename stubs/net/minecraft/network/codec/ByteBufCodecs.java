package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.IntFunction;

/**
 * Stand-in for Minecraft's ByteBufCodecs, over Netty's ByteBuf.
 */
public final class ByteBufCodecs {

    private ByteBufCodecs() {}

    /** 7 bits a byte, low bits first, the high bit set while more follow. */
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
        int v = value;
        while ((v & ~0x7F) != 0) {
            buf.writeByte(v & 0x7F | 0x80);
            v >>>= 7;
        }
        buf.writeByte(v);
    }, buf -> {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
            byte b = buf.readByte();
            value |= (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
    });

    /**
     * Only checks the length against the readable bytes; the game's STRING_UTF8 also caps strings
     * at 32767 characters.
     */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, value) -> {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        VAR_INT.encode(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        int length = VAR_INT.decode(buf);
        if (length < 0 || length > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
        return buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
    });

    /** A count, then each key and value; a count above {@code maxSize} is refused. */
    public static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> constructor,
            StreamCodec<? super B, K> keys, StreamCodec<? super B, V> values, int maxSize) {
        return StreamCodec.of((buf, map) -> {
            // Size errors throw IllegalArgumentException here, where the game throws Netty's
            // EncoderException and DecoderException.
            if (map.size() > maxSize) throw new IllegalArgumentException(map.size() + " elements exceeded max size of " + maxSize);
            VAR_INT.encode(buf, map.size());
            map.forEach((k, v) -> {
                keys.encode(buf, k);
                values.encode(buf, v);
            });
        }, buf -> {
            int count = VAR_INT.decode(buf);
            if (count < 0 || count > maxSize) throw new IllegalArgumentException(count + " elements exceeded max size of " + maxSize);
            M map = constructor.apply(Math.min(count, 65536));
            for (int i = 0; i < count; i++) {
                map.put(keys.decode(buf), values.decode(buf));
            }
            return map;
        });
    }
}
