package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.AnimationState;

/**
 * Stand-in for Minecraft's KeyframeAnimation: a clip bound to a model's parts, applied at the
 * time since its animation state started.
 */
public final class KeyframeAnimation {

    private record Entry(ModelPart part, AnimationChannel channel) {}

    private final AnimationDefinition definition;
    private final List<Entry> entries;

    private KeyframeAnimation(AnimationDefinition definition, List<Entry> entries) {
        this.definition = definition;
        this.entries = entries;
    }

    static KeyframeAnimation bake(ModelPart root, AnimationDefinition definition) {
        Function<String, ModelPart> lookup = root.createPartLookup();
        List<Entry> entries = new ArrayList<>();
        definition.boneAnimations().forEach((name, channels) -> {
            ModelPart part = lookup.apply(name);
            if (part == null) throw new IllegalArgumentException("Cannot animate " + name + ", which does not exist in the model");
            for (AnimationChannel c : channels) entries.add(new Entry(part, c));
        });
        return new KeyframeAnimation(definition, entries);
    }

    public void apply(AnimationState state, float ageInTicks) {
        if (!state.isStarted()) return;
        float elapsed = (ageInTicks - state.startTick()) / 20.0F;
        // Minecraft lets the time of a clip that does not loop run on past its length, while here
        // it stops at the length; the pose is the same, since the search below holds the last
        // keyframe either way.
        float t = definition.looping() ? elapsed % definition.lengthInSeconds() : Math.min(elapsed, definition.lengthInSeconds());
        for (Entry e : entries) {
            Keyframe[] frames = e.channel.keyframes();
            int next = 0;
            while (next < frames.length - 1 && frames[next].timestamp() < t) next++;
            Keyframe a = frames[Math.max(0, next - 1)], b = frames[next];
            float span = b.timestamp() - a.timestamp();
            float fraction = span <= 0 ? 1 : Math.clamp((t - a.timestamp()) / span, 0, 1);
            e.channel.target().apply(e.part, b.interpolation().apply(a.target(), b.target(), fraction));
        }
    }
}
