package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.WorldData;

/**
 * Stand-in for Minecraft's WorldOpenFlows: creates a world and opens it in the integrated server
 * (nothing is saved to the folder).
 */
public class WorldOpenFlows {

    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void createFreshLevel(String folder, LevelSettings settings, WorldOptions options,
                                 Function<HolderLookup.Provider, WorldPresets.Dimensions> dimensions, Screen parent) {
        // The dimensions function and parent screen are ignored, and of the settings only name,
        // game type, difficulty and seed are used; Minecraft builds the world's dimensions from
        // that function.
        minecraft.startIntegratedServer(new WorldData(settings.levelName(), settings.gameType(), settings.difficulty().difficulty()),
                options.seed());
    }
}
