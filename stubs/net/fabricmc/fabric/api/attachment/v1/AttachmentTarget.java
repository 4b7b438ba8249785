package net.fabricmc.fabric.api.attachment.v1;

import java.util.Map;

/**
 * Stand-in for Fabric API's AttachmentTarget: what an entity offers for attachments. A null set
 * removes the value; reading an absent one gives null, or the initializer's value through
 * getAttachedOrCreate.
 */
public interface AttachmentTarget {

    Map<AttachmentType<?>, Object> attachments();

    @SuppressWarnings("unchecked")
    default <A> A getAttached(AttachmentType<A> type) {
        return (A) attachments().get(type);
    }

    default <A> A getAttachedOrElse(AttachmentType<A> type, A fallback) {
        A value = getAttached(type);
        return value != null ? value : fallback;
    }

    default <A> A getAttachedOrCreate(AttachmentType<A> type) {
        A value = getAttached(type);
        // Without an initializer this stub returns null; Fabric API throws
        // IllegalArgumentException instead.
        if (value == null && type.initializer() != null) {
            value = type.initializer().get();
            setAttached(type, value);
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    default <A> A setAttached(AttachmentType<A> type, A value) {
        return (A) (value == null ? attachments().remove(type) : attachments().put(type, value));
    }

    default boolean hasAttached(AttachmentType<?> type) {
        return attachments().containsKey(type);
    }
}
