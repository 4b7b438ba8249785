/*
 * Connects the shared client code to Fabric when the client starts. It registers the two menu
 * screens and gives the shared renderer, model-layer and particle code small sink objects that
 * pass each call on to the matching Fabric registry. It also hooks the study bar, the per-tick
 * handler and item tooltips into Fabric events. When the arcane.shots system property is set, it
 * installs ShotHarness with hooks onto client tick, server tick, death and damage events. Last, it
 * sets ArcaneMod.openCodex so shared code can open the codex screen.
 */
package com.pridatra.arcane.fabric.client;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.client.ArcaneFeedback;
import com.pridatra.arcane.client.ArcaneLecternScreen;
import com.pridatra.arcane.client.ArcaneRenderers;
import com.pridatra.arcane.client.ArcaneTooltips;
import com.pridatra.arcane.client.ClientSinks;
import com.pridatra.arcane.client.CodexScreen;
import com.pridatra.arcane.client.DeconstructionScreen;
import com.pridatra.arcane.client.boss.ArchivistClient;
import com.pridatra.arcane.client.creatures.CreatureLayers;
import com.pridatra.arcane.client.mobsb.MobsBClient;
import com.pridatra.arcane.client.particle.ArcaneParticles;
import com.pridatra.arcane.client.shots.ShotHarness;
import com.pridatra.arcane.registry.ModMenus;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Binds the platform-neutral client wiring to Fabric's client registries. */
public final class ArcaneFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        // Each factory receives the menu, player inventory and title that the client builds when
        // the server opens a menu of that type.
        MenuScreens.register(ModMenus.LECTERN.get(),
                (menu, inventory, title) -> new ArcaneLecternScreen(menu, inventory, title));
        MenuScreens.register(ModMenus.DECONSTRUCTION.get(),
                (menu, inventory, title) -> new DeconstructionScreen(menu, inventory, title));

        // The anonymous sink keeps the generic signature, so each provider reaches Fabric's
        // registry with its entity type parameter unchanged.
        ArcaneRenderers.register(new ClientSinks.Renderers() {
            @Override public <E extends Entity> void register(EntityType<? extends E> type, EntityRendererProvider<E> provider) {
                EntityRendererRegistry.register(type, provider);
            }
        });
        // One sink serves three callers; definition's get method is passed as Fabric's provider,
        // so the layer definition is produced when Fabric calls it rather than at this line.
        ClientSinks.Layers layers = (layer, definition) ->
                ModelLayerRegistry.registerModelLayer(layer, definition::get);
        CreatureLayers.register(layers);
        MobsBClient.registerLayers(layers);
        ArchivistClient.registerLayers(layers);
        ArcaneParticles.register(new ClientSinks.Particles() {
            @Override
            public <T extends ParticleOptions> void sprites(ParticleType<T> type, ClientSinks.SpriteProvider<T> provider) {
                // provider::create adapts the shared SpriteProvider to the factory interface
                // Fabric's particle registry takes.
                ParticleProviderRegistry.getInstance().register(type, provider::create);
            }
        });

        // The study bar is drawn directly after the vanilla crosshair, under the STUDY_LAYER id.
        HudElementRegistry.attachElementAfter(VanillaHudElements.CROSSHAIR,
                ArcaneFeedback.STUDY_LAYER, ArcaneFeedback::studyBar);
        // Runs at the end of every client tick; the client instance passed in is not used.
        ClientTickEvents.END_CLIENT_TICK.register(mc -> ArcaneFeedback.onClientTick());

        // The Fabric tooltip context is not forwarded; null is passed as the second argument
        // instead.
        ItemTooltipCallback.EVENT.register((stack, context, flags, lines) ->
                ArcaneTooltips.onTooltip(stack, null, flags, lines));

        // The harness is installed only when the JVM is started with the arcane.shots property,
        // and its value is handed to ShotHarness.install unchanged.
        String shots = System.getProperty("arcane.shots");
        if (shots != null) {
            ShotHarness.install(shots, new ShotHarness.Hooks() {
                @Override public void clientTick(Runnable action) {
                    // Each call adds one more end-of-tick listener.
                    ClientTickEvents.END_CLIENT_TICK.register(mc -> action.run());
                }
                @Override public void serverTick(Consumer<MinecraftServer> action) {
                    ServerTickEvents.END_SERVER_TICK.register(action::accept);
                }
                @Override public void keepPlayersAlive() {
                    // Vetoes the death of any server player by setting its health to 1 and
                    // returning false; other entities die as normal.
                    ServerLivingEntityEvents.ALLOW_DEATH.register((entity, source, amount) -> {
                        if (entity instanceof ServerPlayer sp) {
                            sp.setHealth(1f);
                            return false;
                        }
                        return true;
                    });
                }
                @Override public void afterPlayerDamage(BiConsumer<String, Float> action) {
                    // Reports the damage source id and the amount actually taken after blocking,
                    // only for server players.
                    ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
                        if (entity instanceof ServerPlayer) {
                            action.accept(source.getMsgId(), taken);
                        }
                    });
                }
            });
        }

        // The lambda looks up the Minecraft instance each time it runs, not at start-up.
        ArcaneMod.openCodex = () -> Minecraft.getInstance().gui.setScreen(new CodexScreen());
    }
}
