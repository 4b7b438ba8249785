package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Minecraft's MultiPlayerGameMode: the client's side of using things. Each action
 * is done as the client would (the item's client-side use) and then as the server would when it
 * gets the packet (here, at once, on the shared player).
 */
public class MultiPlayerGameMode {

    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        LocalPlayer player = minecraft.player;
        // Applies the click at once on the shared player; Minecraft's client only sends it.
        if (player.containerMenu.containerId == containerId && player.containerMenu.clickMenuButton(player, buttonId)) {
            player.containerMenu.broadcastChanges();
        }
    }

    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId == containerId) player.containerMenu.clicked(slot, button, type, player);
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        stack.use(minecraft.level, player, hand);
        LocalPlayer local = minecraft.player;
        return local.gameMode.useItem(local, local.level(), stack, hand);
    }

    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        InteractionResult result = player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
        // The fallback to the item's own use happens here; in Minecraft the caller makes it after
        // useItemOn returns.
        return result.consumesAction() ? result : useItem(player, hand);
    }
}
