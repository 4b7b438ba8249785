package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Stand-in for Minecraft's FlyTowardsPositionParticle: starts at the position plus the offset
 * and flies in to the position over its lifetime, fading as its alpha says.
 */
public class FlyTowardsPositionParticle extends SingleQuadParticle {

    private final double xStart, yStart, zStart;
    private final Particle.LifetimeAlpha lifetimeAlpha;

    /**
     * isGlowing is ignored here, while Minecraft uses it to draw the particle at full brightness.
     */
    public FlyTowardsPositionParticle(ClientLevel level, double x, double y, double z, double dx, double dy, double dz, boolean isGlowing,
                                      Particle.LifetimeAlpha lifetimeAlpha, TextureAtlasSprite sprite) {
        super(level, x, y, z, sprite);
        this.xStart = x;
        this.yStart = y;
        this.zStart = z;
        this.xd = dx;
        this.yd = dy;
        this.zd = dz;
        this.lifetimeAlpha = lifetimeAlpha;
        this.hasPhysics = false;
        this.lifetime = (int) (random.nextFloat() * 10.0F) + 30;
        setPos(x + dx, y + dy, z + dz);
    }

    @Override
    public void tick() {
        xo = x;
        yo = y;
        zo = z;
        if (age++ >= lifetime) {
            remove();
            return;
        }
        float t = 1.0F - (float) age / lifetime;
        setPos(xStart + xd * t, yStart + yd * t, zStart + zd * t);
        setAlpha(lifetimeAlpha.currentAlphaForAge(age, lifetime, 0));
    }

    @Override
    protected Layer getLayer() {
        return Layer.TRANSLUCENT;
    }
}
