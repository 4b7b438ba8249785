/*
 * Runs the arcane lectern screen on both sides. It has three input slots (target item, lumen dust,
 * quill), the player inventory, and four DataSlots that sync progress to the client. Button ids
 * drive a small state machine: a select id picks a row from LecternOptions.compute, inscribe pays
 * dust and rolls a pending level, refine re-rolls that level up to a cap, and accept writes it
 * onto the item. Every setChanged on the inputs goes through slotsChanged, which clears the
 * selection and pending roll when the target item changes or the selected row disappears. On the
 * server the choice is held by enchantment id and mapped back to a row index each time the list is
 * rebuilt.
 */
package com.pridatra.arcane.lectern;

import com.pridatra.arcane.logic.Costs;
import com.pridatra.arcane.logic.Roll;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModMenus;
import com.pridatra.arcane.registry.ModParticles;
import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.registry.ModTriggers;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/**
 * The arcane lectern's shared state and rules, used by both sides. Server and
 * client build the same layout so slot indices stay in sync.
 *
 * <p>Flow:
 * <ol>
 *   <li>item goes in, list populates ({@link #slotsChanged(Container)})</li>
 *   <li>button ids below {@link #BTN_SELECT_MAX}: choose an enchantment by index</li>
 *   <li>{@link #BTN_INSCRIBE}: pay, roll, hold a pending level</li>
 *   <li>{@link #BTN_REFINE}: re-roll the pending level (per-enchantment cap)</li>
 *   <li>{@link #BTN_ACCEPT}: apply the pending level to the item</li>
 * </ol>
 */
public class ArcaneLecternMenu extends AbstractContainerMenu {

    /**
     * These are indices into the inputs container, and also the first three menu slots because
     * they are added first; quickMoveStack depends on menu slots 0-2 being inputs and 3-38 being
     * the player inventory.
     */
    public static final int SLOT_ITEM = 0;
    public static final int SLOT_DUST = 1;
    public static final int SLOT_QUILL = 2;

    /** Ids below this on the button channel are "select option" buttons. */
    public static final int BTN_SELECT_MAX = 500;
    /**
     * Action ids sit above the select range, so they can never be read as a row index.
     */
    public static final int BTN_INSCRIBE = 1000;
    public static final int BTN_REFINE = 1001;
    public static final int BTN_ACCEPT = 1002;

    /** A Quill widens the roll and grants an extra refine attempt. */
    public static final int QUILL_ROLL_BONUS = 6;
    public static final int QUILL_REFINES = 1;

    /**
     * Overriding setChanged makes every notified change to the inputs re-run slotsChanged. pay,
     * wearQuill and accept all call setChanged after mutating stacks, so the selection is
     * re-validated each time.
     */
    private final Container inputs = new SimpleContainer(3) {
        @Override
        public void setChanged() {
            super.setChanged();
            ArcaneLecternMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final Inventory inventory;

    private final DataSlot selected = DataSlot.standalone();  // chosen option index, -1 none
    private final DataSlot pending = DataSlot.standalone();   // rolled level not yet accepted, 0 = none
    private final DataSlot refines = DataSlot.standalone();   // refine attempts used on current pending
    private final DataSlot rolls = DataSlot.standalone();     // total rolls this visit

    /**
     * Holds a copy of the target item as last seen. It is compared with ItemStack.matches (item,
     * count and components), so a setChanged that leaves the item alone keeps the current
     * selection.
     */
    private ItemStack lastItem = ItemStack.EMPTY;
    /** Server-side record of the selected enchantment, survives option-list drift. */
    private Identifier selectedId;

    /**
     * Client-side constructor. ContainerLevelAccess.NULL makes every access.execute do nothing, so
     * sounds, particles and clearContainer run only on the server menu.
     */
    public ArcaneLecternMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public ArcaneLecternMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.LECTERN.get(), containerId);
        this.access = access;
        this.inventory = inventory;

        // The target slot holds a single item, limited to what LecternOptions.acceptsItem allows.
        addSlot(new Slot(inputs, SLOT_ITEM, 17, 24) {
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack stack) {
                return LecternOptions.acceptsItem(stack);
            }
        });
        addSlot(new Slot(inputs, SLOT_DUST, 17, 54) {
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.LUMEN_DUST.get());
            }
        });
        addSlot(new Slot(inputs, SLOT_QUILL, 17, 84) {
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack stack) {
                return stack.is(ModItems.QUILL_OF_INSIGHT.get());
            }
        });
        // Adds menu slots 3 to 38: 27 main inventory slots followed by 9 hotbar slots.
        addStandardInventorySlots(inventory, 54, 142);

        // DataSlots are registered in the same order on both sides so their sync indices line up;
        // -1 means no selection, while the other three start at the default of 0.
        addDataSlot(selected).set(-1);
        addDataSlot(pending);
        addDataSlot(refines);
        addDataSlot(rolls);
    }

    // ---- accessors shared by rendering and rules -----------------------------

    public ItemStack targetItem() { return inputs.getItem(SLOT_ITEM); }
    public ItemStack dust() { return inputs.getItem(SLOT_DUST); }
    public ItemStack quill() { return inputs.getItem(SLOT_QUILL); }

    public boolean hasQuill() {
        return quill().is(ModItems.QUILL_OF_INSIGHT.get());
    }

    public int selectedIndex() { return selected.get(); }
    public int pendingPower() { return pending.get(); }
    public int refinesUsed() { return refines.get(); }
    public int rollCounter() { return rolls.get(); }

    /** Bonus used for display and validation; must agree for roller and UI. */
    public int quillBonus() { return hasQuill() ? QUILL_ROLL_BONUS : 0; }

    /** Recomputed from the item; both roller and renderer use identical lists. */
    public List<LecternOptions.Option> options() {
        return LecternOptions.compute(inventory.player, targetItem());
    }

    /**
     * On the client the synced index is only bounds-checked. On the server the row is found by
     * selectedId, and the index DataSlot is rewritten to that row so the client highlights the
     * same enchantment after the list shifts. For example, if the chosen id was at row 2 and an
     * earlier row disappears, the id is found at row 1 and selected becomes 1.
     */
    public LecternOptions.Option selectedOption() {
        List<LecternOptions.Option> shown = options();
        if (inventory.player.level().isClientSide()) {
            int i = selected.get();
            return i >= 0 && i < shown.size() ? shown.get(i) : null;
        }
        if (selectedId == null) {
            return null;
        }
        for (int k = 0; k < shown.size(); k++) {
            if (shown.get(k).id().equals(selectedId)) {
                selected.set(k);
                return shown.get(k);
            }
        }
        // The chosen enchantment is no longer offered for this item.
        return null;
    }

    /**
     * For example, a mastery tier that allows 2 refinements, plus a quill, gives 3 attempts.
     */
    public int maxRefines(LecternOptions.Option option) {
        return option.mastery().refinements() + (hasQuill() ? QUILL_REFINES : 0);
    }

    public int inscribeCost(LecternOptions.Option option) {
        return Costs.inscribe(option.maxLevel(), option.weight());
    }

    /**
     * Depends on the attempts already used on the current pending roll, so each refine can price
     * differently.
     */
    public int refineCost() {
        return Costs.refine(refines.get());
    }

    /**
     * Returns 0 when the dust slot is empty or holds something other than lumen dust.
     */
    public int dustCount() {
        return dust().is(ModItems.LUMEN_DUST.get()) ? dust().getCount() : 0;
    }

    /**
     * Players with infinite materials skip payment in pay and quill wear in wearQuill.
     */
    public boolean freeMode() {
        return inventory.player.hasInfiniteMaterials();
    }

    // ---- synchronization -----------------------------------------------------

    @Override
    public void slotsChanged(Container container) {
        // Changes to the player inventory are ignored; only the lectern's own inputs matter.
        if (container != inputs) {
            return;
        }
        ItemStack now = inputs.getItem(SLOT_ITEM);
        // A different target item voids any selection, pending roll and refine count.
        if (!ItemStack.matches(now, lastItem)) {
            lastItem = now.copy();
            selected.set(-1);
            selectedId = null;
            pending.set(0);
            refines.set(0);
        } else if (selected.get() >= 0 && selectedOption() == null) {
            // The item is the same but the selection no longer matches any offered row, so it is
            // cleared. On the server, selectedOption may already have moved the index to the id's
            // new row.
            selected.set(-1);
            selectedId = null;
            pending.set(0);
            refines.set(0);
        }
        // Pushes the reset DataSlots to the client straight away.
        broadcastChanges();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Select an enchantment row to roll for.
        if (id >= 0 && id < BTN_SELECT_MAX) {
            // Ids past the end of the current option list are refused.
            if (id >= options().size()) {
                return false;
            }
            // Choosing a row, even the same row again, throws away any pending roll and its refine
            // count.
            selected.set(id);
            selectedId = options().get(id).id();
            pending.set(0);
            refines.set(0);
            return true;
        }

        // All three action ids need a valid current selection.
        LecternOptions.Option option = selectedOption();
        if (option == null) {
            return false;
        }

        switch (id) {
            case BTN_INSCRIBE -> {
                // Only one pending roll can exist; it must be accepted, or cleared by choosing a
                // row, before inscribing again.
                if (pending.get() != 0) {
                    return false;
                }
                // Payment comes first; a failed payment returns before any state changes.
                if (!pay(player, inscribeCost(option))) {
                    return false;
                }
                // Wear is applied only after payment succeeds, and quillBonus below is read after
                // the wear.
                wearQuill(player);
                // Roll.inscribe gets the player's bounded random source, the option's mastery, the
                // quill bonus and the level cap; its result becomes the pending level synced to
                // the client.
                int power = Roll.inscribe(player.getRandom()::nextInt, option.mastery(),
                        quillBonus(), option.maxLevel());
                pending.set(power);
                refines.set(0);
                // Counts every inscribe and refine while this menu is open; nothing in this class
                // resets it.
                rolls.set(rolls.get() + 1);
                feedback(player, power, option.maxLevel());
                return true;
            }
            case BTN_REFINE -> {
                // A refine needs a pending roll and at least one unused attempt.
                if (pending.get() == 0 || refines.get() >= maxRefines(option)) {
                    return false;
                }
                // A roll already at the cap cannot improve, so it is refused before any dust is
                // spent.
                if (pending.get() >= option.maxLevel()) {
                    return false;
                }
                // refineCost reads the count before the increment below, so the first refine costs
                // Costs.refine(0), the next Costs.refine(1).
                if (!pay(player, refineCost())) {
                    return false;
                }
                wearQuill(player);
                int power = Roll.refine(player.getRandom()::nextInt, pending.get(),
                        option.mastery(), quillBonus(), option.maxLevel());
                refines.set(refines.get() + 1);
                pending.set(power);
                rolls.set(rolls.get() + 1);
                feedback(player, power, option.maxLevel());
                return true;
            }
            case BTN_ACCEPT -> {
                int power = pending.get();
                // Only a level above the item's current level and within the cap can be written.
                // For example, with the item at level 2 and pending 2, this is refused and the
                // pending roll is kept, so it can still be refined.
                if (power <= option.currentLevel() || power > option.maxLevel()) {
                    return false;
                }
                ItemStack item = targetItem();
                // A plain book becomes an enchanted book carrying its components; any other item
                // is copied, so a new stack replaces the one in the slot.
                ItemStack result = item.is(Items.BOOK)
                        ? item.transmuteCopy(Items.ENCHANTED_BOOK)
                        : item.copy();
                // set rather than add: the enchantment ends at exactly the pending level,
                // replacing the lower current one.
                EnchantmentHelper.updateEnchantments(result, m -> m.set(option.holder(), power));
                inputs.setItem(SLOT_ITEM, result);
                // Records the result as the last seen item, so the setChanged at the end does not
                // treat the enchanted result as a newly inserted item.
                lastItem = result.copy();
                pending.set(0);
                refines.set(0);
                selected.set(-1);
                selectedId = null;
                // Sound and particles run only on the server, because access is NULL on the
                // client.
                access.execute((level, pos) -> {
                    level.playSound(null, pos, SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
                    if (level instanceof ServerLevel sl) {
                        sl.sendParticles(ModParticles.PORTAL_GLYPH.get(),
                                pos.getX() + 0.5, pos.getY() + 1.2, pos.getZ() + 0.5,
                                30, 0.4, 0.4, 0.4, 0.5);
                        sl.sendParticles(ModParticles.LUMEN_MOTE.get(),
                                pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                                12, 0.3, 0.1, 0.3, 0.02);
                    }
                });
                // The advancement trigger gets inscribed_max when the accepted level reaches the
                // cap, otherwise inscribed, along with the level.
                if (player instanceof ServerPlayer sp) {
                    ModTriggers.ARCANE.get().trigger(sp,
                            power >= option.maxLevel() ? "inscribed_max" : "inscribed", power);
                }
                // Runs slotsChanged once more, which broadcasts the new item and the cleared
                // DataSlots.
                inputs.setChanged();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /**
     * Removes one durability from the quill for each paid inscribe or refine, only on the server
     * and only for players without infinite materials. If the damage breaks the quill, the slot is
     * cleared explicitly, and setChanged then re-runs slotsChanged.
     */
    private void wearQuill(Player player) {
        if (!hasQuill() || player.hasInfiniteMaterials() || !(player instanceof ServerPlayer sp)) {
            return;
        }
        ItemStack q = quill();
        q.hurtAndBreak(1, sp.level(), sp, item -> { });
        if (q.isEmpty()) {
            inputs.setItem(SLOT_QUILL, ItemStack.EMPTY);
        }
        inputs.setChanged();
    }

    /**
     * The whole cost is checked before anything is shrunk, so a short stack is left untouched. For
     * example, with 5 dust a cost of 7 returns false and keeps all 5, while a cost of 5 empties
     * the slot. The stack is changed in place, so setChanged is needed to notify listeners.
     */
    private boolean pay(Player player, int cost) {
        if (player.hasInfiniteMaterials()) {
            return true;
        }
        ItemStack stack = dust();
        if (!stack.is(ModItems.LUMEN_DUST.get()) || stack.getCount() < cost) {
            return false;
        }
        stack.shrink(cost);
        if (stack.isEmpty()) {
            inputs.setItem(SLOT_DUST, ItemStack.EMPTY);
        }
        inputs.setChanged();
        return true;
    }

    private void feedback(Player player, int power, int max) {
        access.execute((level, pos) -> {
            // Pitch rises from 0.8 at power 0 to 1.2 at the cap. The float multiply runs first, so
            // there is no integer truncation, and Math.max guards a cap of 0. For example, power 3
            // of 5 gives 0.8 + 0.4 * 3 / 5 = 1.04.
            float pitch = 0.8F + 0.4F * power / Math.max(1, max);
            level.playSound(null, pos,
                    power >= max ? ModSounds.INSCRIBE_MAX.get() : ModSounds.INSCRIBE_ROLL.get(),
                    SoundSource.BLOCKS, 0.8F, pitch);
        });
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns the inputs to the player on close; with NULL access on the client this runs only
        // on the server, so nothing is duplicated.
        access.execute((level, pos) -> clearContainer(player, inputs));
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block at the stored position is no longer an arcane lectern or
        // the player is too far away.
        return stillValid(access, player, ModBlocks.ARCANE_LECTERN.get());
    }

    /**
     * Shift-click handling. Inputs move back to the inventory; from the inventory, dust and quills
     * go to their own slots, and an accepted item puts a single copy into an empty target slot.
     * Returning EMPTY tells the caller that nothing moved.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack clicked = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            clicked = stack.copy();
            if (index < 3) {
                // Covers player slots 3 to 38, searched from the end, so the hotbar fills first.
                if (!moveItemStackTo(stack, 3, 39, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (stack.is(ModItems.LUMEN_DUST.get())) {
                if (!moveItemStackTo(stack, SLOT_DUST, SLOT_DUST + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (stack.is(ModItems.QUILL_OF_INSIGHT.get())) {
                if (!moveItemStackTo(stack, SLOT_QUILL, SLOT_QUILL + 1, false)) {
                    return ItemStack.EMPTY;
                }
            } else if (LecternOptions.acceptsItem(stack)) {
                // The target slot takes one item; when it is occupied the move is refused rather
                // than swapping items.
                if (slots.get(SLOT_ITEM).hasItem()) {
                    return ItemStack.EMPTY;
                }
                // Places one item in the target slot and takes one from the source stack.
                slots.get(SLOT_ITEM).setByPlayer(stack.copyWithCount(1));
                stack.shrink(1);
            } else {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // The source count is unchanged, so nothing actually moved.
            if (stack.getCount() == clicked.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, stack);
        }
        return clicked;
    }
}
