package net.minecraft.world.item;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Stand-in for Minecraft's BrushItem: used on a block it keeps brushing it, one stroke every
 * ten ticks, while the use lasts (the stand-in remembers the block instead of aiming each tick).
 */
public class BrushItem extends Item {

    private final Map<LivingEntity, BlockHitResult> targets = new WeakHashMap<>();

    public BrushItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        if (context.getPlayer() != null) {
            targets.put(context.getPlayer(), context.getHitResult());
            context.getPlayer().startUsingItem(context.getHand());
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        return 200;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BRUSH;
    }

    @Override
    public void onUseTick(Level level, LivingEntity user, ItemStack stack, int ticksRemaining) {
        BlockHitResult hit = targets.get(user);
        if (hit == null || (getUseDuration(stack, user) - ticksRemaining + 1) % 10 != 5 || !(level instanceof ServerLevel server)) return;
        if (server.getBlockEntity(hit.getBlockPos()) instanceof BrushableBlockEntity entity
                && entity.brush(server.getGameTime(), server, user, hit.getDirection(), stack)) {
            // A finished brush costs no durability here, unlike Minecraft, which also plays a
            // sound and shows dust with each stroke.
            targets.remove(user);
            user.releaseUsingItem();
        }
    }
}
