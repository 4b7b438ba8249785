/*
 * Registers the mod's blocks under the "arcane" namespace. Each block is built from a block
 * constructor, or a plain Block, plus a lambda that sets its properties. Eight of the blocks are
 * then paired with a block item through ModItems.ITEMS. The item fields are declared after the
 * block fields, so static initialization creates every block holder before item(...) receives it.
 * LIBRARY_PORTAL is the one block this class gives no item.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.block.ArcaneLecternBlock;
import com.pridatra.arcane.block.DeconstructionTableBlock;
import com.pridatra.arcane.block.LibraryPortalBlock;
import com.pridatra.arcane.block.LumenLanternBlock;
import com.pridatra.arcane.block.SuspiciousBookshelfBlock;
import com.pridatra.arcane.platform.registry.DeferredBlock;
import com.pridatra.arcane.platform.registry.DeferredItem;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;

public final class ModBlocks {

	private ModBlocks() {
	}

	/**
	 * Every registerBlock and registerSimpleBlock call below goes through this register. Java
	 * initializes static fields in textual order, so this field must stay above them.
	 */
	public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("arcane");

	/**
	 * Strength with one argument sets hardness and blast resistance both to 2.5. The light
	 * function ignores the state, so the lectern emits level 7 in every state. noOcclusion stops
	 * it from hiding the faces of neighboring blocks.
	 */
	public static final DeferredBlock<ArcaneLecternBlock> ARCANE_LECTERN = BLOCKS.registerBlock("arcane_lectern",
			ArcaneLecternBlock::new, p -> p.mapColor(MapColor.WOOD).strength(2.5f).sound(SoundType.WOOD).noOcclusion()
					.lightLevel(state -> 7));

	/**
	 * Metal map color but wood sounds. Hardness and resistance are both 3.0, and like the lectern
	 * it does not occlude.
	 */
	public static final DeferredBlock<DeconstructionTableBlock> DECONSTRUCTION_TABLE = BLOCKS.registerBlock(
			"deconstruction_table", DeconstructionTableBlock::new,
			p -> p.mapColor(MapColor.METAL).strength(3.0f).sound(SoundType.WOOD).noOcclusion());

	// Purple bricks with deepslate-brick sounds; need the right tool to drop.
	public static final DeferredBlock<Block> INSCRIBED_BRICKS = BLOCKS.registerSimpleBlock("inscribed_bricks",
			p -> p.mapColor(MapColor.COLOR_PURPLE).strength(2.0f, 6.0f).sound(SoundType.DEEPSLATE_BRICKS)
					.requiresCorrectToolForDrops());
	/**
	 * Same properties as INSCRIBED_BRICKS: hardness 2, blast resistance 6, deepslate-brick sounds,
	 * and the right tool is required for drops.
	 */
	public static final DeferredBlock<Block> CHISELED_INSCRIBED_BRICKS = BLOCKS.registerSimpleBlock(
			"chiseled_inscribed_bricks", p -> p.mapColor(MapColor.COLOR_PURPLE).strength(2.0f, 6.0f)
					.sound(SoundType.DEEPSLATE_BRICKS).requiresCorrectToolForDrops());

	/**
	 * Brightest block here, with light 15 in every state. Hardness 0.5 makes it quick to break.
	 */
	public static final DeferredBlock<LumenLanternBlock> LUMEN_LANTERN = BLOCKS.registerBlock("lumen_lantern",
			LumenLanternBlock::new, p -> p.mapColor(MapColor.GOLD).strength(0.5f).sound(SoundType.GLASS)
					.lightLevel(state -> 15));

	// Decorative shelves. Library bookshelf can be ignited by lava; knowledge shelf cannot.
	public static final DeferredBlock<Block> KNOWLEDGE_SHELF = BLOCKS.registerSimpleBlock("knowledge_shelf",
			p -> p.mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD));
	public static final DeferredBlock<Block> LIBRARY_BOOKSHELF = BLOCKS.registerSimpleBlock("library_bookshelf",
			p -> p.mapColor(MapColor.WOOD).strength(1.5f).sound(SoundType.WOOD).ignitedByLava());

	// Interactive shelf. No drops.
	public static final DeferredBlock<SuspiciousBookshelfBlock> SUSPICIOUS_BOOKSHELF = BLOCKS.registerBlock(
			"suspicious_bookshelf", SuspiciousBookshelfBlock::new, p -> p.mapColor(MapColor.WOOD).strength(1.5f)
					.sound(SoundType.CHISELED_BOOKSHELF).noLootTable());

	// Unbreakable portal block: no collision, no drops, cannot be pushed.
	public static final DeferredBlock<LibraryPortalBlock> LIBRARY_PORTAL = BLOCKS.registerBlock("library_portal",
			LibraryPortalBlock::new, p -> p.mapColor(MapColor.COLOR_PURPLE).noCollision().strength(-1.0f)
					.sound(SoundType.GLASS).lightLevel(state -> 11).noLootTable().pushReaction(PushReaction.IMMOVEABLE));

	/**
	 * Block items for eight of the blocks above. This class registers no item for LIBRARY_PORTAL.
	 */
	public static final DeferredItem<BlockItem> ARCANE_LECTERN_ITEM = item(ARCANE_LECTERN);
	public static final DeferredItem<BlockItem> DECONSTRUCTION_TABLE_ITEM = item(DECONSTRUCTION_TABLE);
	public static final DeferredItem<BlockItem> INSCRIBED_BRICKS_ITEM = item(INSCRIBED_BRICKS);
	public static final DeferredItem<BlockItem> CHISELED_INSCRIBED_BRICKS_ITEM = item(CHISELED_INSCRIBED_BRICKS);
	public static final DeferredItem<BlockItem> LUMEN_LANTERN_ITEM = item(LUMEN_LANTERN);
	public static final DeferredItem<BlockItem> KNOWLEDGE_SHELF_ITEM = item(KNOWLEDGE_SHELF);
	public static final DeferredItem<BlockItem> LIBRARY_BOOKSHELF_ITEM = item(LIBRARY_BOOKSHELF);
	public static final DeferredItem<BlockItem> SUSPICIOUS_BOOKSHELF_ITEM = item(SUSPICIOUS_BOOKSHELF);

	/**
	 * Sends block-item registration to the items register in ModItems rather than to BLOCKS.
	 * Reading ModItems.ITEMS here initializes ModItems if it has not been initialized yet.
	 */
	private static DeferredItem<BlockItem> item(DeferredBlock<? extends Block> block) {
		return ModItems.ITEMS.registerSimpleBlockItem(block);
	}
}
