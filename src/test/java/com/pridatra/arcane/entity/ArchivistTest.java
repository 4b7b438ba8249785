/*
 * Exercises the Archivist boss on the shared test server, with helpers that spawn it
 * non-autonomous so it acts only through forceMove, place players, and land player hits that
 * bypass the hurt cooldown. Each test uses its own z band (7000, 7100, 7200, 7300), so bosses,
 * players and placed blocks from one test stay out of reach of another. The tests advance the
 * server with TestGame.tick and then assert on health, effects, the boss's current move and phase,
 * its stats counters and the blocks around it. The phase test reads the private boss bar by
 * reflection to check its players, colour and progress.
 */
package com.pridatra.arcane.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.advancement.ArcaneTrigger;
import com.pridatra.arcane.entity.ArchivistPattern.Move;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.registry.ModTriggers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.advancements.predicates.MinMaxBounds;
import net.minecraft.advancements.triggers.CriterionTrigger;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent.BossBarColor;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * The Archivist fight, its moves driven through forceMove on a boss that picks none of its own, on the
 * flat overworld (grass top at y -61) and in the Library.
 */
class ArchivistTest {

    /**
     * One overworld instance, taken from the shared TestGame server, serves every test in the
     * class.
     */
    private static final ServerLevel OVERWORLD = TestGame.server().overworld();

    private static Archivist archivist(ServerLevel level, double x, double y, double z) {
        // Autonomy is switched off before the boss enters the world, so it never starts a move
        // between ticks and the tick counts in the tests stay exact.
        Archivist a = ModEntities.ARCHIVIST.get().create(level, EntitySpawnReason.MOB_SUMMONED);
        a.snapTo(x, y, z, 0, 0);
        a.setAutonomous(false);
        level.addFreshEntity(a);
        return a;
    }

    private static ServerPlayer player(ServerLevel level, double x, double y, double z) {
        ServerPlayer p = TestGame.player();
        p.teleportTo(level, x, y, z, Set.of(), 0, 0, false);
        return p;
    }

    /** A player's hit on the boss, ready for it; returns the health it took. */
    private static float hit(Archivist a, ServerPlayer by, float amount) {
        float before = a.getHealth();
        // Clearing the hurt cooldown lets consecutive hits each land in full, so the returned loss
        // reflects only the boss's own multipliers: 0 while immune, 1.5 times the baseline while
        // staggered.
        a.invulnerableTime = 0;
        a.hurtServer((ServerLevel) a.level(), a.damageSources().playerAttack(by), amount);
        return before - a.getHealth();
    }

    @Test
    void stormErasureAndSlamInPhaseOne() {
        Archivist a = archivist(OVERWORLD, 7000.5, -60, 7000.5);
        // The player stands 8 blocks out along +z and the bystander 6 blocks out along +x, with
        // the ward placed between boss and player at 4 blocks out.
        ServerPlayer p = player(OVERWORLD, 7000.5, -60, 7008.5);
        ServerPlayer aside = player(OVERWORLD, 7006.5, -60, 7000.5);
        Mob ward = ModEntities.VAULT_WARD.get().create(OVERWORLD, EntitySpawnReason.MOB_SUMMONED);
        ward.snapTo(7000.5, -60, 7004.5, 0, 0);
        ward.setNoAi(true);
        OVERWORLD.addFreshEntity(ward);

        // A fan of three bolts passes the ward (a library dweller) and hits the player with indirect
        // magic and Slowness; a bolt is erased after its lifetime.
        a.forceMove(Move.STORM, p);
        TestGame.tick(30);
        // After 30 ticks all three bolts of the fan are still within 4 blocks of the boss.
        assertEquals(3, OVERWORLD.getEntitiesOfClass(ArcaneBolt.class, a.getBoundingBox().inflate(4)).size());
        TestGame.tick(10);
        // The fan took 20 - 14 = 6 health from the player while leaving the ward in its path
        // unharmed, as the last check of this test confirms.
        assertEquals(14, p.getHealth());
        assertTrue(p.getLastDamageSource().is(DamageTypes.INDIRECT_MAGIC) && p.hasEffect(MobEffects.SLOWNESS));
        // A bolt fired straight up, with a lifetime of 5, is still present after 5 ticks and
        // removed on the sixth.
        ArcaneBolt up = new ArcaneBolt(OVERWORLD, a, new Vec3(0, 1, 0)).lifetime(5);
        OVERWORLD.addFreshEntity(up);
        TestGame.tick(5);
        assertFalse(up.isRemoved());
        TestGame.tick(1);
        assertTrue(up.isRemoved());

        // The erasure hits once though the player stays in its band for several ticks, and strips only
        // the longest beneficial effect.
        p.setHealth(20);
        // Speed at 600 ticks outlasts Night Vision at 300, so Speed is the one stripped; Weakness
        // lasts longer still but is harmful and stays.
        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 600));
        p.addEffect(new MobEffectInstance(MobEffects.NIGHT_VISION, 300));
        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200));
        a.forceMove(Move.ERASURE, p);
        // The 61 ticks cover the whole erasure, which counts one hit and takes 20 - 8 = 12 health.
        TestGame.tick(61);
        assertEquals(1, a.stats.erasureHits);
        assertEquals(8, p.getHealth());
        assertTrue(!p.hasEffect(MobEffects.SPEED) && p.hasEffect(MobEffects.NIGHT_VISION) && p.hasEffect(MobEffects.WEAKNESS));

        // The slam hits within 5 with Blindness, not the player 6 away.
        p.setHealth(20);
        // This puts the player 4 blocks from the boss along x, inside the slam's reach of 5, while
        // the bystander stays 6 away.
        p.teleportTo(6996.5, -60, 7000.5);
        a.forceMove(Move.SLAM, p);
        TestGame.tick(24);
        assertTrue(p.getHealth() == 8 && p.hasEffect(MobEffects.BLINDNESS));
        assertTrue(aside.getHealth() == 20 && !aside.hasEffect(MobEffects.BLINDNESS));
        assertEquals(ward.getMaxHealth(), ward.getHealth());
    }

    @Test
    void recallPullsIntoSlamOrSnapsIntoStagger() {
        Archivist a = archivist(OVERWORLD, 7000.5, -60, 7100.5);
        ServerPlayer p = player(OVERWORLD, 7000.5, -60, 7112.5);
        // Baseline: the health a 20-point hit takes from the boss when it is not staggered.
        float loss = hit(a, p, 20);

        a.forceMove(Move.RECALL, p);
        // After 35 ticks the recall has pulled the player to 2.4 blocks and chained straight into
        // SLAM, whose Blindness lands 24 ticks later.
        TestGame.tick(35);
        assertEquals(Move.SLAM, a.move());
        assertEquals(2.4, p.distanceTo(a), 0.01);
        TestGame.tick(24);
        assertTrue(p.hasEffect(MobEffects.BLINDNESS));

        // Out of sight the tether snaps and the staggered boss takes x1.5.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(6998, -60, 7106), new BlockPos(7002, -56, 7106))) {
            OVERWORLD.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        // The first recall pulled the player close, so they are put back behind the new wall
        // before the second recall.
        p.teleportTo(7000.5, -60, 7112.5);
        a.forceMove(Move.RECALL, p);
        TestGame.tick(30);
        assertEquals(Move.STAGGER, a.move());
        // Without sight the player is not pulled at all, and the same 20-point hit on the
        // staggered boss takes 1.5 times the baseline loss.
        assertEquals(7112.5, p.getZ());
        assertEquals(1.5 * loss, hit(a, p, 20), 1e-3);
    }

    @Test
    void erasureClearsBlocksOnlyInTheLibraryNearHomeWhenMobGriefingAllows() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        GameRules rules = TestGame.server().getGameRules();
        // The finally block turns mobGriefing back on, so tests that later share the same server
        // see the rule enabled.
        try {
            // A Library street running along z; its layout lays a carpet on the line, which stays.
            assertTrue(erasureClears(library, 6987, 9, 7000));
            assertFalse(library.getBlockState(new BlockPos(6987, 9, 7006)).isAir());
            // Above the Library's roof height, where its layout has air.
            assertFalse(erasureClears(OVERWORLD, 7000, 70, 7300));
            rules.set(GameRules.MOB_GRIEFING, false);
            // Even in the Library, with mobGriefing off the near stone survives.
            assertFalse(erasureClears(library, 6987, 9, 7000));
        } finally {
            rules.set(GameRules.MOB_GRIEFING, true);
        }
    }

    /** An erasure toward +z from a boss at (x, y, z): whether it cleared a stone 4 out (one 10 out, beyond 8 from home, stays). */
    private static boolean erasureClears(ServerLevel level, int x, int y, int z) {
        // home.below() gives the boss a floor, needed at y 70 in the overworld where there is only
        // air; near sits 4 blocks ahead of home and one block up, far sits 10 blocks ahead.
        BlockPos home = new BlockPos(x, y, z), near = home.offset(0, 1, 4), far = home.offset(0, 1, 10);
        for (BlockPos pos : List.of(home.below(), near, far)) {
            level.setBlockAndUpdate(pos, Blocks.STONE.defaultBlockState());
        }
        Archivist a = archivist(level, x + 0.5, y, z + 0.5);
        // The target stands 20 blocks along +z, so the erasure sweeps along +z over both stones.
        a.forceMove(Move.ERASURE, player(level, x + 0.5, y, z + 20.5));
        TestGame.tick(61);
        // The boss is removed after each call so it does not linger and act when a later call
        // reuses the same spot.
        a.discard();
        assertTrue(level.getBlockState(far).is(Blocks.STONE));
        return !level.getBlockState(near).is(Blocks.STONE);
    }

    @Test
    void theFightGoesThroughItsPhasesToDeath() throws ReflectiveOperationException {
        Archivist a = archivist(OVERWORLD, 7000.5, -60, 7200.5);
        // The players stand 6, 44 and 60 blocks from the boss; only the two within 48 are expected
        // in the slain list and only the nearest on the boss bar.
        ServerPlayer p = player(OVERWORLD, 7000.5, -60, 7206.5);
        ServerPlayer mid = player(OVERWORLD, 7000.5, -60, 7244.5);
        ServerPlayer far = player(OVERWORLD, 7000.5, -60, 7260.5);
        // Resistance at amplifier 4 keeps the main player alive through every attack of the fight.
        p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, MobEffectInstance.INFINITE_DURATION, 4));
        List<ServerPlayer> slain = new ArrayList<>();
        for (ServerPlayer player : List.of(p, mid, far)) {
            // Each listener adds its player to slain when the arcane trigger fires with the
            // "slain_archivist" key.
            ModTriggers.ARCANE.get().addPlayerListener(player, new CriterionTrigger.Listener<>(
                    new ArcaneTrigger.Instance(Optional.empty(), "slain_archivist", MinMaxBounds.Ints.ANY), slain::add));
        }
        Field field = Archivist.class.getDeclaredField("bossEvent");
        field.setAccessible(true);
        ServerBossEvent bar = (ServerBossEvent) field.get(a);
        TestGame.tick(10);
        // After 10 ticks only the player 6 blocks away has been added to the bar.
        assertEquals(List.of(p), List.copyOf(bar.getPlayers()));
        assertSame(BossBarColor.PURPLE, bar.getColor());

        // Below 66% a 50-tick transition, immune to damage, leads into phase 2, which opens with INDEX.
        float loss = hit(a, p, 150);
        TestGame.tick(1);
        assertEquals(Move.TRANSITION, a.move());
        assertEquals(0, hit(a, p, 150));
        TestGame.tick(49);
        assertEquals(2, a.phase());
        assertEquals(Move.INDEX, a.move());
        // In phase 2 the bar's progress equals the boss's health divided by its maximum.
        assertEquals(a.getHealth() / a.getMaxHealth(), bar.getProgress(), 1e-6);
        // Within 42 ticks of INDEX starting, two wards are up and all of them target the player.
        TestGame.tick(42);
        List<Entity> wards = a.liveWards();
        assertEquals(2, wards.size());
        wards.forEach(w -> assertSame(p, ((Mob) w).getTarget()));
        assertSame(BossBarColor.BLUE, bar.getColor());
        // The phase-2 storm adds a ring of 20 to its fan; warded, a four times harder hit takes as much.
        a.forceMove(Move.STORM, p);
        TestGame.tick(42);
        assertEquals(23, a.stats.stormBolts);
        assertEquals(loss, hit(a, p, 600), 1e-3);

        // A lethal hit before phase 3 leaves it alive; phase 3 hovers above home and opens with 60 bolts.
        hit(a, p, 1.0e6f);
        assertTrue(a.isAlive());
        wards.forEach(Entity::discard);
        TestGame.tick(51);
        assertEquals(3, a.phase());
        assertSame(BossBarColor.RED, bar.getColor());
        TestGame.tick(69);
        // 83 - 23 = 60 bolts were added by the phase-3 opening storm over 69 ticks.
        assertEquals(83, a.stats.stormBolts);
        assertTrue(a.isHovering());
        // During that time the boss rises to HOVER_HEIGHT above home, within 0.2 blocks.
        assertEquals(a.home().getY() + Archivist.HOVER_HEIGHT, a.getY(), 0.2);

        // Death: the seal and the bookmark drop, three fresh wards go, players within 48 are told.
        a.forceMove(Move.INDEX, p);
        TestGame.tick(41);
        wards = a.liveWards();
        assertEquals(3, wards.size());
        hit(a, p, 1.0e6f);
        assertTrue(a.isDeadOrDying() && wards.stream().allMatch(Entity::isRemoved) && bar.getPlayers().isEmpty());
        assertEquals(List.of(p, mid), slain);
        // Only item entities within 1 block of the boss's box are counted as its drops.
        List<Item> drops = OVERWORLD.getEntitiesOfClass(ItemEntity.class, a.getBoundingBox().inflate(1)).stream()
                .map(e -> e.getItem().getItem()).toList();
        assertTrue(drops.containsAll(List.<Item>of(ModItems.ARCHIVISTS_SEAL.get(), ModItems.ARCHIVISTS_BOOKMARK.get())), drops.toString());
    }
}
