/*
 * Scripts the Archivist boss fight as an ordered list of harness steps, each with an optional
 * still name, a tick wait and a client-side action that usually reaches the server through the
 * harness. The build method appends every step in sequence; the server-side work is done inside
 * lambdas that look up the boss near its home and the first online player. Two static lists are
 * shared between those lambdas and a server-tick hook installed once: queued cues fire when the
 * boss reaches a move tick, and the hit log gathers the player's damage for the later checks. A
 * separate client-tick hook keeps an invisible marker armor stand posed as the camera until
 * first() hands the view back to the player.
 */
package com.pridatra.arcane.client.shots;

import com.pridatra.arcane.entity.Archivist;
import com.pridatra.arcane.entity.ArchivistPattern;
import com.pridatra.arcane.entity.VaultWard;
import com.pridatra.arcane.item.ArchivistsBookmarkItem;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The Archivist boss fight, played through by the shot harness: each step
 * stages a moment of the fight, takes stills through an armor-stand camera
 * and checks the state the server produced.
 */
final class BossScenario {

    // The boss's home on the dais, and the player's standing mark.
    private static final double BX = 135.5;
    /**
     * Floor height of the dais; stand() and the camera and block positions are all offsets from
     * this Y.
     */
    private static final double BY = 9.0;
    private static final double BZ = 15.5;
    /**
     * Player mark west and south of home: 3.5 blocks along X and 3.5 along Z, about 4.95 blocks
     * away.
     */
    private static final double SX = 132.0;
    private static final double SZ = 19.0;

    private BossScenario() {}

    /** A staged moment, performed by the harness the tick its condition holds. */
    private record Cue(Predicate<Archivist> when, BiConsumer<Archivist, ServerPlayer> act) {}

    /**
     * Pending cues, read on the server tick and added to from harness lambdas; the copy-on-write
     * list lets the tick loop remove a cue while iterating, since its iterator walks a snapshot.
     */
    private static final List<Cue> CUES = new CopyOnWriteArrayList<>();

    /** Every hit the player takes while the world runs the fight, kind:amount. */
    private static final List<String> HITS = new CopyOnWriteArrayList<>();

    /**
     * Guards install() so the tick hooks are registered at most once, even if build() runs more
     * than once.
     */
    private static boolean installed;

    // Camera stand pose: position, then the point it looks at.
    private static double[] camAt;
    /**
     * Guards view() so the client-tick hook that re-poses the camera is registered at most once.
     */
    private static boolean camHooked;

    /**
     * Appends one step; a null shot is used throughout for steps that only set up or check, and
     * wait is the tick count the step is given.
     */
    private static void step(List<ShotHarness.Step> out, String shot, int wait,
                             Consumer<Minecraft> setup) {
        out.add(new ShotHarness.Step(shot, wait, setup));
    }

    /** Hook the server once: cue performance, player keep-alive, the hit log. */
    private static void install() {
        // A second call returns at once, which would otherwise stack duplicate hooks and fire each
        // cue and log each hit twice.
        if (installed) {
            return;
        }
        installed = true;
        // Each server tick, tests every pending cue against the boss and runs the ones whose
        // condition holds, passing the boss and the player.
        ShotHarness.hooks.serverTick(server -> {
            // Cheap exit on the common tick with nothing staged, before any entity search.
            if (CUES.isEmpty()) {
                return;
            }
            // Cues only fire while the library dimension is loaded, a player is online and a boss
            // is found; otherwise they stay queued for a later tick.
            ServerLevel lib = server.getLevel(PortalTravel.LIBRARY);
            if (lib == null) {
                return;
            }
            if (server.getPlayerList().getPlayers().isEmpty()) {
                return;
            }
            // The first listed player is taken as the one the fight is staged against.
            ServerPlayer p = server.getPlayerList().getPlayers().get(0);
            // The box is the home point grown by 30 in every direction, a 60-block cube centred on
            // the dais; the first Archivist in it is treated as the boss.
            List<Archivist> found = lib.getEntitiesOfClass(Archivist.class,
                    new AABB(BX, BY, BZ, BX, BY, BZ).inflate(30.0));
            if (found.isEmpty()) {
                return;
            }
            Archivist b = found.get(0);
            // The iterator works on a snapshot, so a cue removed here or added by an act is not
            // seen again until the next tick.
            for (Cue c : CUES) {
                if (c.when().test(b)) {
                    // Removed before its act runs, so each cue fires exactly once even if its
                    // condition holds on later ticks.
                    CUES.remove(c);
                    c.act().accept(b, p);
                }
            }
        });
        // Players survive the fight: the hits are logged, not their deaths.
        ShotHarness.hooks.keepPlayersAlive();
        // Log every hit the player is dealt in this fight.
        ShotHarness.hooks.afterPlayerDamage((type, amount) -> HITS.add(type + ":" + String.format("%.1f", amount)));
    }

    /**
     * Queues a one-shot reaction, checked from the next server tick on.
     */
    private static void cue(Predicate<Archivist> when, BiConsumer<Archivist, ServerPlayer> act) {
        CUES.add(new Cue(when, act));
    }

    /**
     * Same 60-block search as the tick hook, but reached through the player's server so it can run
     * inside an onServer callback.
     */
    private static Archivist boss(ServerPlayer p) {
        ServerLevel lib = p.level().getServer().getLevel(PortalTravel.LIBRARY);
        List<Archivist> found = lib.getEntitiesOfClass(Archivist.class,
                new AABB(BX, BY, BZ, BX, BY, BZ).inflate(30.0));
        if (found.isEmpty()) {
            // A missing boss is reported once through fail and null is returned, so callers must
            // check before using it.
            ShotHarness.fail("no Archivist in the Sanctum");
            return null;
        }
        return found.get(0);
    }

    /**
     * Runs act on the server with the boss and player; when no boss is found the action is skipped
     * and only the failure from boss() is recorded.
     */
    private static void withBoss(Minecraft mc, BiConsumer<Archivist, ServerPlayer> act) {
        ShotHarness.onServer(mc, p -> {
            Archivist b = boss(p);
            if (b != null) {
                act.accept(b, p);
            }
        });
    }

    /**
     * Teleports to (x, 9, z) on the dais floor, facing a point 2.2 above home, so the player looks
     * at the boss's upper body.
     */
    private static void stand(Minecraft mc, double x, double z) {
        ShotHarness.cmd(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f",
                x, 9.0, z, BX, 11.2, BZ));
    }

    /** A marker armor stand in the world that the shots look through. */
    private static void summonCamera(Minecraft mc) {
        // Any earlier camera stand with the tag is removed first, so only one is left in the world
        // after the summon.
        ShotHarness.cmd(mc, "kill @e[type=armor_stand,tag=boss_cam]");
        // Invisible, gravity-free, invulnerable marker placed 3 blocks east, 9 up and 3 south of
        // home, about 9.95 blocks from it.
        ShotHarness.cmd(mc, String.format(Locale.ROOT,
                "summon armor_stand %.2f %.2f %.2f {Invisible:1b,Marker:1b,NoGravity:1b,Invulnerable:1b,Tags:[\"boss_cam\"]}",
                BX + 3.0, BY + 9.0, BZ + 3.0));
    }

    /**
     * Returns the first marker armor stand within 40 blocks of home (1600 is 40 squared), or null
     * when the client has no level or none is rendered yet; the tag is not checked here.
     */
    private static ArmorStand cameraStand(Minecraft mc) {
        if (mc.level == null) {
            return null;
        }
        for (Entity e : mc.level.entitiesForRendering()) {
            // The summoned stand sits within that radius, so it passes this test as soon as the
            // client knows of it.
            if (e instanceof ArmorStand a
                    && a.isMarker() && a.distanceToSqr(BX, BY, BZ) < 1600.0) {
                return a;
            }
        }
        return null;
    }

    /** Pin the camera stand at the requested pose, every client tick. */
    private static void applyCamera(Minecraft mc) {
        if (camAt == null) {
            return;
        }
        ArmorStand cam = cameraStand(mc);
        if (cam == null) {
            return;
        }
        // The first three values are the camera position, the last three the point to look at; the
        // look direction is their difference.
        double x = camAt[0], y = camAt[1], z = camAt[2];
        double dx = camAt[3] - x;
        double dy = camAt[4] - y;
        double dz = camAt[5] - z;
        // Yaw 0 faces +Z and -90 faces +X; for sideView, dx is -2.3 and dz is -5.6, so atan2(2.3,
        // -5.6) gives about 157.7 degrees, looking north and slightly east.
        float yaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        // Negated so looking down gives a positive pitch; for sideView, dy is -3 over a horizontal
        // run of about 6.05, so pitch is about +26.4 degrees.
        float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.hypot(dx, dz)));
        cam.setPos(x, y, z);
        // Old and previous positions and rotations are set equal to the new ones so the renderer's
        // tick-to-tick interpolation has nothing to blend and the frame shows the exact pose.
        cam.xOld = x;
        cam.xo = x;
        cam.yOld = y;
        cam.yo = y;
        cam.zOld = z;
        cam.zo = z;
        cam.setYRot(yaw);
        cam.yRotO = yaw;
        cam.setXRot(pitch);
        cam.xRotO = pitch;
        cam.yHeadRotO = yaw;
        cam.yHeadRot = yaw;

        // Only switched when it differs, so calling this every tick does not reassign the camera
        // each time.
        if (mc.getCameraEntity() != cam) {
            mc.setCameraEntity(cam);
        }
        // First person through the stand makes the view its eye, rather than a third-person shot
        // of the stand.
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** Look through the camera stand from (x, y, z) at (lx, ly, lz). */
    private static void view(Minecraft mc, double x, double y, double z,
                             double lx, double ly, double lz) {
        // The hook keeps re-posing the stand on every client tick while camAt is set, so a pose
        // holds for the whole step and beyond it.
        if (!camHooked) {
            camHooked = true;
            ShotHarness.hooks.clientTick(() -> applyCamera(Minecraft.getInstance()));
        }
        // Stored before the immediate apply so the hook and this call use the same pose; a later
        // view() simply replaces it.
        camAt = new double[] {x, y, z, lx, ly, lz};
        applyCamera(mc);
        // The summon may not have reached the client yet; the hook will pick up the stand once it
        // appears, so this is only noted.
        if (cameraStand(mc) == null) {
            ShotHarness.note("observer camera stand not found yet");
        }
    }

    /** From the side of the dais. */
    private static void sideView(Minecraft mc) {
        // Camera about 4 blocks above the floor and 6.8 south of home, looking down at a point
        // west of the boss toward the player's mark.
        view(mc, 136.0, 13.0, 22.3, 133.7, 10.0, 16.7);
    }

    /** From high above, looking down on the dais. */
    private static void highView(Minecraft mc) {
        // Same spot raised to 9 above the floor and aimed near home, a steeper top-down angle.
        view(mc, 136.0, 18.0, 22.3, 135.0, 9.0, 15.0);
    }

    /** Back to the player's own eyes. */
    private static void first(Minecraft mc) {
        // Clearing the pose makes the tick hook return early, so the stand is no longer forced
        // back as the camera.
        camAt = null;
        if (mc.player != null) {
            mc.setCameraEntity(mc.player);
        }
        mc.options.setCameraType(CameraType.FIRST_PERSON);
    }

    /** Full health and food, a fresh Resistance, and an empty hit log. */
    private static void heal(ServerPlayer p) {
        p.setHealth(p.getMaxHealth());
        p.getFoodData().setFoodLevel(20);
        p.removeAllEffects();
        // Resistance at amplifier 2 for 12000 ticks, without ambient or visible particles; it also
        // gives the Erasure check an effect to strip.
        p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 12000, 2, false, false));
        // Clearing the log here means each later check counts only hits taken since the last heal.
        HITS.clear();
    }

    /** Let ticks elapse, then run the check. */
    private static void after(List<ShotHarness.Step> out, int ticks, Consumer<Minecraft> check) {
        // The idle step carries the wait; the check then runs in its own step given a single tick.
        step(out, null, ticks, mc -> {});
        step(out, null, 1, check);
    }

    private static int hits(String kind) {
        int n = 0;
        for (String h : HITS) {
            // Prefix match against entries such as "indirectMagic:4.0", so the kind counts every
            // amount logged for it.
            if (h.startsWith(kind)) {
                n++;
            }
        }
        return n;
    }

    static void build(List<ShotHarness.Step> out) {
        // Hooks must be in place before any cue is queued, since cues only run from the server
        // tick.
        install();
        // Daylight held still, so the shots are not taken in the dark.
        step(out, null, 30, mc -> {
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.cmd(mc, "time set day");
            ShotHarness.cmd(mc, "weather clear");
            // Time stops advancing, so every still is taken in the same daylight; command feedback
            // is muted from the same setup.
            ShotHarness.cmd(mc, "gamerule advance_time false");
            ShotHarness.cmd(mc, "gamerule send_command_feedback false");
            ShotHarness.cmd(mc, "difficulty normal");
            // Into the library, facing the Sanctum.
            ShotHarness.cmd(mc, "execute in arcane:library run tp @s 124.5 9 15.5 -90 6");
        });
        // A long idle step after changing dimension, before the first step that looks the boss up.
        step(out, null, 140, mc -> {});

        step(out, null, 10, mc -> {
            // Isolate the boss: cull other loaded mobs.
            ShotHarness.cmd(mc, "kill @e[type=!player,type=!arcane:archivist,distance=..40]");
            withBoss(mc, (b, p) -> {
                // Off the autonomous cycle, so the harness drives its moves.
                b.setAutonomous(false);
                ShotHarness.note("archivist at " + b.blockPosition()
                        + " home=" + b.home() + " hp=" + b.getHealth() + " phase=" + b.phase());
            });
        });
        step(out, "boss_01_doorway", 10, mc -> {});
        // Raised 4.5 above the floor near the door and aimed 1.5 above home.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, String.format(Locale.ROOT,
                "tp @s 129.5 13.5 9.5 facing %.1f %.1f %.1f", BX, BY + 1.5, BZ)));
        // The Sanctum, seen from above the door.
        step(out, "boss_02_sanctum", 25, mc -> {});

        // Two stills of the model: from the front, then turned 40 degrees.
        for (int i = 0; i < 2; i++) {
            // Captured in a per-iteration local so each step's lambda keeps its own angle.
            double ang = i == 0 ? 0.0 : 40.0;
            step(out, null, 8, mc -> {
                double rad = Math.toRadians(ang);
                // A 6.6 block circle around home: at 0 degrees the player stands at (135.5, 22.1),
                // at 40 degrees at about (139.74, 20.56).
                double px = BX + Math.sin(rad) * 6.6;
                double pz = BZ + Math.cos(rad) * 6.6;
                ShotHarness.cmd(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f",
                        px, BY + 0.6, pz, BX, BY + 2.0, BZ));
                withBoss(mc, (b, p) -> {
                    // Turn the Archivist toward the player.
                    float yaw = ArchivistPattern.yawTo(b.getX(), b.getZ(), px, pz);
                    b.setYRot(yaw);
                    b.yBodyRot = yaw;
                    b.yHeadRot = yaw;
                });
            });
            // Each pose step is followed by a named still step that waits 12 ticks.
            step(out, i == 0 ? "boss_02a_model_front" : "boss_02b_model_side", 12, mc -> {});
        }

        // The observer's camera stand, which the fight is watched through.
        step(out, null, 5, BossScenario::summonCamera);

        // === act 1: the duel ===============================================
        step(out, null, 5, mc -> {
            // Back in survival so the boss's attacks deal real damage and reach the hit log.
            ShotHarness.cmd(mc, "gamemode survival");
            // Heal before stand, so the hit log is empty when the player reaches the mark.
            ShotHarness.onServer(mc, BossScenario::heal);
            stand(mc, SX, SZ);
            withBoss(mc, (b, p) -> {
                // Autonomous again with the player as target, so the boss picks its own moves for
                // the free-fight still.
                b.setAutonomous(true);
                b.setTarget(p);
            });
            highView(mc);
        });
        // Let the boss fight on its own for a while, free of the harness.
        step(out, "boss_03_free_fight", 160, mc -> {});
        // Autonomy is turned off first, so the teleport home is not undone by its own behaviour.
        step(out, null, 5, mc -> withBoss(mc, (b, p) -> {
            b.setAutonomous(false);
            ShotHarness.note("free fight: " + b.stats + " player hits " + HITS);
            b.getNavigation().stop();
            b.teleportTo(BX, BY, BZ);
            // 160 ticks of free fight at 20 ticks a second is the 8 seconds the message names; an
            // empty move log means it never acted.
            if (b.stats.moves.isEmpty()) {
                ShotHarness.fail("the Archivist chose no move by itself in 8 seconds");
            }
        }));
        // Clear leftover bolts before the forced moves are tested.
        step(out, null, 70, mc -> ShotHarness.cmd(mc, "kill @e[type=arcane:arcane_bolt]"));

        // --- the storm, read and answered ------------------------------------
        step(out, null, 3, mc -> {
            // Every forced move below starts the same way: heal, clear the log, reset the stat it
            // checks, then force the move at the mark.
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            withBoss(mc, (b, p) -> {
                b.stats.stormBolts = 0;
                // Bolts are zeroed just before the forced storm, so the later check counts only
                // this volley.
                b.forceMove(ArchivistPattern.Move.STORM, p);
                // Sidestep just before the aim locks: the volley must miss.
                cue(a -> a.move() == ArchivistPattern.Move.STORM
                        && a.moveTick() >= a.moveWindup() - 4, (a, pl) -> {
                    // A jump of 1.56 on both X and Z, about 2.2 blocks diagonally away from the
                    // mark.
                    pl.teleportTo(SX + 1.56, BY, SZ + 1.56);
                    ShotHarness.note("storm: sidestepped at move tick " + a.moveTick());
                });
            });
            sideView(mc);
        });
        step(out, "boss_04_storm_aim", 10, mc -> {});
        step(out, "boss_05_storm_locked", 3, mc -> {});
        after(out, 40, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("storm dodge: bolts=" + b.stats.stormBolts + " hits=" + HITS);
            // Phase 1 storm is expected to fire exactly 3 bolts.
            if (b.stats.stormBolts != 3) {
                ShotHarness.fail("phase 1 storm should fire a fan of 3 bolts, fired " + b.stats.stormBolts);
            }
            if (hits("indirectMagic") > 0) {
                ShotHarness.fail("a bolt hit the player after a sidestep made after the aim lock");
            }
        }));

        // --- the same storm, standing still ----------------------------------
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            withBoss(mc, (b, p) -> b.forceMove(ArchivistPattern.Move.STORM, p));
        });
        after(out, 60, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("storm, standing still: hits=" + HITS);
            // The control run: with no sidestep, at least one indirect-magic hit must be logged
            // within 60 ticks.
            if (hits("indirectMagic") == 0) {
                ShotHarness.fail("a storm aimed at a player who did not move never hit");
            }
        }));

        // --- The Erasure: blocks, projectiles, beneficial effects ------------
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            ShotHarness.onServer(mc, p -> {
                ServerLevel lib = p.level();
                // Player-placed blocks on the Erasure's line.
                lib.setBlockAndUpdate(BlockPos.containing(BX - 2.0, BY, BZ + 2.0), Blocks.COBBLESTONE.defaultBlockState());
                lib.setBlockAndUpdate(BlockPos.containing(BX - 2.0, BY + 1, BZ + 2.0), Blocks.COBBLESTONE.defaultBlockState());
                // Containing floors 132.9 and 17.3, so the planks land at (132, 9, 17), the block
                // west of the cobblestone.
                lib.setBlockAndUpdate(BlockPos.containing(BX - 2.6, BY, BZ + 1.8), Blocks.OAK_PLANKS.defaultBlockState());
                // A projectile held still on the line: no gravity, no motion.
                Snowball ball = new Snowball(EntityTypes.SNOWBALL, lib);
                ball.setPos(BX - 1.3, BY + 1.3, BZ + 1.5);
                ball.setNoGravity(true);
                ball.setDeltaMovement(Vec3.ZERO);
                lib.addFreshEntity(ball);
            });
            withBoss(mc, (b, p) -> {
                b.stats.erasedBlocks = 0;
                b.stats.erasedProjectiles = 0;
                b.stats.erasureHits = 0;
                b.forceMove(ArchivistPattern.Move.ERASURE, p);
                // Step off the line just before the beam fires.
                cue(a -> a.move() == ArchivistPattern.Move.ERASURE
                        && a.moveTick() >= a.moveWindup() - 6, (a, pl) -> {
                    // Moves to about 1.7 blocks east and 1.7 south of the mark, off the line
                    // between the mark and home.
                    pl.teleportTo(BX - 1.8, BY, BZ + 5.2);
                    ShotHarness.note("erasure: stepped off the line at move tick " + a.moveTick());
                });
            });
            sideView(mc);
        });
        step(out, "boss_06_erasure_lines", 20, mc -> {});
        step(out, "boss_07_erasure_wave", 9, mc -> {});
        after(out, 12, mc -> withBoss(mc, (b, p) -> {
            ServerLevel lib = p.level();
            // All three placed blocks must be air for the blocks to count as cleared.
            boolean cleared = lib.getBlockState(BlockPos.containing(BX - 2.0, BY, BZ + 2.0)).isAir()
                    && lib.getBlockState(BlockPos.containing(BX - 2.0, BY + 1, BZ + 2.0)).isAir()
                    && lib.getBlockState(BlockPos.containing(BX - 2.6, BY, BZ + 1.8)).isAir();
            long balls = lib.getEntitiesOfClass(Snowball.class,
                    new AABB(BX, BY, BZ, BX, BY, BZ).inflate(10.0)).size();
            ShotHarness.note("erasure dodge: " + b.stats + " blocks cleared=" + cleared
                    + " snowballs left=" + balls + " hits=" + HITS);
            // The stat must also count at least 3 erased blocks.
            if (!cleared || b.stats.erasedBlocks < 3) {
                ShotHarness.fail("the Erasure did not delete the player-placed blocks on its line ("
                        + b.stats.erasedBlocks + ")");
            }
            if (balls != 0 || b.stats.erasedProjectiles < 1) {
                ShotHarness.fail("the Erasure did not delete the projectile on its line");
            }
            if (b.stats.erasureHits != 0) {
                ShotHarness.fail("the Erasure hit a player who stepped off the line");
            }
            // The Erasure must leave the Sanctum's pillars standing.
            if (!lib.getBlockState(BlockPos.containing(BX + 5.5, BY, BZ + 2.5)).is(Blocks.POLISHED_DEEPSLATE)) {
                ShotHarness.fail("a Sanctum pillar is missing");
            }
        }));

        // --- the same beam, standing on its line ----------------------------
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            // A 0.3 offset on both axes keeps the player on the line between the mark and home.
            stand(mc, SX + 0.3, SZ + 0.3);
            withBoss(mc, (b, p) -> b.forceMove(ArchivistPattern.Move.ERASURE, p));
        });
        after(out, 70, mc -> withBoss(mc, (b, p) -> {
            // heal gave Resistance, so its absence after the beam shows the Erasure removed the
            // effect.
            boolean resist = p.hasEffect(MobEffects.RESISTANCE);
            ShotHarness.note("erasure, standing on the line: " + b.stats
                    + " resistance left=" + resist + " hits=" + HITS);
            if (b.stats.erasureHits != 1) {
                ShotHarness.fail("the Erasure missed a player standing on its line");
            }
            if (resist) {
                ShotHarness.fail("the Erasure did not strip the player's beneficial effects");
            }
        }));

        // === act 2: phase two ===============================================
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            withBoss(mc, (b, p) -> {
                // Dropping the health below the threshold triggers the transition.
                b.setHealth(b.getMaxHealth() * 0.6F);
                b.setTarget(p);
            });
            sideView(mc);
        });
        step(out, "boss_08_transition", 22, mc -> {});
        after(out, 30, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("after transition: phase=" + b.phase() + " move=" + b.move() + " " + b.stats);
            // Phase and move are read after a 22-tick still plus 30 idle ticks.
            if (b.phase() != 2) {
                ShotHarness.fail("the Archivist did not enter phase 2");
            }
            if (b.move() != ArchivistPattern.Move.INDEX) {
                ShotHarness.fail("phase 2 should open with the Index, got " + b.move());
            }
        }));

        // --- the Index calls its wards ---------------------------------------
        step(out, "boss_09_index_runes", 12, BossScenario::highView);
        step(out, null, 30, mc -> {});
        step(out, "boss_10_warded", 10, mc -> withBoss(mc, (b, p) -> {
            int wards = b.liveWards().size();
            ShotHarness.note("index: wards alive=" + wards + " warded=" + b.isWarded());
            // The expected count comes from wardsFor(2), so the check follows whatever that method
            // returns for phase 2.
            if (wards != ArchivistPattern.wardsFor(2)) {
                ShotHarness.fail("the Index should call " + ArchivistPattern.wardsFor(2)
                        + " wards, found " + wards);
            }
            if (!b.isWarded()) {
                ShotHarness.fail("the Archivist is not warded while its wards live");
            }
            float before = b.getHealth();
            // A direct 20-point player attack; more than 6 taken means the shield failed.
            b.hurtServer((ServerLevel) b.level(), b.damageSources().playerAttack(p), 20.0F);
            float taken = before - b.getHealth();
            ShotHarness.note("warded hit of 20 took " + taken);
            // A 6-point ceiling means the shield let through 30 percent or less of the hit.
            if (taken > 6.0F) {
                ShotHarness.fail("the ward shield did not reduce damage (took " + taken + ")");
            }
            // Invulnerability ticks are cleared after each scripted hit so the next one is not
            // ignored by the hurt cooldown.
            b.setInvulnerableTime(0);
        }));
        // Kill the wards; the shield must lift.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "kill @e[type=arcane:vault_ward]"));
        step(out, null, 10, mc -> withBoss(mc, (b, p) -> {
            float before = b.getHealth();
            b.setInvulnerableTime(0);
            b.hurtServer((ServerLevel) b.level(), b.damageSources().playerAttack(p), 20.0F);
            float taken = before - b.getHealth();
            ShotHarness.note("unwarded hit of 20 took " + taken + " warded=" + b.isWarded());
            // Both the flag and the damage must show the shield is gone: at least 12 of the 20.
            if (b.isWarded() || taken < 12.0F) {
                ShotHarness.fail("killing the wards did not lift the shield (took " + taken + ")");
            }
            b.setInvulnerableTime(0);
        }));

        // --- the Recall, then the Page Slam ----------------------------------
        step(out, null, 40, mc -> ShotHarness.cmd(mc, "kill @e[type=arcane:arcane_bolt]"));
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            // Standing 4.8 west and 4.8 south of home, about 6.8 blocks away, so the pull has
            // distance to close.
            stand(mc, SX - 1.3, SZ + 1.3);
            withBoss(mc, (b, p) -> {
                b.stats.pulls = 0;
                b.stats.slamHits = 0;
                b.forceMove(ArchivistPattern.Move.RECALL, p);
                // Log how close the Recall pulled the player.
                cue(a -> a.move() == ArchivistPattern.Move.SLAM && a.moveTick() == 2, (a, pl) ->
                        ShotHarness.note("recall pulled the player to "
                                + String.format("%.2f", pl.distanceTo(a)) + " blocks from the Archivist"));
                // Page Slam: run out of the ring.
                cue(a -> a.move() == ArchivistPattern.Move.SLAM && a.moveTick() >= a.moveWindup() - 6, (a, pl) -> {
                    // Six blocks west of home and one south, at (129.5, 9, 16.5), outside the
                    // ring.
                    pl.teleportTo(BX - 6.0, BY, BZ + 1.0);
                    ShotHarness.note("slam: ran out of the ring at move tick " + a.moveTick());
                });
            });
            sideView(mc);
        });
        step(out, "boss_11_recall_tether", 18, mc -> {});
        after(out, 8, mc -> withBoss(mc, (b, p) -> {
            // Horizontal distance only, so a boss hovering or a player landing higher does not
            // change it.
            double d = Math.hypot(p.getX() - b.getX(), p.getZ() - b.getZ());
            ShotHarness.note("after recall: distance " + String.format("%.2f", d)
                    + " pulls=" + b.stats.pulls + " move=" + b.move());
            if (b.stats.pulls != 1 || d > 3.8) {
                ShotHarness.fail("the Recall did not pull the player to the dais (distance " + d + ")");
            }
            if (b.move() != ArchivistPattern.Move.SLAM) {
                ShotHarness.fail("the Page Slam did not follow the Recall, move=" + b.move());
            }
        }));
        step(out, "boss_12_slam_ring", 7, BossScenario::highView);
        after(out, 25, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("slam dodge: slamHits=" + b.stats.slamHits + " hits=" + HITS);
            if (b.stats.slamHits != 0) {
                ShotHarness.fail("the Page Slam hit a player who left the ring");
            }
        }));
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            // Half a block east and 3 south of home, about 3.04 blocks out, expected inside the
            // ring.
            stand(mc, BX + 0.5, BZ + 3.0);
            withBoss(mc, (b, p) -> b.forceMove(ArchivistPattern.Move.SLAM, p));
        });
        after(out, 40, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("slam, staying: slamHits=" + b.stats.slamHits + " hits=" + HITS);
            if (b.stats.slamHits != 1) {
                ShotHarness.fail("the Page Slam missed a player inside the ring");
            }
        }));

        // --- the tether, with a pillar in the way ----------------------------
        step(out, null, 3, mc -> {
            // Placed at (139.2, 9, 22.4), 3.7 east and 6.9 south of home, facing 2.2 above it.
            ShotHarness.onServer(mc, p -> heal(p));
            // Behind a pillar, out of the Archivist's line of sight.
            ShotHarness.cmd(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f",
                    BX + 3.7, BY, BZ + 6.9, BX, BY + 2.2, BZ));
            withBoss(mc, (b, p) -> {
                b.stats.snaps = 0;
                // Line of sight is only noted, not checked; the pass condition is the snap count
                // and the stagger.
                ShotHarness.note("behind the pillar: line of sight=" + b.hasLineOfSight(p));
                b.forceMove(ArchivistPattern.Move.RECALL, p);
            });
            view(mc, 132.0, 16.0, 16.5, BX + 2.2, BY + 0.8, BZ + 4.8);
        });
        step(out, "boss_13_tether_blocked", 16, mc -> {});
        after(out, 14, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("tether vs pillar: snaps=" + b.stats.snaps
                    + " pulls=" + b.stats.pulls + " move=" + b.move());
            // Exactly one snap and a staggered boss are both required.
            if (b.stats.snaps != 1 || !b.isStaggered()) {
                ShotHarness.fail("the tether did not snap on a pillar (snaps "
                        + b.stats.snaps + ", move " + b.move() + ")");
            }
            float before = b.getHealth();
            b.setInvulnerableTime(0);
            b.hurtServer((ServerLevel) b.level(), b.damageSources().playerAttack(p), 20.0F);
            ShotHarness.note("staggered hit of 20 took " + (before - b.getHealth()));
            // More than the 20 dealt must be lost, at least 22, showing the stagger multiplies
            // damage.
            if (before - b.getHealth() < 22.0F) {
                ShotHarness.fail("a staggered Archivist should take extra damage");
            }
            b.setInvulnerableTime(0);
        }));
        step(out, "boss_14_stagger", 4, mc -> {});

        // === act 3: phase three =============================================
        // Clear leftover bolts before the third phase.
        step(out, null, 50, mc -> ShotHarness.cmd(mc, "kill @e[type=arcane:arcane_bolt]"));
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            withBoss(mc, (b, p) -> {
                // 30 percent of max health; the check after the still expects phase 3 and
                // hovering.
                b.setHealth(b.getMaxHealth() * 0.3F);
                b.setTarget(p);
                b.stats.stormBolts = 0;
            });
            sideView(mc);
        });
        step(out, "boss_15_final_chapter", 34, mc -> {});
        after(out, 26, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("phase 3: phase=" + b.phase() + " hovering=" + b.isHovering()
                    + " y=" + String.format("%.2f", b.getY()) + " move=" + b.move());
            if (b.phase() != 3) {
                ShotHarness.fail("the Archivist did not enter phase 3");
            }
            if (!b.isHovering()) {
                ShotHarness.fail("the Archivist does not hover in phase 3");
            }
        }));
        step(out, "boss_16_spiral", 20, BossScenario::highView);
        after(out, 40, mc -> withBoss(mc, (b, p) -> {
            ShotHarness.note("spiral: bolts=" + b.stats.stormBolts + " y=" + String.format("%.2f", b.getY()));
            // Hovering means at least 0.8 above the dais floor, so above Y 9.8.
            if (b.getY() < BY + 0.8) {
                ShotHarness.fail("the hovering Archivist is still on the floor (y " + b.getY() + ")");
            }
            // Thirty or more bolts over the still and the 40-tick wait count as a sustained
            // spiral; phase 1 fired 3.
            if (b.stats.stormBolts < 30) {
                ShotHarness.fail("the phase 3 storm should be a sustained spiral, fired " + b.stats.stormBolts);
            }
        }));

        // --- the Erasure cross, seen from above ------------------------------
        step(out, null, 40, mc -> ShotHarness.cmd(mc, "kill @e[type=arcane:arcane_bolt]"));
        step(out, null, 3, mc -> {
            ShotHarness.onServer(mc, p -> heal(p));
            // Stands at (131, 20.5) for the forced Erasure, before switching to creative.
            stand(mc, BX - 4.5, BZ + 5.0);
            withBoss(mc, (b, p) -> {
                b.stats.erasureHits = 0;
                b.forceMove(ArchivistPattern.Move.ERASURE, p);
            });
            // Fly up in creative for one overhead shot.
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.onServer(mc, p -> {
                // Flight is turned on directly on the server player, and onUpdateAbilities sends
                // the change to the client.
                p.getAbilities().flying = true;
                p.onUpdateAbilities();
            });
            // 11 above the floor and 7 west and 7 south of home, looking down at the dais for the
            // cross still.
            ShotHarness.cmd(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f",
                    BX - 7.0, BY + 11.0, BZ + 7.0, BX, BY, BZ));
            // The still is taken from the player's eyes, not from the stand.
            first(mc);
        });
        step(out, "boss_17_erasure_cross", 22, mc -> {});

        // --- the killing blow and the loot -----------------------------------
        step(out, null, 30, mc -> {
            ShotHarness.cmd(mc, "gamemode survival");
            ShotHarness.onServer(mc, p -> heal(p));
            stand(mc, SX, SZ);
            highView(mc);
        });
        step(out, null, 5, mc -> withBoss(mc, (b, p) -> {
            b.setInvulnerableTime(0);
            // 5000 damage, far above any health set earlier, with the cooldown cleared so the hit
            // counts.
            b.hurtServer((ServerLevel) b.level(), b.damageSources().playerAttack(p), 5000.0F);
        }));
        // Let the death play out before looking at the loot.
        step(out, null, 60, mc -> first(mc));
        // Three west and three south of home, facing home, for the loot still.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, String.format(Locale.ROOT,
                "tp @s %.2f %.2f %.2f facing %.2f %.2f %.2f", BX - 3.0, BY, BZ + 3.0, BX, BY, BZ)));
        step(out, "boss_18_loot", 20, mc -> ShotHarness.onServer(mc, p -> {
            ServerLevel lib = p.level();
            // The same 60-block search finding any Archivist means the blow did not kill it.
            if (!lib.getEntitiesOfClass(Archivist.class,
                    new AABB(BX, BY, BZ, BX, BY, BZ).inflate(30.0)).isEmpty()) {
                ShotHarness.fail("the Archivist is still alive");
            }
            List<String> drops = new ArrayList<>();
            boolean seal = false;
            boolean mark = false;
            // Drops are looked for within 12 blocks of home; every stack is listed and the two
            // boss items are flagged.
            for (ItemEntity e : lib.getEntitiesOfClass(
                    ItemEntity.class,
                    new AABB(BX, BY, BZ, BX, BY, BZ).inflate(12.0))) {
                drops.add(e.getItem().getCount() + "x " + e.getItem().getHoverName().getString());
                seal |= e.getItem().is(ModItems.ARCHIVISTS_SEAL.get());
                mark |= e.getItem().is(ModItems.ARCHIVISTS_BOOKMARK.get());
            }
            ShotHarness.note("drops: " + drops);
            if (!seal) {
                ShotHarness.fail("no Archivist's Seal dropped");
            }
            if (!mark) {
                ShotHarness.fail("no Archivist's Bookmark dropped");
            }
            // Any VaultWard still within 20 blocks after the death fails the check.
            long wards = lib.getEntitiesOfClass(VaultWard.class,
                    new AABB(BX, BY, BZ, BX, BY, BZ).inflate(20.0)).size();
            if (wards != 0) {
                ShotHarness.fail("summoned wards outlived the Archivist: " + wards);
            }
        }));

        // --- the Bookmark, exercised -----------------------------------------
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            ServerLevel lib = p.level();
            // A fresh Bookmark is put into the main hand, so the test does not depend on a dropped
            // stack being picked up.
            ItemStack book = new ItemStack(ModItems.ARCHIVISTS_BOOKMARK.get());
            p.setItemInHand(InteractionHand.MAIN_HAND, book);

            // Sneaking is held only around the use call, making it a sneak-use, then released.
            p.setShiftKeyDown(true);
            // Containing floors the point to (132, 8, 12), the floor block six and a half blocks
            // north of the mark.
            BlockPos floor = BlockPos.containing(SX + 0.5, BY - 1.0, SZ - 6.5);
            // The hit is placed on the block's top face, half a block above its centre, as
            // clicking the floor from above would.
            p.gameMode.useItemOn(p, lib, book, InteractionHand.MAIN_HAND, new BlockHitResult(
                    Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false));
            p.setShiftKeyDown(false);
            Optional<GlobalPos> mark = ArchivistsBookmarkItem.mark(p.getMainHandItem());
            ShotHarness.note("bookmark mark: " + mark);
            // The mark must be the space above the clicked block, (132, 9, 12).
            if (mark.isEmpty() || !mark.get().pos().equals(floor.above())) {
                ShotHarness.fail("sneak-use did not mark the page: " + mark);
            }

            // Moved about 11.4 blocks away from the mark before using the item.
            p.teleportTo(BX + 5.0, BY, BZ + 5.0);
            ItemStack held = p.getMainHandItem();
            // finishUsingItem is called directly, the step reached after the use duration, so no
            // hold time is simulated.
            held.getItem().finishUsingItem(held, lib, p);
            // Measured to the bottom centre of the marked space, (132.5, 9, 12.5); more than 0.6
            // away is a failure.
            double d = p.position().distanceTo(Vec3.atBottomCenterOf(floor.above()));
            ShotHarness.note("bookmark recall: now " + String.format("%.2f", d)
                    + " from the mark, cooldown=" + p.getCooldowns().isOnCooldown(held));
            if (d > 0.6) {
                ShotHarness.fail("the Bookmark did not return the player to the mark");
            }
            // The cooldown is checked on the stack held when the item was used.
            if (!p.getCooldowns().isOnCooldown(held)) {
                ShotHarness.fail("the Bookmark has no cooldown after use");
            }
        }));
        // A final still from the player's own eyes after the recall.
        step(out, "boss_19_bookmark", 20, mc -> first(mc));
    }
}
