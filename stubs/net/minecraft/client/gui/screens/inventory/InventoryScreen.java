package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

/**
 * Stand-in for Minecraft's InventoryScreen: the player's own inventory.
 */
public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {

    public InventoryScreen(Player player) {
        // No recipe book or player figure here, unlike Minecraft's InventoryScreen.
        super(player.inventoryMenu, player.getInventory(), Component.translatable("container.crafting"));
    }
}
