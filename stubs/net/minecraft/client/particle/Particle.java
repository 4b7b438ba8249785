package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.AABB;

/**
 * Stand-in for Minecraft's Particle: moves by its motion under gravity and friction, stops on
 * blocks when it has physics, and is removed at the end of its lifetime.
 */
public abstract class Particle {

    protected final ClientLevel level;
    protected final RandomSource random = RandomSource.create();
    protected double x, y, z;
    protected double xo, yo, zo;
    protected double xd, yd, zd;
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float friction = 0.98F;
    protected boolean hasPhysics = true;
    protected boolean onGround;
    protected boolean removed;
    protected float rCol = 1, gCol = 1, bCol = 1, alpha = 1;
    protected float bbWidth = 0.6F, bbHeight = 1.8F;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        // Leaves the box at 0.6 by 1.8; Minecraft's constructor shrinks it to 0.2 by 0.2.
        setPos(x, y, z);
        xo = x;
        yo = y;
        zo = z;
        lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void setColor(float r, float g, float b) { rCol = r; gCol = g; bCol = b; }
    public void setAlpha(float a) { alpha = a; }
    public void setLifetime(int ticks) { lifetime = ticks; }
    public int getLifetime() { return lifetime; }
    public boolean isAlive() { return !removed; }
    public void remove() { removed = true; }
    public Particle scale(float factor) { setSize(0.2F * factor, 0.2F * factor); return this; }

    protected void setSize(float width, float height) {
        bbWidth = width;
        bbHeight = height;
    }

    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        yd -= 0.04 * gravity;
        move(xd, yd, zd);
        // No 0.7 slowdown of horizontal motion on the ground here, which Minecraft's tick adds
        // after friction.
        xd *= friction;
        yd *= friction;
        zd *= friction;
    }

    public void move(double dx, double dy, double dz) {
        if (hasPhysics) {
            AABB box = new AABB(x - bbWidth / 2, y, z - bbWidth / 2, x + bbWidth / 2, y + bbHeight, z + bbWidth / 2);
            // A blocked axis is cancelled outright, not moved up to the block face as in
            // Minecraft.
            if (dy != 0 && !level.noBlockCollision(box.move(0, dy, 0))) {
                onGround = dy < 0;
                dy = 0;
                yd = 0;
            }
            if (dx != 0 && !level.noBlockCollision(box.move(dx, dy, 0))) dx = xd = 0;
            if (dz != 0 && !level.noBlockCollision(box.move(dx, dy, dz))) dz = zd = 0;
        }
        setPos(x + dx, y + dy, z + dz);
    }

    /** Alpha from a start to an end value over a part of the lifetime. */
    public record LifetimeAlpha(float startAlpha, float endAlpha, float startAtNormalizedAge, float endAtNormalizedAge) {
        public float currentAlphaForAge(int age, int lifetime, float partialTick) {
            float t = (age + partialTick) / lifetime;
            float f = Mth.clamp((t - startAtNormalizedAge) / Math.max(1.0E-5F, endAtNormalizedAge - startAtNormalizedAge), 0, 1);
            return Mth.lerp(f, startAlpha, endAlpha);
        }
    }
}
