package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.resources.Identifier;

/**
 * Stand-in for Minecraft's SoundEvent: a sound's id (the stand-in plays nothing).
 */
public record SoundEvent(Identifier location, Optional<Float> fixedRange) {

    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location, Optional.empty());
    }

    public static SoundEvent createFixedRangeEvent(Identifier location, float range) {
        return new SoundEvent(location, Optional.of(range));
    }
}
