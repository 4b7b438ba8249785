package net.minecraft.world.level.material;

/**
 * Stand-in for Minecraft's MapColor: a block's colour on maps.
 */
public record MapColor(int col) {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor GOLD = new MapColor(0xFAEE4D);
    public static final MapColor COLOR_PURPLE = new MapColor(0x7F3FB2);
}
