/*
 * Runs the arcane knowledge commands through the server's real command dispatcher as a test
 * player, then checks both what KnowledgeManager holds and the text the commands sent back. Every
 * run call builds a fresh command source whose output goes into the shared feedback list, so
 * assertions read feedback by the order of messages across a whole test. JUnit creates a new
 * instance for each test method by default, so the list starts empty in each test.
 */
package com.pridatra.arcane.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.logic.Mastery;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;

import org.junit.jupiter.api.Test;

class ArcaneCommandTest {

    private static final Identifier SHARPNESS = Identifier.withDefaultNamespace("sharpness");

    /**
     * Holds every message the source receives, successes and errors alike, in arrival order; a
     * command that sends zero or two messages shifts every later index a test reads.
     */
    private final List<String> feedback = new ArrayList<>();

    private void run(ServerPlayer player, LevelBasedPermissionSet permissions, String command) {
        // The player is both the executing entity and the origin of position and level, so "@s"
        // resolves to it, while permission checks use the given set instead of the player's own
        // level.
        CommandSourceStack source = new CommandSourceStack(c -> feedback.add(c.getString()), player.position(), player.level(),
                permissions, player.getScoreboardName(), player.server, player);
        // Parse and permission errors arrive as messages on the source rather than as exceptions,
        // which is why the refusal test can read them from feedback.
        player.server.getCommands().performPrefixedCommand(source, command);
    }

    @Test
    void learnThenListShowsTheTierAndTheDefaultTierIsThree() {
        ServerPlayer p = TestGame.player();
        // The learn reply takes feedback index 0, so the list reply read below is index 1.
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge learn @s minecraft:sharpness 2");
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge list @s");
        assertEquals(p.getScoreboardName() + " knows 1 enchantments: {minecraft:sharpness=2}", feedback.get(1));
        // With no tier given, learn grants MASTERED, the default the test name calls tier three.
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge learn @s arcane:ink_bound");
        assertEquals(Mastery.MASTERED, KnowledgeManager.mastery(p, Identifier.fromNamespaceAndPath("arcane", "ink_bound")));
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge forget @s minecraft:sharpness");
        assertEquals(Mastery.NONE, KnowledgeManager.mastery(p, SHARPNESS));
        // learnall covers every enchantment in the registry, so the known count must equal the
        // registry's key count.
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge learnall @s 1");
        assertEquals(p.level().registryAccess().lookupOrThrow(net.minecraft.core.registries.Registries.ENCHANTMENT).keySet().size(),
                KnowledgeManager.get(p).size());
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge reset @s");
        assertEquals(0, KnowledgeManager.get(p).size());
    }

    @Test
    void badTiersUnknownIdsAndLowPermissionsAreRefused() {
        ServerPlayer p = TestGame.player();
        // Each of the three refused commands adds exactly one message, giving indices 0, 1 and 2
        // below, and none of them adds knowledge.
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge learn @s minecraft:sharpness 4");
        run(p, LevelBasedPermissionSet.GAMEMASTER, "/arcane knowledge learn @s minecraft:no_such_thing");
        // With the ALL permission set the branch is not visible to the source, so the dispatcher
        // answers as if the command did not exist.
        run(p, LevelBasedPermissionSet.ALL, "/arcane knowledge learn @s minecraft:sharpness");
        assertEquals(0, KnowledgeManager.get(p).size());
        assertTrue(feedback.get(0).startsWith("Integer must not be more than 3"), feedback.get(0));
        assertTrue(feedback.get(1).startsWith("Can't find element 'minecraft:no_such_thing'"), feedback.get(1));
        assertTrue(feedback.get(2).startsWith("Unknown or incomplete command"), feedback.get(2));
    }
}
