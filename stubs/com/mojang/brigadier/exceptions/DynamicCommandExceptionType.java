/*
 * Unlike Brigadier, messages are plain strings, and the exceptions made carry no exception type.
 */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

import java.util.function.Function;

/**
 * Stand-in for Brigadier's DynamicCommandExceptionType: makes exceptions whose message is built
 * from one value.
 */
public class DynamicCommandExceptionType {

    private final Function<Object, String> function;

    public DynamicCommandExceptionType(Function<Object, String> function) {
        this.function = function;
    }

    public CommandSyntaxException create(Object arg) {
        return new CommandSyntaxException(function.apply(arg));
    }

    public CommandSyntaxException createWithContext(StringReader reader, Object arg) {
        return new CommandSyntaxException(function.apply(arg), reader.getString(), reader.getCursor());
    }
}
