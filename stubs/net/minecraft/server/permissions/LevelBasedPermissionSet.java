package net.minecraft.server.permissions;

/**
 * Stand-in for Minecraft's LevelBasedPermissionSet: a permission level, 0 (all) to 4 (owner).
 */
public record LevelBasedPermissionSet(int level) {

    public static final LevelBasedPermissionSet ALL = new LevelBasedPermissionSet(0);
    public static final LevelBasedPermissionSet GAMEMASTER = new LevelBasedPermissionSet(2);
    public static final LevelBasedPermissionSet OWNER = new LevelBasedPermissionSet(4);
}
