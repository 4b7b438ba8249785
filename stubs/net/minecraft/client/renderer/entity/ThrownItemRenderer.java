package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.ThrownItemRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;

/**
 * Stand-in for Minecraft's ThrownItemRenderer: a flying entity drawn as its item.
 */
public class ThrownItemRenderer<T extends Entity> extends EntityRenderer<T, ThrownItemRenderState> {

    private final float scale;
    private final boolean fullBright;

    public ThrownItemRenderer(EntityRendererProvider.Context context, float scale, boolean fullBright) {
        super(context);
        this.scale = scale;
        this.fullBright = fullBright;
    }

    @Override
    public ThrownItemRenderState createRenderState() {
        return new ThrownItemRenderState();
    }

    @Override
    public void extractRenderState(T entity, ThrownItemRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        // Only a Fireball's item is read, unlike Minecraft, which reads the item of any
        // ItemSupplier. scale and fullBright are never read here.
        if (entity instanceof Fireball fireball) state.item = fireball.getItem();
    }
}
