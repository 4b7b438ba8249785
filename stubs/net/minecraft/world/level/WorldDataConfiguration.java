package net.minecraft.world.level;

/**
 * Stand-in for Minecraft's WorldDataConfiguration: the data packs and features of a world (the
 * stand-in loads the class path's).
 */
public record WorldDataConfiguration(String dataPacks) {

    public static final WorldDataConfiguration DEFAULT = new WorldDataConfiguration("vanilla");
}
