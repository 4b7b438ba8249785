/*
 * Builds the /arcane knowledge command tree and carries out each subcommand on one or more target
 * players. The Brigadier tree routes each literal to one of five private handlers: learn, forget,
 * learnall, reset and list. Teaching goes through KnowledgeManager.learn, while forgetting and
 * resetting replace a player's whole Knowledge through the platform service. Every handler reports
 * back to the command source and returns a count that Brigadier passes on as the command result:
 * the number of players for changes, or the number of known enchantments for list.
 */
package com.pridatra.arcane.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pridatra.arcane.knowledge.Knowledge;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.platform.Services;

import java.util.Collection;
import java.util.LinkedHashMap;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.enchantment.Enchantment;

/**
 * /arcane knowledge — admin commands for shaping a player's knowledge directly (learning, forgetting, resetting and listing enchantments).
 * Gated behind gamemaster permissions. Tab-completes enchantment ids.
 */
public final class ArcaneCommand {
	private ArcaneCommand() {}

	/**
	 * The tier argument is optional for learn and learnall: the branch without it executes with
	 * Mastery.MAX_TIER. Brigadier rejects any typed tier outside 1 to MAX_TIER before a handler
	 * runs, so handlers never see an out-of-range tier.
	 */
	public static void register(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context) {
		dispatcher.register(Commands.literal("arcane")
				.requires(Commands.hasPermission(Commands.LEVEL_GAMEMASTERS))
				.then(Commands.literal("knowledge")
						.then(Commands.literal("learn")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("enchantment", ResourceArgument.resource(context, Registries.ENCHANTMENT))
												.executes(c -> learn(c, Mastery.MAX_TIER))
												.then(Commands.argument("tier", IntegerArgumentType.integer(1, Mastery.MAX_TIER))
														.executes(c -> learn(c, IntegerArgumentType.getInteger(c, "tier")))))))
						.then(Commands.literal("forget")
								.then(Commands.argument("targets", EntityArgument.players())
										.then(Commands.argument("enchantment", ResourceArgument.resource(context, Registries.ENCHANTMENT))
												.executes(ArcaneCommand::forget))))
						.then(Commands.literal("learnall")
								.then(Commands.argument("targets", EntityArgument.players())
										.executes(c -> learnAll(c, Mastery.MAX_TIER))
										.then(Commands.argument("tier", IntegerArgumentType.integer(1, Mastery.MAX_TIER))
												.executes(c -> learnAll(c, IntegerArgumentType.getInteger(c, "tier"))))))
						.then(Commands.literal("reset")
								.then(Commands.argument("targets", EntityArgument.players())
										.executes(ArcaneCommand::reset)))
						.then(Commands.literal("list")
								.then(Commands.argument("target", EntityArgument.player())
										.executes(ArcaneCommand::list)))));
	}

	/**
	 * Resolves the enchantment holder and the player selector, then teaches that one enchantment
	 * at the given tier to each resolved player. The selector can throw CommandSyntaxException,
	 * for example when it matches no players.
	 */
	private static int learn(CommandContext<CommandSourceStack> c, int tier) throws CommandSyntaxException {
		Holder.Reference<Enchantment> ench = ResourceArgument.getResource(c, "enchantment", Registries.ENCHANTMENT);
		Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
		for (ServerPlayer p : players) KnowledgeManager.learn(p, ench.key().identifier(), Mastery.ofTier(tier));
		c.getSource().sendSuccess(() -> Component.literal(
				"Taught " + ench.key().identifier() + " (tier " + tier + ") to " + players.size() + " player(s)"), true);
		// The result is the number of affected players, so a selector that matches three players
		// yields 3.
		return players.size();
	}

	private static int forget(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		Holder.Reference<Enchantment> ench = ResourceArgument.getResource(c, "enchantment", Registries.ENCHANTMENT);
		Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
		for (ServerPlayer p : players) {
			// The tiers map is copied before the removal so the map returned by get is never
			// changed in place. The copy is then stored as a new Knowledge. If the player did not
			// know the enchantment, the removal does nothing and the unchanged copy is still
			// stored.
			LinkedHashMap<Identifier, Integer> copy = new LinkedHashMap<>(KnowledgeManager.get(p).tiers());
			copy.remove(ench.key().identifier());
			Services.PLATFORM.setKnowledge(p, new Knowledge(copy));
		}
		c.getSource().sendSuccess(() -> Component.literal(
				"Made " + players.size() + " player(s) forget " + ench.key().identifier()), true);
		return players.size();
	}

	private static int learnAll(CommandContext<CommandSourceStack> c, int tier) throws CommandSyntaxException {
		Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
		// lookupOrThrow fails if the enchantment registry is missing. listElements is called again
		// inside the loop, so each player walks every registered enchantment, including ones added
		// by data packs.
		Registry<Enchantment> enchantments = c.getSource().registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
		for (ServerPlayer p : players) {
			enchantments.listElements().forEach(ref -> KnowledgeManager.learn(p, ref.key().identifier(), Mastery.ofTier(tier)));
		}
		c.getSource().sendSuccess(() -> Component.literal(
				"Taught every enchantment (tier " + tier + ") to " + players.size() + " player(s)"), true);
		return players.size();
	}

	private static int reset(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		Collection<ServerPlayer> players = EntityArgument.getPlayers(c, "targets");
		// Each target's Knowledge is replaced wholesale with Knowledge.EMPTY rather than having
		// entries removed one by one.
		for (ServerPlayer p : players) Services.PLATFORM.setKnowledge(p, Knowledge.EMPTY);
		c.getSource().sendSuccess(() -> Component.literal(
				"Cleared the knowledge of " + players.size() + " player(s)"), true);
		return players.size();
	}

	private static int list(CommandContext<CommandSourceStack> c) throws CommandSyntaxException {
		ServerPlayer p = EntityArgument.getPlayer(c, "target");
		Knowledge k = KnowledgeManager.get(p);
		// The false flag sends the message only to the caller, unlike the changing commands, which
		// also broadcast to admins. The tiers map is printed with its own toString.
		c.getSource().sendSuccess(() -> Component.literal(
				p.getName().getString() + " knows " + k.size() + " enchantments: " + k.tiers()), false);
		return k.size();
	}
}
