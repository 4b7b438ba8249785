package com.pridatra.arcane.platform;

import com.pridatra.arcane.knowledge.Knowledge;

import java.util.Optional;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.CreativeModeTab;

/**
 * Everything the shared code needs from a loader. One implementation per loader provides it.
 */
public interface ArcanePlatform {

    /** Which loader is running. */
    String loaderName();

    // Per-player and per-entity persistence.
    Knowledge knowledge(Player player);

    /**
     * Stores the per-player knowledge that knowledge(Player) reads.
     */
    void setKnowledge(Player player, Knowledge value);

    /**
     * Empty when no entry point is remembered. PortalTravel.leave then sends players home and
     * gives other entities no destination.
     */
    Optional<GlobalPos> portalReturn(Entity entity);

    /**
     * Written by PortalTravel.destination on every entry into the library.
     */
    void setPortalReturn(Entity entity, Optional<GlobalPos> value);

    // Whether the entity may alter the world in the given level.
    boolean canGrief(ServerLevel level, Entity entity);

    // The display name the loader shows for a mod id.
    String modName(String modid);

    /**
     * Builder for the creative tab.
     */
    CreativeModeTab.Builder tabBuilder();
}
