package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/**
 * Stand-in for Minecraft's GameType: the game modes and the abilities each gives.
 */
public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public boolean isCreative() {
        return this == CREATIVE;
    }

    /**
     * Never sets flying, which the game turns on for spectator and off for survival and adventure.
     */
    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.mayfly = abilities.invulnerable;
        abilities.mayBuild = this == SURVIVAL || this == CREATIVE;
    }
}
