/*
 * Loader-neutral handlers that the loader entry points call for block use, container opening, the
 * per-player tick and spawn checks. Block use goes to creature handling first and only then to the
 * optional block on the vanilla enchanting table. Opening a chest in the Library dimension
 * provokes nearby Silent Librarians. Each player's tick repairs damaged items carrying Ink Bound
 * on a staggered interval. Spawn checks refuse most spawns above y 64 in the Library.
 */
package com.pridatra.arcane.event;

import com.pridatra.arcane.ArcaneConfig;
import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.entity.CreatureEvents;
import com.pridatra.arcane.entity.SilentLibrarian;
import com.pridatra.arcane.portal.PortalTravel;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

/**
 * Loader-neutral handling for common game events. Each loader entry point wires the raw
 * callback to one of these methods.
 */
public final class ArcaneEvents {

    private ArcaneEvents() {}

    /**
     * Key of a data-driven enchantment that is looked up in the level's registry on each pulse, so
     * if the registry lacks it, onPlayerTick repairs nothing.
     */
    public static final ResourceKey<Enchantment> INK_BOUND = ResourceKey.create(Registries.ENCHANTMENT, ArcaneMod.id("ink_bound"));

    /**
     * Block right-click: creature handling first, then the optional vanilla enchanting table replacement.
     */
    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockPos pos) {
        // Creature handling gets first say: any result other than PASS is returned as is, and the
        // table check below is skipped.
        InteractionResult wardLock = CreatureEvents.onUseBlock(player, level, pos);
        if (wardLock != InteractionResult.PASS) return wardLock;

        // With the option off, or the block not an enchanting table, PASS lets normal interaction
        // continue.
        if (!ArcaneConfig.disableVanillaTable()) return InteractionResult.PASS;
        if (!level.getBlockState(pos).is(Blocks.ENCHANTING_TABLE)) return InteractionResult.PASS;
        // Only the server-side player gets the overlay message, but both sides return a non-PASS
        // result, so the interaction stops before the table opens.
        if (player instanceof ServerPlayer sp) sp.sendOverlayMessage(Component.translatable("message.arcane.vanilla_table"));
        return InteractionResult.SUCCESS_SERVER;
    }

    /** Opening a chest in the Library provokes every keeper nearby; harmless if there is none. */
    public static void onContainerOpen(Player opener, AbstractContainerMenu menu) {
        // Only runs server-side and only for chest menus.
        if (!(opener instanceof ServerPlayer player)) return;
        if (!(menu instanceof ChestMenu)) return;
        if (!player.level().dimension().equals(PortalTravel.LIBRARY)) return;
        // The box reaches 12 blocks past the player's own box on each horizontal side and 4 blocks
        // above and below.
        AABB around = player.getBoundingBox().inflate(12, 4, 12);
        for (SilentLibrarian keeper : player.level().getEntitiesOfClass(SilentLibrarian.class, around)) {
            keeper.provoke(player, 600);
        }
    }

    /** Periodically mend every damaged item carrying Ink Bound. Runs off the player tick. */
    public static void onPlayerTick(Player ticked) {
        if (!(ticked instanceof ServerPlayer player)) return;
        // Adding the entity id staggers the pulses between players. With interval 200 and id 7,
        // the player repairs only when game time modulo 200 equals 193, for example at tick 193,
        // 393 and so on.
        if ((player.level().getGameTime() + player.getId()) % ArcaneConfig.inkBoundInterval() != 0) return;
        Holder<Enchantment> inkBound = player.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).get(INK_BOUND).orElse(null);
        // If the enchantment is absent from the registry, nothing is mended.
        if (inkBound == null) return;

        Inventory inventory = player.getInventory();
        // Every slot of the inventory container is scanned, and empty or undamaged stacks are
        // skipped.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (stack.isEmpty() || !stack.isDamaged()) continue;
            int level = EnchantmentHelper.getItemEnchantmentLevel(inkBound, stack);
            // Each pulse removes damage equal to the enchantment level, never going below zero.
            // Damage 5 at level 3 becomes 2, and damage 2 at level 3 becomes 0.
            if (level > 0) stack.setDamageValue(Math.max(0, stack.getDamageValue() - level));
        }
    }

    /**
     * Above y 64 the Library refuses spawns; spawner spawns and spawn-item use still go through.
     */
    public static boolean spawnAllowed(ServerLevelAccessor level, BlockPos pos, EntitySpawnReason reason) {
        // At or below y 64, spawns are allowed in every dimension, and any dimension other than
        // the Library is allowed at every height.
        if (pos.getY() <= 64) return true;
        if (!level.getLevel().dimension().equals(PortalTravel.LIBRARY)) return true;
        // Above y 64 in the Library, only spawner reasons and spawn-item use pass; every other
        // reason is refused.
        return EntitySpawnReason.isSpawner(reason) || reason == EntitySpawnReason.SPAWN_ITEM_USE;
    }
}
