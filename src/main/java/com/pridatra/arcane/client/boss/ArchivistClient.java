/*
 * Registers the Archivist's model layer and renderer through the client sinks, and picks boss
 * music by scanning around the local player; music() returns null until both a player and a level
 * exist.
 */
package com.pridatra.arcane.client.boss;

import com.pridatra.arcane.client.ClientSinks;
import com.pridatra.arcane.entity.Archivist;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

/** Client-side wiring for the Archivist. */
public final class ArchivistClient {
    private ArchivistClient() {}

    public static void registerLayers(ClientSinks.Layers layers) {
        layers.register(ArchivistModel.LAYER, ArchivistModel::createLayer);
    }

    public static void registerRenderers(ClientSinks.Renderers renderers) {
        renderers.register(ModEntities.ARCHIVIST.get(), ArchivistRenderer::new);
    }

    /**
     * Boss music while a fighting Archivist is within 40 blocks of the player; null otherwise.
     */
    public static Music music() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return null;
        // inflate(40.0) widens the player's box by 40 on every side, so the search is a box rather
        // than a 40-block sphere.
        boolean fight = !mc.level.getEntitiesOfClass(Archivist.class,
                mc.player.getBoundingBox().inflate(40.0), Archivist::isFighting).isEmpty();
        // The true flag asks the music manager to replace whatever track is already playing.
        return fight ? new Music(ModSounds.ARCHIVIST_MUSIC.holder(), 20, 60, true) : null;
    }
}
