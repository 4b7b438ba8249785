package net.minecraft.util;

import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import java.util.function.Supplier;

/**
 * Stand-in for Minecraft's StringRepresentable: an enum written by its serialized name.
 */
public interface StringRepresentable {

    String getSerializedName();

    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        E[] all = values.get();
        return Codec.STRING.xmap(name -> {
            for (E e : all) {
                if (e.getSerializedName().equals(name)) return e;
            }
            // Throws here, where Minecraft's enum codec returns an error result instead.
            throw new JsonParseException("Unknown element name: " + name);
        }, StringRepresentable::getSerializedName);
    }
}
