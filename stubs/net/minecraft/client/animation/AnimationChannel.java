package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;

/**
 * Stand-in for Minecraft's AnimationChannel: keyframes for one property of a part.
 */
public record AnimationChannel(Target target, Keyframe... keyframes) {

    /** Adds a value to a part's property. */
    public interface Target {
        void apply(ModelPart part, float[] value);
    }

    /** The value between two keyframes, at a fraction of the way. */
    public interface Interpolation {
        float[] apply(float[] from, float[] to, float fraction);
    }

    public static final class Targets {
        private Targets() {}

        public static final Target POSITION = (p, v) -> {
            p.x += v[0];
            p.y += v[1];
            p.z += v[2];
        };
        public static final Target ROTATION = (p, v) -> {
            p.xRot += v[0];
            p.yRot += v[1];
            p.zRot += v[2];
        };
        public static final Target SCALE = (p, v) -> {
            p.xScale += v[0];
            p.yScale += v[1];
            p.zScale += v[2];
        };
    }

    public static final class Interpolations {
        private Interpolations() {}

        public static final Interpolation LINEAR = (a, b, t) ->
                new float[] {Mth.lerp(t, a[0], b[0]), Mth.lerp(t, a[1], b[1]), Mth.lerp(t, a[2], b[2])};
        /** Eased between the two keyframes (the stand-in does not look at the neighbours). */
        public static final Interpolation CATMULLROM = (a, b, t) -> LINEAR.apply(a, b, t * t * (3 - 2 * t));
    }
}
