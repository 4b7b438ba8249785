package com.mojang.brigadier.exceptions;

/**
 * Stand-in for Brigadier's CommandSyntaxException: a message and, when there is input, the
 * position in it where the command went wrong.
 */
public class CommandSyntaxException extends Exception {

    private final String message;
    private final String input;
    private final int cursor;

    public CommandSyntaxException(String message) {
        this(message, null, -1);
    }

    public CommandSyntaxException(String message, String input, int cursor) {
        super(message);
        this.message = message;
        this.input = input;
        this.cursor = cursor;
    }

    /** The message, then for input "at position N: ...up to ten chars<--[HERE]". */
    @Override
    public String getMessage() {
        if (input == null || cursor < 0) return message;
        int from = Math.max(0, cursor - 10);
        // Brigadier caps the cursor at the input length; past the end, this substring throws.
        return message + " at position " + cursor + ": " + (from > 0 ? "..." : "") + input.substring(from, cursor) + "<--[HERE]";
    }
}
