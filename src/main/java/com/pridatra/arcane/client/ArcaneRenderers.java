/*
 * Binds client renderers for the mod's entities. register hands the renderer hook to the creature,
 * boss and mob helper classes, and binds the arcane bolt itself to a thrown-item renderer.
 * Humanoid is a shared renderer for mobs drawn with the zombie humanoid models in one fixed
 * texture. tex turns a short name into that texture path.
 */
package com.pridatra.arcane.client;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.client.boss.ArchivistClient;
import com.pridatra.arcane.client.creatures.CreatureRenderer;
import com.pridatra.arcane.client.mobsb.MobsBClient;
import com.pridatra.arcane.registry.ModEntities;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Mob;

/**
 * Renderer bindings.
 */
public final class ArcaneRenderers {

    private ArcaneRenderers() {}

    /**
     * Example: "ghoul" becomes arcane:textures/entity/ghoul.png.
     */
    private static Identifier tex(String name) {
        return ArcaneMod.id("textures/entity/" + name + ".png");
    }

    /** Wire every renderer binding into the supplied hook. */
    public static void register(ClientSinks.Renderers event) {
        CreatureRenderer.register(event);
        // The bolt is drawn as its item sprite at 1.4 times scale and at full brightness.
        event.register(ModEntities.ARCANE_BOLT.get(),
            ctx -> new ThrownItemRenderer(ctx, 1.4f, true));
        ArchivistClient.registerRenderers(event);
        MobsBClient.registerRenderers(event);
    }

    /**
     * A humanoid body in a given texture, using the zombie model for adults and the
     * baby zombie model for the young.
     */
    static final class Humanoid<T extends Mob>
        extends HumanoidMobRenderer<T, HumanoidRenderState, HumanoidModel<HumanoidRenderState>> {

        private final Identifier texture;

        /**
         * Both adult and baby zombie layers are baked so the base renderer can pick a model by the
         * mob's age. shadow is the shadow radius.
         */
        Humanoid(EntityRendererProvider.Context ctx, Identifier texture, float shadow) {
            super(ctx,
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE)),
                new HumanoidModel<>(ctx.bakeLayer(ModelLayers.ZOMBIE_BABY)),
                shadow);
            this.texture = texture;
        }

        @Override
        public HumanoidRenderState createRenderState() {
            return new HumanoidRenderState();
        }

        @Override
        public Identifier getTextureLocation(HumanoidRenderState state) {
            // Returns one texture for every render state, for adults and babies alike.
            return texture;
        }
    }
}
