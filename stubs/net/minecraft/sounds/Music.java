package net.minecraft.sounds;

import net.minecraft.core.Holder;

/**
 * Stand-in for Minecraft's Music: a track, the delays between plays, and whether it cuts in.
 */
public record Music(Holder<SoundEvent> event, int minDelay, int maxDelay, boolean replaceCurrentMusic) {
}
