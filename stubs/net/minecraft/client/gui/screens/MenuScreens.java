package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

/**
 * Stand-in for Minecraft's MenuScreens: which screen opens for each menu type.
 */
public final class MenuScreens {

    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {}

    public static <M extends AbstractContainerMenu, U extends Screen> void register(MenuType<? extends M> type,
            ScreenConstructor<M, U> constructor) {
        if (SCREENS.put(type, constructor) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /** Opens the screen for a menu the player has opened (the stand-in shares the menu object). */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> boolean create(M menu, Minecraft minecraft, Component title) {
        // Takes the menu itself and returns false when no screen is registered; Minecraft's create
        // takes the menu type and container id, builds the menu, sets it as the player's open menu
        // and logs a warning when nothing is registered.
        ScreenConstructor<M, ?> constructor = (ScreenConstructor<M, ?>) SCREENS.get(menu.getType());
        if (constructor == null) return false;
        minecraft.gui.setScreen(constructor.create(menu, minecraft.player.getInventory(), title));
        return true;
    }

    public interface MenuAccess<T extends AbstractContainerMenu> {
        T getMenu();
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
