package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Fabric API's AttachmentType: a kind of value attached to an entity, with its
 * initializer, its save codec and whether it survives death.
 */
public record AttachmentType<A>(Identifier identifier, Supplier<A> initializer, Codec<A> persistenceCodec, boolean copyOnDeath) {

    public boolean isPersistent() {
        return persistenceCodec != null;
    }
}
