/*
 * Parses a line down the node tree, recursing into each usable child, and runs the command of the
 * node where the input ends.
 */
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Brigadier's CommandDispatcher: a tree of commands; a line is parsed word by word
 * down the tree and the command of the node it ends on runs.
 */
public class CommandDispatcher<S> {

    /** The nameless top of the tree, never parsed itself. */
    private final CommandNode<S> root = new LiteralCommandNode<>("", null, source -> true);

    /** Merges the command into the tree and returns its built node. */
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Parse<S> parse = parse(root, new StringReader(input), source, new HashMap<>());
        boolean leftOver = parse.cursor() < input.length();
        if (leftOver && parse.node() != root) {
            if (parse.errors().size() == 1) throw parse.errors().get(0);
            throw new CommandSyntaxException("Incorrect argument for command", input, parse.cursor());
        }
        Command<S> command = parse.node().getCommand();
        if (leftOver || command == null) throw new CommandSyntaxException("Unknown or incomplete command", input, parse.cursor());
        return command.run(new CommandContext<>(source, parse.arguments()));
    }

    /** Where parsing stopped: the last node matched, the cursor after it, and why its children failed. */
    private record Parse<S>(CommandNode<S> node, int cursor, Map<String, Object> arguments, List<CommandSyntaxException> errors) {}

    /**
     * Tries the children of {@code node} visible to the source, literals first, from the reader's
     * cursor. Returns the first branch that reaches the end of the input on a command, else the
     * branch that got furthest, else {@code node} itself with the children's errors.
     */
    private Parse<S> parse(CommandNode<S> node, StringReader reader, S source, Map<String, Object> arguments) {
        int start = reader.getCursor();
        List<CommandNode<S>> children = new ArrayList<>(node.getChildren());
        // Every usable child is tried, literals first; Brigadier tries only the literal matching
        // the next word when one exists.
        children.sort(Comparator.comparing(child -> !(child instanceof LiteralCommandNode)));
        List<CommandSyntaxException> errors = new ArrayList<>();
        Parse<S> best = null;
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> parsed = new HashMap<>(arguments);
            try {
                child.parse(reader, parsed);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw new CommandSyntaxException("Expected whitespace to end one argument, but found trailing data",
                            reader.getString(), reader.getCursor());
                }
            } catch (CommandSyntaxException e) {
                errors.add(e);
                continue;
            }
            Parse<S> found;
            if (reader.canRead(2)) {
                reader.skip();
                found = parse(child, reader, source, parsed);
            } else {
                found = new Parse<>(child, reader.getCursor(), parsed, List.of());
            }
            if (found.cursor() == reader.getString().length() && found.node().getCommand() != null) return found;
            if (best == null || found.cursor() > best.cursor()) best = found;
        }
        return best != null ? best : new Parse<>(node, start, arguments, errors);
    }
}
