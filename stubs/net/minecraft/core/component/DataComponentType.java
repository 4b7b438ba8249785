package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.codec.StreamCodec;

/**
 * Stand-in for Minecraft's DataComponentType: a kind of value an item stack can carry, with the
 * codec it is saved with (none for transient components).
 */
public final class DataComponentType<T> {

    private final Codec<T> codec;
    private final StreamCodec<?, T> streamCodec;

    private DataComponentType(Codec<T> codec, StreamCodec<?, T> streamCodec) {
        this.codec = codec;
        this.streamCodec = streamCodec;
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codec() {
        return codec;
    }

    public StreamCodec<?, T> streamCodec() {
        return streamCodec;
    }

    public boolean isTransient() {
        return codec == null;
    }

    public static final class Builder<T> {
        private Codec<T> codec;
        private StreamCodec<?, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<?, T> streamCodec) {
            this.streamCodec = streamCodec;
            return this;
        }

        public DataComponentType<T> build() {
            // Leaves streamCodec null when unset; the game derives it from the persistent codec,
            // and fails without either.
            return new DataComponentType<>(codec, streamCodec);
        }
    }
}
