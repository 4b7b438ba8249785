package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/**
 * Stand-in for Minecraft's SingleQuadParticle: a particle drawn as one sprite.
 */
public abstract class SingleQuadParticle extends Particle {

    protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
    protected TextureAtlasSprite sprite;

    protected SingleQuadParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite) {
        super(level, x, y, z);
        this.sprite = sprite;
    }

    public TextureAtlasSprite sprite() {
        return sprite;
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    public void setSpriteFromAge(SpriteSet sprites) {
        if (!removed) setSprite(sprites.get(age, lifetime));
    }

    @Override
    public Particle scale(float factor) {
        quadSize *= factor;
        return super.scale(factor);
    }

    protected abstract Layer getLayer();

    /**
     * Always full brightness here; Minecraft reads the block and sky light at the particle's
     * position.
     */
    public int getLightCoords(float partialTick) {
        return 0xF000F0;
    }

    public enum Layer {
        OPAQUE, TRANSLUCENT
    }
}
