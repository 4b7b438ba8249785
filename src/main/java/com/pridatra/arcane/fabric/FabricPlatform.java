/*
 * Fabric implementation of the platform hooks. Per-player knowledge and per-entity portal return
 * positions are stored as Fabric data attachments, and the remaining methods read the mob griefing
 * game rule, Fabric mod metadata and Fabric's creative tab builder.
 */
package com.pridatra.arcane.fabric;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.knowledge.Knowledge;
import com.pridatra.arcane.platform.ArcanePlatform;

import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.gamerules.GameRules;

public final class FabricPlatform implements ArcanePlatform {

    /**
     * Knowledge starts as EMPTY, is saved with the entity, survives death, and is synced to the
     * client of the player who owns it.
     */
    static final AttachmentType<Knowledge> KNOWLEDGE = AttachmentRegistry.create(
            ArcaneMod.id("knowledge"),
            builder -> builder
                    .initializer(() -> Knowledge.EMPTY)
                    .persistent(Knowledge.CODEC)
                    .copyOnDeath()
                    .syncWith(Knowledge.STREAM_CODEC, AttachmentSyncPredicate.targetOnly()));

    /**
     * The portal return is saved and survives death, but it has no initializer and no sync, so it
     * stays absent until set and is known only on the server side.
     */
    static final AttachmentType<GlobalPos> PORTAL_RETURN = AttachmentRegistry.create(
            ArcaneMod.id("portal_return"),
            builder -> builder
                    .persistent(GlobalPos.CODEC)
                    .copyOnDeath());

    @Override
    public String loaderName() {
        return "fabric";
    }

    @Override
    public Knowledge knowledge(Player player) {
        // Reading returns EMPTY when nothing is attached, without attaching anything.
        return player.getAttachedOrElse(KNOWLEDGE, Knowledge.EMPTY);
    }

    @Override
    public void setKnowledge(Player player, Knowledge knowledge) {
        player.setAttached(KNOWLEDGE, knowledge);
    }

    @Override
    public Optional<GlobalPos> portalReturn(Entity entity) {
        // An unset attachment reads as null, which becomes an empty Optional.
        return Optional.ofNullable(entity.getAttached(PORTAL_RETURN));
    }

    @Override
    public void setPortalReturn(Entity entity, Optional<GlobalPos> pos) {
        // An empty Optional passes null, which removes the attachment, so a later portalReturn
        // gives empty.
        entity.setAttached(PORTAL_RETURN, pos.orElse(null));
    }

    @Override
    public boolean canGrief(ServerLevel level, Entity entity) {
        // Only the mob griefing game rule decides, and the entity argument is not consulted.
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    @Override
    public String modName(String namespace) {
        // Uses the display name from the metadata of the mod with that id, or the namespace itself
        // when no loaded mod has it.
        return FabricLoader.getInstance().getModContainer(namespace)
                .map(c -> c.getMetadata().getName()).orElse(namespace);
    }

    @Override
    public CreativeModeTab.Builder tabBuilder() {
        return FabricCreativeModeTab.builder();
    }
}
