/*
 * An item that stores one target position in the vanilla lodestone-tracker component and later
 * teleports its user there. Sneak-using it on a block writes the position above that block,
 * together with its dimension. A normal use starts a bow-style draw only if a mark exists.
 * Finishing the draw on the server teleports the player to the block centre of the mark, plays a
 * sound there and starts the cooldown. Nothing here clears the mark, so it stays on the stack
 * across uses.
 */
package com.pridatra.arcane.item;

import com.pridatra.arcane.registry.ModSounds;

import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.component.LodestoneTracker;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The Archivist's Bookmark: sneak-used on a block it marks the block above; used through, it
 * returns its holder to the mark and rests for a while.
 */
public class ArchivistsBookmarkItem extends Item {

    /** Ticks of use before the return. */
    public static final int USE_TICKS = 40;
    /** Ticks before it can be used again. */
    public static final int COOLDOWN_TICKS = 200;

    public ArchivistsBookmarkItem(Properties properties) {
        super(properties);
    }

    /** The marked place, if any. */
    public static Optional<GlobalPos> mark(ItemStack stack) {
        LodestoneTracker tracker = stack.get(DataComponents.LODESTONE_TRACKER);
        // No tracker and a tracker without a target both give empty.
        return tracker == null ? Optional.empty() : tracker.target();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        // Uses without sneaking, or with no player, return PASS and change nothing, so other
        // handling can still run.
        if (player == null || !player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        BlockPos above = context.getClickedPos().above();
        context.getItemInHand().set(DataComponents.LODESTONE_TRACKER,
                new LodestoneTracker(Optional.of(GlobalPos.of(context.getLevel().dimension(), above)), false));
        context.getLevel().playSound(null, above, ModSounds.BOOKMARK_USE.get(), SoundSource.PLAYERS, 0.6f, 1.4f);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Without a mark the use fails at once and no draw starts.
        if (mark(player.getItemInHand(hand)).isEmpty()) {
            return InteractionResult.FAIL;
        }
        player.startUsingItem(hand);
        // CONSUME reports the use as taken while the draw runs for getUseDuration ticks.
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return USE_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Optional<GlobalPos> mark = mark(stack);
        // Clients and users that are not server players get the stack back unchanged, so the
        // teleport runs only on the server.
        if (!(entity instanceof ServerPlayer player) || mark.isEmpty()) {
            return stack;
        }
        ServerLevel target = player.level().getServer().getLevel(mark.get().dimension());
        // If the server has no level for the mark's dimension, the player stays in place and no
        // cooldown starts.
        if (target == null) {
            return stack;
        }
        BlockPos pos = mark.get().pos();
        // An empty relative set makes all coordinates absolute, and the player keeps their facing.
        // Example: a mark at (10, 64, -3) puts them at (10.5, 64, -2.5), the middle of the block.
        player.teleportTo(target, pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, Set.of(), player.getYRot(), player.getXRot(), true);
        target.playSound(null, pos, ModSounds.BOOKMARK_USE.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
        // The cooldown starts only after a teleport. The same stack is returned, so the item is
        // not used up.
        player.getCooldowns().addCooldown(stack, COOLDOWN_TICKS);
        return stack;
    }
}
