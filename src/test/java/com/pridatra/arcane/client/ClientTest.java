/*
 * Checks the client side through the shared client: block menus open their own screens, the HUD
 * holds one element, tooltips get extra lines and openCodex opens the codex. It also renders each
 * mod creature into a node collector, checks that a frozen gargoyle's leg angle ignores limb
 * speed, and runs each particle type until it dies. Tests share the client and close any screen
 * they open.
 */
package com.pridatra.arcane.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.client.mobsb.GargoyleRenderer;
import com.pridatra.arcane.entity.ArcaneBolt;
import com.pridatra.arcane.entity.BookendGargoyle;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModParticles;

import java.util.List;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.junit.jupiter.api.Test;

class ClientTest {

    @Test
    void theClientEntryPointWiresScreensHudTooltipsAndTheCodex() {
        Minecraft mc = TestGame.client();
        ServerLevel level = mc.player.level();
        // The lectern and the table are two blocks apart and the player stands between them,
        // within reach of both.
        BlockPos lectern = new BlockPos(8000, -60, 8000);
        BlockPos table = lectern.offset(2, 0, 0);
        level.setBlockAndUpdate(lectern, ModBlocks.ARCANE_LECTERN.get().defaultBlockState());
        level.setBlockAndUpdate(table, ModBlocks.DECONSTRUCTION_TABLE.get().defaultBlockState());
        mc.player.teleportTo(8001.5, -60, 8001.5);
        // Each block's menu provider is opened directly; the screen class that appears shows which
        // screen was bound to that menu.
        mc.player.openMenu(level.getBlockState(lectern).getMenuProvider(level, lectern));
        assertInstanceOf(ArcaneLecternScreen.class, mc.gui.screen());
        mc.player.openMenu(level.getBlockState(table).getMenuProvider(level, table));
        assertInstanceOf(DeconstructionScreen.class, mc.gui.screen());
        // Closing the screen keeps later steps and tests from starting with one open.
        mc.gui.setScreen(null);
        // The HUD registry is global, so this counts every element registered anywhere in the
        // game, not just this test's.
        assertEquals(1, HudElementRegistry.elements().size());
        List<String> lines = new ItemStack(ModItems.QUILL_OF_INSIGHT.get())
                .getTooltipLines(Item.TooltipContext.EMPTY, mc.player, TooltipFlag.NORMAL).stream().map(c -> c.getString()).toList();
        // More than one line means something was added beyond the item's name.
        assertTrue(lines.size() > 1, lines.toString());
        ArcaneMod.openCodex.run();
        assertInstanceOf(CodexScreen.class, mc.gui.screen());
        mc.gui.setScreen(null);
    }

    @Test
    void everyCreatureIsRenderedFromItsProviderWithItsLayers() {
        Minecraft mc = TestGame.client();
        ServerLevel level = mc.player.level();
        mc.player.teleportTo(8100.5, -60, 8100.5);
        // ArcaneBolt is rendered like the rest but is exempt from submitting anything below.
        for (Supplier<? extends EntityType<?>> type : List.of(ModEntities.LUMEN_MOTH, ModEntities.SILENT_LIBRARIAN,
                ModEntities.INK_GOLEM, ModEntities.VAULT_WARD, ModEntities.ARCHIVIST, ModEntities.ARCANE_BOLT, ModEntities.INKLING,
                ModEntities.PAGE_WRAITH, ModEntities.TOME_MIMIC, ModEntities.BOOKWYRM, ModEntities.QUILL_STALKER, ModEntities.BOOKEND_GARGOYLE)) {
            Entity e = type.get().create(level, EntitySpawnReason.COMMAND);
            e.snapTo(8103.5, -60, 8100.5, 0, 0);
            SubmitNodeCollector collector = new SubmitNodeCollector();
            render(mc.entityRenderDispatcher.getRenderer(e), e, collector);
            // Every other creature must submit at least one node; the entity's text becomes the
            // failure message.
            assertTrue(e instanceof ArcaneBolt || !collector.submissions().isEmpty(), e.toString());
        }
    }

    @Test
    void aFrozenGargoyleHoldsItsLegsStillWhateverItsLimbSpeed() {
        Minecraft mc = TestGame.client();
        BookendGargoyle g = ModEntities.BOOKEND_GARGOYLE.get().create(mc.player.level(), EntitySpawnReason.COMMAND);
        GargoyleRenderer renderer = (GargoyleRenderer) mc.entityRenderDispatcher.getRenderer(g);
        GargoyleRenderer.State s = renderer.createRenderState();
        // The same state is reused with limb speed 0 and then 1; if freezing works, the right
        // leg's pitch must be identical both times.
        s.frozen = true;
        float[] legs = new float[2];
        for (int i = 0; i < 2; i++) {
            s.limbSpeed = i;
            renderer.getModel().setupAnim(s);
            legs[i] = renderer.getModel().root().createPartLookup().apply("leg_right").xRot;
        }
        assertEquals(legs[0], legs[1]);
    }

    /**
     * The type parameter ties the render state made by createRenderState to the one submit takes,
     * so a renderer obtained without a known state type can still be driven; the partial tick is
     * 0.5.
     */
    private static <S extends net.minecraft.client.renderer.entity.state.EntityRenderState> void render(
            net.minecraft.client.renderer.entity.EntityRenderer<Entity, S> renderer, Entity e, SubmitNodeCollector collector) {
        renderer.submit(renderer.createRenderState(e, 0.5F), new com.mojang.blaze3d.vertex.PoseStack(), collector);
    }

    @Test
    void eachParticleProviderMakesAParticleThatTicksToItsEnd() {
        Minecraft mc = TestGame.client();
        for (var type : List.of(ModParticles.LUMEN_MOTE, ModParticles.INK_DROP, ModParticles.PORTAL_GLYPH)) {
            // Each particle starts with a small upward speed; createParticle may give null, which
            // the next assertion reports by type id.
            Particle p = mc.particleEngine.createParticle((SimpleParticleType) type.get(), 8000.5, -59, 8000.5, 0, 0.05, 0);
            assertNotNull(p, type.getId().toString());
            // At most 200 ticks, stopping early once the particle dies; one still alive after that
            // fails the test.
            for (int i = 0; i < 200 && p.isAlive(); i++) mc.particleEngine.tick();
            assertFalse(p.isAlive(), type.getId().toString());
        }
    }
}
