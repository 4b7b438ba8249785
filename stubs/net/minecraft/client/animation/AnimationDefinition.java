package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Stand-in for Minecraft's AnimationDefinition: a clip of channels by part name, its length in
 * seconds and whether it loops.
 */
public record AnimationDefinition(float lengthInSeconds, boolean looping, Map<String, List<AnimationChannel>> boneAnimations) {

    /** Binds the clip to the parts of a model; an unknown part name fails. */
    public KeyframeAnimation bake(ModelPart root) {
        return KeyframeAnimation.bake(root, this);
    }

    public static final class Builder {
        private final float length;
        private boolean looping;
        private final Map<String, List<AnimationChannel>> animations = new LinkedHashMap<>();

        private Builder(float length) {
            this.length = length;
        }

        public static Builder withLength(float seconds) {
            return new Builder(seconds);
        }

        public Builder looping() {
            looping = true;
            return this;
        }

        public Builder addAnimation(String part, AnimationChannel channel) {
            animations.computeIfAbsent(part, p -> new ArrayList<>()).add(channel);
            return this;
        }

        public AnimationDefinition build() {
            return new AnimationDefinition(length, looping, animations);
        }
    }
}
