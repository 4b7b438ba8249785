/*
 * Registers the mod's items under the "arcane" namespace: plain items, items with their own
 * classes, three tome tiers and a spawn egg for each mob type. tome() maps a Mastery value to its
 * tome item. ITEMS is public because ModBlocks registers its block items through it.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.item.ArchivistsBookmarkItem;
import com.pridatra.arcane.item.BookOfPortalsItem;
import com.pridatra.arcane.item.CodexItem;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.platform.registry.DeferredItem;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;

public final class ModItems {

	private ModItems() {
	}

	/**
	 * ModBlocks.item also uses this register, so block items end up here alongside the other
	 * items.
	 */
	public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("arcane");

	public static final DeferredItem<Item> LUMEN_DUST = ITEMS.registerSimpleItem("lumen_dust");

	/**
	 * Stacks to 16 instead of the default 64.
	 */
	public static final DeferredItem<Item> INK_VIAL = ITEMS.registerSimpleItem("ink_vial", p -> p.stacksTo(16));

	/**
	 * Durability 48. Setting durability also caps the stack at one, which is why no stacksTo is
	 * needed.
	 */
	public static final DeferredItem<Item> QUILL_OF_INSIGHT = ITEMS.registerSimpleItem("quill_of_insight",
			p -> p.durability(48).rarity(Rarity.UNCOMMON));

	public static final DeferredItem<Item> ARCHIVISTS_SEAL = ITEMS.registerSimpleItem("archivists_seal",
			p -> p.rarity(Rarity.EPIC).stacksTo(1));

	/**
	 * Stack size 1 and maximum damage 16.
	 */
	public static final DeferredItem<BookOfPortalsItem> BOOK_OF_PORTALS = ITEMS.registerItem("book_of_portals",
			BookOfPortalsItem::new, p -> p.stacksTo(1).durability(16).rarity(Rarity.RARE));

	public static final DeferredItem<CodexItem> CODEX = ITEMS.registerItem("codex", CodexItem::new,
			p -> p.stacksTo(1).rarity(Rarity.UNCOMMON));

	// One tome item per mastery level.
	public static final DeferredItem<TomeItem> TOME_GLIMPSED = ITEMS.registerItem("tome_glimpsed",
			p -> new TomeItem(p, Mastery.GLIMPSED), p -> p.stacksTo(16));
	/**
	 * Each tier keeps a stack size of 16. Rarity rises from the default at GLIMPSED to UNCOMMON
	 * here and RARE for MASTERED.
	 */
	public static final DeferredItem<TomeItem> TOME_STUDIED = ITEMS.registerItem("tome_studied",
			p -> new TomeItem(p, Mastery.STUDIED), p -> p.stacksTo(16).rarity(Rarity.UNCOMMON));
	public static final DeferredItem<TomeItem> TOME_MASTERED = ITEMS.registerItem("tome_mastered",
			p -> new TomeItem(p, Mastery.MASTERED), p -> p.stacksTo(16).rarity(Rarity.RARE));

	/**
	 * Each spawn egg calls get() on its entity type inside the properties lambda. The lookup
	 * therefore happens when the register builds the item, not when this class initializes, and
	 * the entity type must be resolvable by then.
	 */
	public static final DeferredItem<Item> LUMEN_MOTH_SPAWN_EGG = ITEMS.registerItem("lumen_moth_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.LUMEN_MOTH.get()));
	public static final DeferredItem<Item> SILENT_LIBRARIAN_SPAWN_EGG = ITEMS.registerItem("silent_librarian_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.SILENT_LIBRARIAN.get()));
	public static final DeferredItem<Item> INK_GOLEM_SPAWN_EGG = ITEMS.registerItem("ink_golem_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.INK_GOLEM.get()));
	public static final DeferredItem<Item> VAULT_WARD_SPAWN_EGG = ITEMS.registerItem("vault_ward_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.VAULT_WARD.get()));
	/**
	 * The only spawn egg that sets a rarity, EPIC.
	 */
	public static final DeferredItem<Item> ARCHIVIST_SPAWN_EGG = ITEMS.registerItem("archivist_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.ARCHIVIST.get()).rarity(Rarity.EPIC));
	public static final DeferredItem<Item> INKLING_SPAWN_EGG = ITEMS.registerItem("inkling_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.INKLING.get()));

	/**
	 * Has its own item class, stack size 1 and EPIC rarity.
	 */
	public static final DeferredItem<ArchivistsBookmarkItem> ARCHIVISTS_BOOKMARK = ITEMS.registerItem(
			"archivists_bookmark", ArchivistsBookmarkItem::new, p -> p.stacksTo(1).rarity(Rarity.EPIC));

	public static final DeferredItem<Item> PAGE_WRAITH_SPAWN_EGG = ITEMS.registerItem("page_wraith_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.PAGE_WRAITH.get()));

	public static final DeferredItem<Item> TOME_MIMIC_SPAWN_EGG = ITEMS.registerItem("tome_mimic_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.TOME_MIMIC.get()));

	public static final DeferredItem<Item> BOOKWYRM_SPAWN_EGG = ITEMS.registerItem("bookwyrm_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.BOOKWYRM.get()));

	public static final DeferredItem<Item> QUILL_STALKER_SPAWN_EGG = ITEMS.registerItem("quill_stalker_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.QUILL_STALKER.get()));

	public static final DeferredItem<Item> BOOKEND_GARGOYLE_SPAWN_EGG = ITEMS.registerItem("bookend_gargoyle_spawn_egg",
			Item::new, p -> p.spawnEgg(ModEntities.BOOKEND_GARGOYLE.get()));

	/**
	 * MASTERED and STUDIED are matched explicitly. Every other value, GLIMPSED included, falls
	 * through to TOME_GLIMPSED, so any further Mastery constant would also get the lowest tier. A
	 * null mastery makes the switch throw NullPointerException.
	 */
	public static DeferredItem<TomeItem> tome(Mastery mastery) {
		return switch (mastery) {
			case MASTERED -> TOME_MASTERED;
			case STUDIED -> TOME_STUDIED;
			default -> TOME_GLIMPSED;
		};
	}
}
