package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's CharacterEvent: a typed character.
 */
public record CharacterEvent(int codepoint, int modifiers) {

    public CharacterEvent(int codepoint) {
        this(codepoint, 0);
    }

    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
