package net.minecraft.network.chat;

import java.util.List;

/**
 * Stand-in for Minecraft's Component: text, literal or translated, with a style and siblings.
 */
public interface Component {

    ComponentContents getContents();

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text, translated through the current Language, siblings appended. */
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().text());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    default MutableComponent copy() {
        MutableComponent copy = new MutableComponent(getContents());
        copy.setStyle(getStyle());
        getSiblings().forEach(copy::append);
        return copy;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new ComponentContents.Literal(text));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, null, args));
    }

    static MutableComponent translatableWithFallback(String key, String fallback, Object... args) {
        return new MutableComponent(new TranslatableContents(key, fallback, args));
    }

    static MutableComponent empty() {
        return literal("");
    }
}
