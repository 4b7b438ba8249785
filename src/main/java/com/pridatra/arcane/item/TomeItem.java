/*
 * Implements a readable tome. Using it starts holding the item only when the stack carries an
 * enchantment id. The hold lasts STUDY_TICKS and shows glyph particles, and finishUsingItem on the
 * server checks the id with KnowledgeManager, then calls learn at this item's mastery. Each item
 * instance carries a fixed Mastery while the enchantment id lives on the stack. The name and
 * tooltip read the same component, falling back to a blank-tome name and no extra lines when it is
 * absent.
 */
package com.pridatra.arcane.item;

import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.registry.ModComponents;
import com.pridatra.arcane.registry.ModParticles;
import com.pridatra.arcane.registry.ModSounds;
import com.pridatra.arcane.registry.ModTriggers;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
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
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * A single-use tome. The enchantment it teaches is named in its {@code TOME_ENCHANTMENT} component;
 * reading it through teaches that enchantment at this item's mastery, with particles, a sound and a
 * message ({@code message.arcane.tome.learned}, or {@code message.arcane.tome.deepened} once already
 * known). The book is spent.
 */
public class TomeItem extends Item {
    /** Ticks a tome takes to read. */
    public static final int STUDY_TICKS = 50;

    /**
     * Fixed per item instance; every stack of this item teaches at this tier, whichever
     * enchantment it names.
     */
    private final Mastery mastery;

    public TomeItem(Properties properties, Mastery mastery) {
        super(properties);
        this.mastery = mastery;
    }

    /** The mastery this item teaches. */
    public Mastery mastery() {
        return mastery;
    }

    /** Which enchantment a tome stack teaches, or null for a blank tome. */
    public static Identifier enchantmentOf(ItemStack stack) {
        // Returns null when the component is absent, and every method here treats null as a blank
        // tome.
        return stack.get(ModComponents.TOME_ENCHANTMENT.get());
    }

    /** A tome stack for the given enchantment. */
    public static ItemStack create(TomeItem item, Identifier enchantment) {
        ItemStack stack = new ItemStack(item);
        // The new stack has the default count of one.
        stack.set(ModComponents.TOME_ENCHANTMENT.get(), enchantment);
        return stack;
    }

    /** Display name for an enchantment id. */
    public static Component enchantmentName(Identifier id) {
        // toLanguageKey builds enchantment.<namespace>.<path>, so an id a:b gives the key
        // enchantment.a.b.
        return Component.translatable(id.toLanguageKey("enchantment"));
    }

    @Override
    public Component getName(ItemStack stack) {
        Identifier id = enchantmentOf(stack);
        if (id == null) {
            return Component.translatable("item.arcane.tome.blank");
        }
        // The enchantment's display name fills the argument of the item.arcane.tome pattern.
        return Component.translatable("item.arcane.tome", enchantmentName(id));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Blank tomes fail without starting the use.
        if (enchantmentOf(stack) == null) {
            return InteractionResult.FAIL;
        }
        // Starting the use begins the STUDY_TICKS countdown, and CONSUME marks the interaction as
        // handled.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // 50 ticks is 2.5 seconds at the normal 20 ticks per second.
        return STUDY_TICKS;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksRemaining) {
        // Glyphs about the reader's head every five ticks while the tome is read.
        if (level instanceof ServerLevel server && ticksRemaining % 5 == 0) {
            // The remaining count drops from the 50-tick duration, so a burst of three particles
            // falls at each multiple of five while the read goes on.
            server.sendParticles(ModParticles.PORTAL_GLYPH.get(),
                    entity.getX(), entity.getEyeY() - 0.2, entity.getZ(), 3, 0.3, 0.3, 0.3, 0.6);
        }
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        // Clients and non-player users get the stack back unchanged; only a server player can
        // learn.
        if (!(entity instanceof ServerPlayer player)) {
            return stack;
        }
        Identifier id = enchantmentOf(stack);
        if (id == null) {
            return stack;
        }
        // An enchantment the knowledge records don't admit teaches nothing.
        if (!KnowledgeManager.exists(player, id)) {
            player.sendOverlayMessage(Component.translatable("message.arcane.tome.unknown")
                    .withStyle(ChatFormatting.RED));
            return stack;
        }
        // Read before learn so the message can tell a first lesson from a deepened one.
        Mastery before = KnowledgeManager.mastery(player, id);
        if (!KnowledgeManager.learn(player, id, mastery)) {
            // Nothing new to learn: the book is not consumed.
            player.sendOverlayMessage(Component.translatable("message.arcane.tome.known",
                    enchantmentName(id)).withStyle(ChatFormatting.GRAY));
            return stack;
        }
        // The sound, particles, message, trigger and consumption happen only after a successful
        // learn.
        level.playSound(null, player.blockPosition(), ModSounds.STUDY_COMPLETE.get(),
                SoundSource.PLAYERS, 1.0f, 1.0f);
        if (level instanceof ServerLevel server) {
            server.sendParticles(ModParticles.PORTAL_GLYPH.get(),
                    player.getX(), player.getEyeY(), player.getZ(), 40, 0.5, 0.6, 0.5, 1.0);
        }
        player.sendOverlayMessage(Component.translatable(
                before.known() ? "message.arcane.tome.deepened" : "message.arcane.tome.learned",
                enchantmentName(id),
                Component.translatable("mastery.arcane." + mastery.tier())).withStyle(ChatFormatting.AQUA));
        // Passes the tier just taught, not the earlier one.
        ModTriggers.ARCANE.get().trigger(player, "learned", mastery.tier());
        // Takes one from this same stack, which is then returned.
        stack.consume(1, player);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                TooltipDisplay display, Consumer<Component> lines, TooltipFlag flag) {
        Identifier id = enchantmentOf(stack);
        if (id == null) {
            return;
        }
        // The tier shown comes from this item's mastery field, not from the stack.
        lines.accept(Component.translatable("tooltip.arcane.tome.teaches",
                Component.translatable("mastery.arcane." + mastery.tier())).withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.arcane.tome.use").withStyle(ChatFormatting.DARK_GRAY));
    }
}
