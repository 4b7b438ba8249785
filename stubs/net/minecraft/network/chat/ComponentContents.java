package net.minecraft.network.chat;

/**
 * Stand-in for Minecraft's ComponentContents: what a component says before its siblings.
 */
public interface ComponentContents {

    /**
     * The game's interface has no text().
     */
    String text();

    record Literal(String text) implements ComponentContents {
    }
}
