package net.minecraft.world.level.block;

/**
 * Stand-in for Minecraft's SoundType: a block's sound set, by name only (the stand-in plays nothing).
 */
public record SoundType(String name) {
    /**
     * This stub holds only a name, while Minecraft's sound type carries volume, pitch and five
     * sound events.
     */
    public static final SoundType STONE = new SoundType("stone");
    public static final SoundType WOOD = new SoundType("wood");
    public static final SoundType GLASS = new SoundType("glass");
    public static final SoundType DEEPSLATE_BRICKS = new SoundType("deepslate_bricks");
    public static final SoundType CHISELED_BOOKSHELF = new SoundType("chiseled_bookshelf");
    public static final SoundType LANTERN = new SoundType("lantern");
}
