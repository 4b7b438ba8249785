/*
 * Adds explanatory lines to item tooltips. Items from this mod get a translated description when a
 * key for them exists. Tomes and enchanted gear get a summary of what the viewing player already
 * knows and what they could learn. onTooltip gathers these lines in a separate list and inserts
 * them as one block, placed before the advanced-mode id line when one is found. Player knowledge
 * comes from KnowledgeManager, and gear lessons come from DeconstructionMenu.lessonsFor.
 * forceDetail or the shift key decides whether gear lists one line per enchantment.
 */
package com.pridatra.arcane.client;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.lectern.DeconstructionMenu;
import com.pridatra.arcane.logic.Mastery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Explains arcane items in place.
 */

public final class ArcaneTooltips {

    /**
     * Whether gear should unfold its breakdown without waiting on shift.
     */
    public static boolean forceDetail = false;

    private ArcaneTooltips() {}

    public static void onTooltip(ItemStack stack, Player viewer,
                                 TooltipFlag flags, List<Component> tip) {
        // Gathered apart so everything can be inserted at a single index once the position is
        // known.
        List<Component> extra = new ArrayList<>();

        // 1. Items with some mechanic need more explanation than can be crammed into the tooltip.
        Identifier itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        if (itemId.getNamespace().equals(ArcaneMod.MODID)) {
            String key = "tooltip.arcane.item." + itemId.getPath();
            // Only keys with a translation add a line, so an item without one shows no raw key.
            if (Language.getInstance().has(key)) {
                extra.add(Component.translatable(key).withStyle(ChatFormatting.GRAY));
            }
        }

        // 2. Magic items get a preface depending on the players current knowledge level.
        Player player = viewer != null ? viewer : Minecraft.getInstance().player;
        // With no viewer and no client player, the knowledge lines are skipped; the item
        // description still shows.
        if (player != null) {
            // Tomes are checked first, so an enchanted tome never gets the gear breakdown.
            if (stack.getItem() instanceof TomeItem tome) {
                tome(extra, player, stack, tome);
            } else if (DeconstructionMenu.hasEnchantments(stack)) {
                gear(extra, player, stack);
            }
        }

        if (extra.isEmpty()) return;

        // Inserted before any advanced-mode registry id line, so that one stays last.
        int at = tip.size();
        // Scans upward from the bottom and stops before index 0, the name line. If no line starts
        // with the id, at stays at tip.size() and the lines go at the end.
        if (flags.isAdvanced()) {
            for (int i = tip.size() - 1; i > 0; i--) {
                String s = tip.get(i).getString();
                if (s.equals(itemId.toString()) || s.startsWith(itemId.toString())) {
                    at = i; break;
                }
            }
        }
        tip.addAll(at, extra);
    }

    private static void tome(List<Component> out, Player player, ItemStack stack, TomeItem tome) {
        Identifier id = TomeItem.enchantmentOf(stack);
        // A tome with no stored enchantment adds no knowledge lines.
        if (id == null) return;
        Mastery now = KnowledgeManager.mastery(player, id);
        Mastery teaches = tome.mastery();

        // An unknown enchantment shows the tier the tome would teach.
        if (!now.known()) {
            out.add(Component.translatable("tooltip.arcane.know.unknown")
                .withColor(ArcaneUi.WELL_MUTED));
            out.add(Component.translatable("tooltip.arcane.know.learn", ArcaneUi.masteryName(teaches.tier()))
                .withStyle(ChatFormatting.GREEN));
        } else {
            out.add(Component.translatable("tooltip.arcane.know.tier", ArcaneUi.masteryName(now.tier()))
                .withColor(ArcaneUi.tierColor(now.tier())));
            // The raise line appears only when the tome's tier is strictly higher. For example,
            // with tier 2 known and a tier 1 tome, the "nothing" line shows instead.
            if (teaches.tier() > now.tier()) {
                out.add(Component.translatable("tooltip.arcane.know.raise", ArcaneUi.masteryName(teaches.tier()))
                    .withStyle(ChatFormatting.GREEN));
            } else {
                out.add(Component.translatable("tooltip.arcane.know.nothing")
                    .withStyle(ChatFormatting.DARK_GRAY));
            }
        }

        // The payoff line: reading it teaches whichever is higher, so that is what is shown.
        Mastery shown = teaches.tier() > now.tier() ? teaches : now;
        // Example: with tier 1 known and a tier 3 tome, this line shows tier 3's name, refinements
        // and roll bonus.
        out.add(Component.translatable("tooltip.arcane.know.effect",
            ArcaneUi.masteryName(shown.tier()), shown.refinements(), shown.rollBonus())
            .withStyle(ChatFormatting.DARK_GRAY));
    }

    private static void gear(List<Component> out, Player player, ItemStack stack) {
        List<DeconstructionMenu.Lesson> lessons = DeconstructionMenu.lessonsFor(player, stack);
        // A blank line separates the knowledge block from the lines above it.
        out.add(Component.empty());
        int knownCount = 0;
        for (DeconstructionMenu.Lesson l : lessons)
            if (KnowledgeManager.mastery(player, l.id()).known()) knownCount++;
        // The text turns muted once every lesson is known, for example 3 of 3. An item with no
        // lessons reads 0 of 0 and is also muted.
        out.add(Component.translatable("tooltip.arcane.know.summary", knownCount, lessons.size())
            .withColor(knownCount == lessons.size() ? ArcaneUi.WELL_MUTED : ArcaneUi.CYAN));

        // A summary says how much lives here; shift says which.
        if (!forceDetail && !Minecraft.getInstance().hasShiftDown()) {
            // Without shift or forceDetail, only the summary and this hint show.
            out.add(Component.translatable("tooltip.arcane.know.shift")
                .withStyle(ChatFormatting.DARK_GRAY));
            return;
        }

        // One line per lesson, coloured by the known tier, or gray when the enchantment is
        // unknown.
        for (DeconstructionMenu.Lesson l : lessons) {
            Component name = TomeItem.enchantmentName(l.id());
            Mastery now = KnowledgeManager.mastery(player, l.id());
            if (now.known()) {
                out.add(Component.literal(" ").append(Component.translatable(
                    "tooltip.arcane.know.line.known", name, ArcaneUi.masteryName(now.tier())))
                    .withColor(ArcaneUi.tierColor(now.tier())));
            } else {
                out.add(Component.literal(" ").append(Component.translatable(
                    "tooltip.arcane.know.line.unknown", name)).withStyle(ChatFormatting.GRAY));
            }
            // When the lesson's gain flag is set, a green line follows naming the tier of its
            // result.
            if (l.gain()) {
                out.add(Component.translatable(
                    "tooltip.arcane.know.line.teach", ArcaneUi.masteryName(l.result().tier()))
                    .withStyle(ChatFormatting.GREEN));
            }
        }
    }
}
