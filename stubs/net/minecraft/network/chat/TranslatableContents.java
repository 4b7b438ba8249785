package net.minecraft.network.chat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.locale.Language;

/**
 * Stand-in for Minecraft's TranslatableContents: a language key and its arguments, filled into
 * the translation's %s and %1$s slots.
 */
public record TranslatableContents(String key, String fallback, Object[] args) implements ComponentContents {

    private static final Pattern SLOT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    public String getKey() {
        return key;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        String format = Language.getInstance().getOrDefault(key, fallback != null ? fallback : key);
        Matcher m = SLOT.matcher(format);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String arg;
            if (m.group(2).equals("%")) {
                arg = "%";
            } else {
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                // A missing argument becomes an empty string here; the game's class treats it as a
                // format error and shows the raw pattern.
                arg = index < args.length ? (args[index] instanceof Component c ? c.getString() : String.valueOf(args[index])) : "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(arg));
        }
        m.appendTail(out);
        return out.toString();
    }
}
