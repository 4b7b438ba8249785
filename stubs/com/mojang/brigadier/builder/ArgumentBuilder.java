package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Stand-in for Brigadier's ArgumentBuilder: collects a node's children, requirement and command,
 * then builds the node; {@code T} is the builder's own type.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {

    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    Command<S> command;
    Predicate<S> requirement = source -> true;

    /**
     * Brigadier builds the child at once; here it is built later in build, so later edits to its
     * builder still apply.
     */
    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return self();
    }

    /** A node whose requirement refuses the source is hidden from it. */
    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    public abstract CommandNode<S> build();

    /** Builds the children into {@code node}. */
    <N extends CommandNode<S>> N withChildren(N node) {
        for (ArgumentBuilder<S, ?> argument : arguments) node.addChild(argument.build());
        return node;
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
