package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;

/**
 * Stand-in for Minecraft's MenuType: makes the client's copy of a menu.
 */
public class MenuType<T extends AbstractContainerMenu> {

    /**
     * Features are null here, where Minecraft gives the vanilla set.
     */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inventory) -> ChestMenu.threeRows(id, inventory), null);

    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    public FeatureFlagSet requiredFeatures() {
        return requiredFeatures;
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
