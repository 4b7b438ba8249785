package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * Stand-in for Minecraft's Font: text widths from the characters (6 pixels, 2 for the narrow
 * marks, 4 for a space and a few thin letters) and word wrapping by them.
 */
public class Font {

    public final int lineHeight = 9;

    private static int charWidth(char c) {
        return switch (c) {
            case '.', ',', ':', ';', '!', '\'', '|', 'i' -> 2;
            case 'l', '`' -> 3;
            case ' ', 'I', 't', '[', ']', '(', ')', '*' -> 4;
            case 'f', 'k', '<', '>', '"' -> 5;
            default -> 6;
        };
    }

    /**
     * Every char counts here, section-sign formatting codes included, and each width comes from
     * the fixed table above; Minecraft's Font skips formatting codes and takes widths from its
     * glyphs.
     */
    public int width(String text) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) w += charWidth(text.charAt(i));
        return w;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(text.text());
    }

    /** The longest start of the text that fits the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            w += charWidth(text.charAt(i));
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** Word-wrapped lines no wider than the width (a word wider than it is cut). */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ")) {
                String candidate = line.isEmpty() ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line = new StringBuilder(candidate);
                    continue;
                }
                if (!line.isEmpty()) lines.add(new FormattedCharSequence(line.toString()));
                while (width(word) > maxWidth && maxWidth > 0) {
                    String part = plainSubstrByWidth(word, maxWidth);
                    if (part.isEmpty()) part = word.substring(0, 1);
                    lines.add(new FormattedCharSequence(part));
                    word = word.substring(part.length());
                }
                line = new StringBuilder(word);
            }
            lines.add(new FormattedCharSequence(line.toString()));
        }
        return lines;
    }
}
