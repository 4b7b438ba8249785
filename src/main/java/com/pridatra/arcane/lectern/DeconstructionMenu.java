/*
 * Runs the deconstruction table screen: one input slot that accepts only enchanted items, plus the
 * player inventory. For each enchantment on the item, lessonsFor works out the mastery the player
 * would reach from their current knowledge. dustYield turns the item's summed enchantment levels
 * into a dust amount through Costs.salvage. The deconstruct button applies the lessons that gain,
 * destroys the item, gives the dust, and fires effects and an advancement trigger.
 */
package com.pridatra.arcane.lectern;

import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Costs;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModMenus;
import com.pridatra.arcane.registry.ModParticles;
import com.pridatra.arcane.registry.ModTriggers;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/**
 * Deconstructs an enchanted item: the player learns from its enchantments and
 * receives lumen dust scaled by their total level.
 */
public class DeconstructionMenu extends AbstractContainerMenu {

    /**
     * This is the only button id the menu handles.
     */
    public static final int BTN_DECONSTRUCT = 0;

    /**
     * Routes each setChanged on the single input to the menu's slotsChanged.
     */
    private final Container input = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            DeconstructionMenu.this.slotsChanged(this);
        }
    };
    private final ContainerLevelAccess access;
    private final Inventory inventory;

    /**
     * Client-side constructor; NULL access makes the effects and clearContainer below run only on
     * the server.
     */
    public DeconstructionMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.NULL);
    }

    public DeconstructionMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(ModMenus.DECONSTRUCTION.get(), containerId);
        this.access = access;
        this.inventory = inventory;

        // Holds one item, and only if it has enchantments.
        addSlot(new Slot(input, 0, 16, 38) {
            @Override public int getMaxStackSize() { return 1; }
            @Override public boolean mayPlace(ItemStack stack) {
                return hasEnchantments(stack);
            }
        });
        addStandardInventorySlots(inventory, 8, 132);
    }

    /**
     * Reads stored enchantments on an enchanted book and regular enchantments on other items, so
     * both kinds can be deconstructed.
     */
    public static boolean hasEnchantments(ItemStack stack) {
        return !EnchantmentHelper.getEnchantmentsForCrafting(stack).isEmpty();
    }

    public ItemStack item() {
        return input.getItem(0);
    }

    /** What each enchantment on the piece can teach, and whether it teaches more now. */
    public record Lesson(Identifier id, Mastery result, boolean gain) { }

    public List<Lesson> lessons() {
        return lessonsFor(inventory.player, item());
    }

    // Static so the rules can be evaluated without an open menu.
    public static List<Lesson> lessonsFor(Player player, ItemStack stack) {
        // An unknown enchantment teaches GLIMPSED. GLIMPSED rises to STUDIED only when the item's
        // level reaches min(3, max level): a max-5 enchantment needs level 3, a max-1 enchantment
        // needs level 1. Any other tier stays as it is, so deconstruction raises mastery only to
        // GLIMPSED or STUDIED.
        List<Lesson> out = new ArrayList<>();
        ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(stack);
        for (Holder<Enchantment> holder : enchants.keySet()) {
            // Throws for a holder that carries no registry key.
            Identifier id = holder.unwrapKey().orElseThrow().identifier();
            Mastery now = KnowledgeManager.mastery(player, id);
            int level = enchants.getLevel(holder);
            Mastery result;
            if (!now.known()) {
                result = Mastery.GLIMPSED;
            } else if (now == Mastery.GLIMPSED && level >= Math.min(3, holder.value().getMaxLevel())) {
                result = Mastery.STUDIED;
            } else {
                result = now;
            }
            // gain is true only when the result is strictly higher than the current tier.
            out.add(new Lesson(id, result, result.tier() > now.tier()));
        }
        return out;
    }

    /**
     * Sums the levels of every enchantment on the item. For example, levels 3 and 1 give a total
     * of 4, so the yield is Costs.salvage(4); an unenchanted or empty slot yields 0 without
     * calling salvage.
     */
    public int dustYield() {
        ItemEnchantments enchants = EnchantmentHelper.getEnchantmentsForCrafting(item());
        int total = 0;
        for (Holder<Enchantment> holder : enchants.keySet()) {
            total += enchants.getLevel(holder);
        }
        return hasEnchantments(item()) ? Costs.salvage(total) : 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Refuses other ids and an empty or unenchanted slot.
        if (id != BTN_DECONSTRUCT || !hasEnchantments(item())) {
            return false;
        }
        // Lessons and yield are computed before the item is removed, because both read the input
        // slot.
        List<Lesson> lessons = lessons();
        int dust = dustYield();
        int learned = 0;
        for (Lesson lesson : lessons) {
            // Lessons without gain skip learn entirely; a learn that stores nothing is not
            // counted.
            if (lesson.gain() && KnowledgeManager.learn(player, lesson.id(), lesson.result())) {
                learned++;
            }
        }
        input.setItem(0, ItemStack.EMPTY);
        ItemStack reward = new ItemStack(ModItems.LUMEN_DUST.get(), dust);
        // add can take part of the stack; placeItemBackInInventory handles whatever is left.
        if (!inventory.add(reward)) {
            inventory.placeItemBackInInventory(reward, Prediction.SERVER_ONLY);
        }
        // Both effect blocks run only where access is real, which is the server.
        access.execute((level, pos) ->
                level.playSound(null, pos, SoundEvents.GRINDSTONE_USE, SoundSource.BLOCKS, 1.0F, 0.8F));
        access.execute((level, pos) -> {
            if (level instanceof ServerLevel server) {
                server.sendParticles(ModParticles.LUMEN_MOTE.get(),
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        14, 0.2, 0.1, 0.25, 0.03);
                server.sendParticles(ModParticles.INK_DROP.get(),
                        pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5,
                        5, 0.25, 0.05, 0.25, 0.08);
            }
        });
        if (player instanceof ServerPlayer sp) {
            // Reports how many enchantments actually raised the player's mastery.
            ModTriggers.ARCANE.get().trigger(sp, "deconstructed", learned);
        }
        // Syncs the emptied input slot to the client.
        broadcastChanges();
        return true;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        // Returns an unconsumed input item to the player on close, on the server only.
        access.execute((level, pos) -> clearContainer(player, input));
    }

    @Override
    public boolean stillValid(Player player) {
        // Closes the menu once the block is no longer a deconstruction table or the player is too
        // far away.
        return stillValid(access, player, ModBlocks.DECONSTRUCTION_TABLE.get());
    }

    /**
     * Shift-click handling. The input moves to the inventory; an enchanted inventory item puts a
     * single copy into an empty input slot; anything else stays where it is.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack clicked = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot != null && slot.hasItem()) {
            ItemStack stack = slot.getItem();
            clicked = stack.copy();
            if (index == 0) {
                // Player slots are 1 to 36, searched from the end so the hotbar fills first.
                if (!moveItemStackTo(stack, 1, 37, true)) {
                    return ItemStack.EMPTY;
                }
            } else if (hasEnchantments(stack)) {
                // An occupied input slot refuses the move instead of swapping.
                if (slots.get(0).hasItem()) {
                    return ItemStack.EMPTY;
                }
                slots.get(0).setByPlayer(stack.copyWithCount(1));
                stack.shrink(1);
            } else {
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            // The source count is unchanged, so nothing moved.
            if (stack.getCount() == clicked.getCount()) {
                return ItemStack.EMPTY;
            }
            slot.onTake(player, stack);
        }
        return clicked;
    }
}
