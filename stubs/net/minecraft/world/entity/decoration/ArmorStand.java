package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ArmorStand: a stand, or an invisible marker.
 */
public class ArmorStand extends LivingEntity {

    private boolean marker;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public boolean isMarker() { return marker; }
    /**
     * This is a plain field here, whereas Minecraft's setter stores the flag in synced entity
     * data.
     */
    public void setMarker(boolean marker) { this.marker = marker; }
}
