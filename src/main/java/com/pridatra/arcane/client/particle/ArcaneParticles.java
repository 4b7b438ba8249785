/*
 * Registers client factories for three particle types and defines the classes for two of them.
 * Each factory receives the spawn position and velocity and builds a particle from that type's
 * sprite set. The glyph reuses the vanilla fly-towards particle with a random cyan tint and a
 * larger size. Both the mote and the ink drop run the base tick first, return early once removed,
 * and then adjust sprite, motion and alpha each tick. The ink drop records the tick it lands on,
 * which switches it from falling to a short, fading splash.
 */
package com.pridatra.arcane.client.particle;

import com.pridatra.arcane.client.ClientSinks;
import com.pridatra.arcane.registry.ModParticles;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.FlyTowardsPositionParticle;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.util.Mth;

/** Provider factories for the mod's particles. */
public final class ArcaneParticles {
    private ArcaneParticles() {}

    public static void register(final ClientSinks.Particles event) {
        event.sprites(ModParticles.LUMEN_MOTE.get(), sprites -> (o, level, x, y, z, dx, dy, dz, random) ->
                new LumenMote(level, x, y, z, dx, dy, dz, sprites));
        event.sprites(ModParticles.INK_DROP.get(), sprites -> (o, level, x, y, z, dx, dy, dz, random) ->
                new InkDrop(level, x, y, z, dx, dy, dz, sprites));
        // cyan-tinted glyph flying toward a position
        event.sprites(ModParticles.PORTAL_GLYPH.get(), sprites -> (o, level, x, y, z, dx, dy, dz, random) -> {
            final FlyTowardsPositionParticle p = new FlyTowardsPositionParticle(level, x, y, z, dx, dy, dz, true,
                    new Particle.LifetimeAlpha(0.0f, 1.0f, 0.0f, 0.25f), sprites.get(random));
            // shade runs from 0.8 to 1.0 and multiplies every channel, so a shade of 0.9 gives the
            // colour (0.495, 0.855, 0.9).
            final float shade = 0.8f + random.nextFloat() * 0.2f;
            p.setColor(0.55f * shade, 0.95f * shade, 1.0f * shade);
            p.scale(1.6f);
            return p;
        });
    }

    /** Drifting warm glow mote with a sine breeze that fades out over the last part of its life. */
    static final class LumenMote extends SingleQuadParticle {
        private final SpriteSet sprites;
        /**
         * Each mote gets a random offset so that motes spawned together do not sway in step.
         */
        private final float phase;

        LumenMote(final ClientLevel level, final double x, final double y, final double z,
                  final double dx, final double dy, final double dz, final SpriteSet sprites) {
            super(level, x, y, z, sprites.first());
            this.sprites = sprites;
            this.xd = dx;
            this.yd = dy;
            this.zd = dz;
            this.friction = 0.94f;
            this.gravity = -0.02f; // drifts upward rather than falls
            this.hasPhysics = false;
            // Lifetime is 28 to 55 ticks.
            this.lifetime = 28 + this.random.nextInt(28);
            this.quadSize = 0.07f + this.random.nextFloat() * 0.05f;
            this.phase = this.random.nextFloat() * Mth.TWO_PI;
            final float warm = this.random.nextFloat() * 0.15f;
            this.setColor(1.0f, 0.9f + warm * 0.5f, 0.75f + warm);
            // Picks the frame for the current age, which also sets the first frame before the
            // first tick runs.
            this.setSpriteFromAge(sprites);
        }

        @Override
        public void tick() {
            super.tick();
            // The base tick can remove the particle once its age passes its lifetime; returning
            // here stops any change to a dead particle.
            if (this.removed) return;
            this.setSpriteFromAge(this.sprites);
            // Small sine and cosine nudges to the x and z velocity trace a slow, wandering breeze,
            // damped by the 0.94 friction.
            this.xd += Mth.sin(this.age * 0.35f + this.phase) * 0.0025;
            this.zd += Mth.cos(this.age * 0.31f + this.phase) * 0.0025;
            final float t = (float) this.age / this.lifetime;
            // Alpha stays full for the first 60% of life, then fades linearly: at t 0.8 it is 0.5,
            // and at t 1 it is 0.
            this.setAlpha(t < 0.6f ? 1.0f : Math.max(0.0f, (1.0f - t) / 0.4f));
        }

        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }

        public int getLightCoords(final float partialTick) {
            return 0xF000F0; // self-lit full brightness
        }
    }

    /** Falling ink drop that lands as a brief splash and fades out. */
    static final class InkDrop extends SingleQuadParticle {
        private final SpriteSet sprites;
        /**
         * -1 means the drop has not landed yet; otherwise the field holds the age at landing,
         * which the fade counts from.
         */
        private int landedAt = -1;

        InkDrop(final ClientLevel level, final double x, final double y, final double z,
                final double dx, final double dy, final double dz, final SpriteSet sprites) {
            super(level, x, y, z, sprites.first());
            this.sprites = sprites;
            this.xd = dx;
            this.yd = dy;
            this.zd = dz;
            this.gravity = 0.9f;
            this.friction = 0.98f;
            this.lifetime = 60;
            this.quadSize = 0.06f + this.random.nextFloat() * 0.03f;
            // A 0.02 collision box keeps ground contact close to the drop's center rather than its
            // drawn size.
            this.setSize(0.02f, 0.02f);
        }

        @Override
        public void tick() {
            super.tick();
            if (this.removed) return;
            // The landing check runs only once, on the first tick that onGround is seen.
            if (this.onGround && this.landedAt < 0) {
                this.landedAt = this.age;
                // An age equal to the lifetime picks the last frame of the sprite set.
                this.setSprite(this.sprites.get(1, 1)); // settled blob
                this.quadSize *= 1.6f;
                this.xd = 0.0;
                this.zd = 0.0;
                // Zero gravity and zero horizontal speed hold the splash where it landed.
                this.gravity = 0.0f;
                // Math.min keeps the 60-tick cap: landing at age 30 ends the drop at 54, while
                // landing at age 50 keeps 60, so it is removed 10 ticks into the fade.
                this.lifetime = Math.min(this.lifetime, this.age + 24); // ~1s splash fade
            }
            if (this.landedAt >= 0) {
                // Alpha falls linearly over 24 ticks after landing, so 12 ticks in it is 0.5.
                this.setAlpha(Math.max(0.0f, 1.0f - (this.age - this.landedAt) / 24.0f));
            }
        }

        protected Layer getLayer() {
            return Layer.TRANSLUCENT;
        }
    }
}
