/*
 * Registers two menu types, lectern and deconstruction, under the "arcane" namespace.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.lectern.ArcaneLecternMenu;
import com.pridatra.arcane.lectern.DeconstructionMenu;
import com.pridatra.arcane.platform.registry.DeferredHolder;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

public final class ModMenus {

	private ModMenus() {
	}

	private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "arcane");

	/**
	 * MenuType keeps the menu constructor reference and calls it to create each menu. VANILLA_SET
	 * means the type needs no feature flags beyond the vanilla set.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<ArcaneLecternMenu>> LECTERN = MENUS.register("lectern",
			() -> new MenuType<>(ArcaneLecternMenu::new, FeatureFlags.VANILLA_SET));

	/**
	 * Built the same way, for DeconstructionMenu.
	 */
	public static final DeferredHolder<MenuType<?>, MenuType<DeconstructionMenu>> DECONSTRUCTION = MENUS.register(
			"deconstruction", () -> new MenuType<>(DeconstructionMenu::new, FeatureFlags.VANILLA_SET));
}
