package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

/**
 * Stand-in for Fabric API's FabricCreativeModeTab: the builder for a mod's creative tab.
 */
public final class FabricCreativeModeTab {

    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }
}
