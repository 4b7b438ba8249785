/*
 * Unlike Brigadier, the message is a plain string, and the exceptions made carry no type.
 */
package com.mojang.brigadier.exceptions;

import com.mojang.brigadier.StringReader;

/**
 * Stand-in for Brigadier's SimpleCommandExceptionType: makes exceptions with a fixed message.
 */
public class SimpleCommandExceptionType {

    private final String message;

    public SimpleCommandExceptionType(String message) {
        this.message = message;
    }

    public CommandSyntaxException create() {
        return new CommandSyntaxException(message);
    }

    public CommandSyntaxException createWithContext(StringReader reader) {
        return new CommandSyntaxException(message, reader.getString(), reader.getCursor());
    }
}
