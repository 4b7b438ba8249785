package net.fabricmc.fabric.api.attachment.v1;

/**
 * Stand-in for Fabric API's AttachmentSyncPredicate: which players a synced attachment goes to
 * (the stand-in has no client to send it to).
 */
public interface AttachmentSyncPredicate {

    static AttachmentSyncPredicate targetOnly() {
        return new AttachmentSyncPredicate() { };
    }
}
