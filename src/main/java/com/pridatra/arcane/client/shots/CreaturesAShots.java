/*
 * Builds the ordered list of harness steps that stage creature scenes in the library dimension,
 * check their behaviour and name the frames to save. ShotHarness runs each step's setup action,
 * waits its tick count, then grabs a screenshot if the step has a shot name, so a setup step
 * followed by a named empty step gives the scene time to settle before the frame. Section A lines
 * up every variant of each creature type; section B calls creature methods on the server thread
 * and reports results through note and fail; section C rebuilds the layout from the level seed.
 * Scenes share the HALL box and fixed coordinates, so most begin by clearing the previous one, and
 * several rely on blocks or poses left by the step before.
 */
package com.pridatra.arcane.client.shots;

import com.pridatra.arcane.entity.CreatureZones;
import com.pridatra.arcane.entity.InkGolem;
import com.pridatra.arcane.entity.Inkling;
import com.pridatra.arcane.entity.LumenMoth;
import com.pridatra.arcane.entity.SilentLibrarian;
import com.pridatra.arcane.entity.VaultWard;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;

/**
 * Captures every Creatures of the Library variant, then the behaviours worth seeing — the slam
 * wind-up, the red burst, the moth that lights a candle, the Shusher hush, the Clerk loot, the Keys
 * lock — and the creatures settled where they belong in a generated scriptorium.
 */
final class CreaturesAShots {
    /** The z of the row the creatures line up on. */
    private static final double ROW_Z = 20.5;
    /**
     * Y of the stage floor; ground creatures stand here, while flying ones are summoned one or
     * more blocks above it with NoGravity so they hover in frame.
     */
    private static final double FLOOR = 9.0;

    private CreaturesAShots() {
    }

    /**
     * Steps run in the order they are appended; a null shot means the step only sets up or checks
     * and saves no frame.
     */
    private static void step(List<ShotHarness.Step> out, String shot, int ticks, Consumer<Minecraft> action) {
        out.add(new ShotHarness.Step(shot, ticks, action));
    }

    // --- helpers -------------------------------------------------------------------------------

    private static ServerLevel library(Minecraft mc) {
        // The integrated singleplayer server's level for the portal's library dimension key.
        return ShotHarness.server(mc).getLevel(PortalTravel.LIBRARY);
    }

    /** A box covering the vestibule stage, for sweeping up the previous line-up. */
    private static final AABB HALL =
            new AABB(6, 8, 6, 25, 18, 25);

    /**
     * Runs on the server thread and blocks until done; getEntities excludes the given player, so
     * every other entity in HALL, including pigs or dropped items, is discarded.
     */
    private static void clear(Minecraft mc) {
        ShotHarness.onServer(mc, p -> {
            for (Entity e : p.level().getEntities(p, HALL)) {
                e.discard();
            }
        });
    }

    /**
     * NoAI freezes the creature for the frame, PersistenceRequired keeps it from despawning, and
     * yaw 180 faces it toward negative z, where the player stands. Locale.ROOT keeps a decimal
     * point in the coordinates whatever the system locale.
     */
    private static void summon(Minecraft mc, String mob, String variant, double x, double y, double z, boolean fly) {
        ShotHarness.cmd(mc, String.format(Locale.ROOT,
                "summon arcane:%s %.2f %.2f %.2f {NoAI:1b,PersistenceRequired:1b,Variant:\"%s\",Rotation:[180f,0f]%s}",
                mob, x, y, z, variant, fly ? ",NoGravity:1b" : ""));
    }

    /** Summon one of each variant in a row facing the player. */
    private static void lineup(Minecraft mc, String mob, Enum<?>[] variants, double spacing, double y, boolean fly) {
        clear(mc);
        // Centres the row on x 15.3: with four variants at spacing 1.6, startX is 15.3 + 2.4 =
        // 17.7, giving 17.7, 16.1, 14.5 and 12.9.
        double startX = 15.3 + spacing * (variants.length - 1) / 2.0;
        for (int i = 0; i < variants.length; i++) {
            summon(mc, mob, variants[i].name().toLowerCase(Locale.ROOT),
                    startX - i * spacing, y, ROW_Z, fly);
        }
    }

    /** The creatures of a type within the hall. */
    private static <T extends Entity> List<T> near(
            ServerPlayer p, Class<T> type) {
        // Bounded by the fixed stage box, so it finds only creatures summoned for the current
        // scene, wherever the player stands.
        return p.level().getEntitiesOfClass(type, HALL);
    }

    /** The creatures of a type within a loose radius of the player. */
    private static <T extends Entity> List<T> around(
            ServerPlayer p, Class<T> type) {
        // The player's block box grown by 24 on every side, about 49 blocks across; used in
        // section C, where the player is outside HALL.
        return p.level().getEntitiesOfClass(type, new AABB(p.blockPosition()).inflate(24));
    }

    /**
     * Only registers steps; nothing runs until the harness ticks through the list.
     */
    static void build(List<ShotHarness.Step> s) {
        // --- A. the bestiary ----------------------------------------------------------------
        step(s, null, 30, mc -> {
            ShotHarness.cmd(mc, "gamemode creative");
            // Hold the clock still.
            ShotHarness.cmd(mc, "gamerule advance_time false");
            ShotHarness.cmd(mc, "gamerule send_command_feedback false");
            ShotHarness.cmd(mc, "difficulty normal");
            // Moves the player into the library dimension before anything is summoned there.
            ShotHarness.cmd(mc, "execute in arcane:library run tp @s 15.3 9 15 0 6");
        });
        // An empty 80-tick step so the dimension settles around the player before the first scene.
        step(s, null, 80, mc -> {});
        step(s, null, 30, mc -> {
            lineup(mc, "inkling", Inkling.Variant.values(), 1.6, FLOOR, false);
            ShotHarness.cmd(mc, "tp @s 15.3 9.2 17.4 0 18");
        });
        // The named empty step: its 10 ticks pass, then the line-up summoned above is saved as
        // this frame.
        step(s, "mobs_a_inklings", 10, mc -> {});
        step(s, null, 30, mc -> {
            lineup(mc, "lumen_moth", LumenMoth.Variant.values(), 2.2, FLOOR + 1, true);
            ShotHarness.cmd(mc, "tp @s 15.3 9.4 16.4 0 10");
        });
        step(s, "mobs_a_moths", 10, mc -> {});
        step(s, null, 30, mc -> {
            lineup(mc, "silent_librarian", SilentLibrarian.Variant.values(), 2.1, FLOOR, false);
            ShotHarness.cmd(mc, "tp @s 15.3 9.4 15.4 0 6");
        });
        step(s, "mobs_a_librarians", 10, mc -> {});
        step(s, null, 30, mc -> {
            // Golems get the widest spacing, and the camera stands higher and farther back, at z
            // 12.2, to fit the row.
            lineup(mc, "ink_golem", InkGolem.Variant.values(), 3.9, FLOOR, false);
            ShotHarness.cmd(mc, "tp @s 15.3 10.2 12.2 0 10");
        });
        step(s, "mobs_a_golems", 10, mc -> {});
        step(s, null, 30, mc -> {
            lineup(mc, "vault_ward", VaultWard.Variant.values(), 2.1, FLOOR + 1, true);
            ShotHarness.cmd(mc, "tp @s 15.3 9.6 15.6 0 6");
        });
        step(s, "mobs_a_wards", 10, mc -> {});

        // --- B. behaviour: the capture catches the creature mid-act --------------------------
        // Scale: every order together, so their relative sizes read in one frame.
        step(s, null, 30, mc -> {
            clear(mc);
            summon(mc, "inkling", "black", 19.0, FLOOR, ROW_Z, false);
            summon(mc, "lumen_moth", "common", 17.5, FLOOR + 1.3, ROW_Z, true);
            summon(mc, "silent_librarian", "shusher", 15.8, FLOOR, ROW_Z, false);
            summon(mc, "ink_golem", "ink", 13.4, FLOOR, ROW_Z, false);
            summon(mc, "vault_ward", "sentinel", 11.2, FLOOR + 1, ROW_Z, true);
            ShotHarness.cmd(mc, "tp @s 15.3 9.8 13.6 0 8");
        });
        step(s, "mobs_a_scale", 10, mc -> {});

        // The candle and moths are placed in this named step's own setup, so its frame shows the
        // candle before any pulse.
        step(s, "mobs_a_moth_candle_unlit", 20, mc -> {
            clear(mc);
            // An unlit candle for the Ember moth to light.
            ShotHarness.cmd(mc, "setblock 13 9 20 minecraft:candle[candles=3,lit=false]");
            summon(mc, "lumen_moth", "ember", 13.5, FLOOR + 1.2, ROW_Z, true);
            summon(mc, "lumen_moth", "pale", 17.5, FLOOR + 1.2, ROW_Z, true);
            ShotHarness.cmd(mc, "tp @s 15.5 9.3 17.0 0 14");
        });
        step(s, "mobs_a_moth_candle_lit", 10, mc -> {
            ShotHarness.onServer(mc, p -> {
                // Pulse each moth once.
                for (LumenMoth m : near(p, LumenMoth.class)) {
                    // Called directly because the moths were summoned with NoAI; the checks that
                    // follow read the world right after the pulses.
                    m.pulse(p.level());
                }
                // getValue throws if the block at that spot has no LIT property; the harness
                // catches that, records a failure and quits.
                boolean lit = p.level().getBlockState(new BlockPos(13, 9, 20))
                        .getValue(BlockStateProperties.LIT);
                ShotHarness.note("ember candle lit: " + lit + ", night vision: " + p.hasEffect(MobEffects.NIGHT_VISION));
                if (!lit) {
                    ShotHarness.fail("the Ember moth did not light the candle");
                }
                if (!p.hasEffect(MobEffects.NIGHT_VISION)) {
                    ShotHarness.fail("the Pale moth did not grant night vision");
                }
            });
        });

        step(s, null, 20, mc -> {
            clear(mc);
            // Removes the candle so it does not appear in later scenes.
            ShotHarness.cmd(mc, "setblock 13 9 20 minecraft:air");
            summon(mc, "silent_librarian", "shusher", 15.3, FLOOR, ROW_Z, false);
            summon(mc, "silent_librarian", "clerk", 18.0, FLOOR, ROW_Z, false);
            ShotHarness.cmd(mc, "tp @s 15.3 9.4 16.6 0 6");
        });
        step(s, "mobs_a_librarian_hush_tell", 6, mc -> {
            ShotHarness.onServer(mc, p -> {
                for (SilentLibrarian l : near(p, SilentLibrarian.class)) {
                    if (l.variant() == SilentLibrarian.Variant.SHUSHER) {
                        // Only the Shusher is posed; the frame is saved 6 ticks later.
                        l.poseTell(3);
                    }
                }
            });
        });
        step(s, "mobs_a_librarian_clerk_loot", 10, mc -> {
            ShotHarness.onServer(mc, p -> {
                // The checks run with the player in survival; creative mode and cleared effects
                // are restored at the end even when a check fails, because fail only logs.
                p.setGameMode(GameType.SURVIVAL);
                // Seven emeralds in slot 20; the Clerk check later expects that slot to be empty.
                p.getInventory().setItem(20, new ItemStack(Items.EMERALD, 7));
                int hushed = 0;
                boolean stole = false;
                for (SilentLibrarian l : near(p, SilentLibrarian.class)) {
                    if (l.variant() == SilentLibrarian.Variant.SHUSHER) {
                        // Drops the pose set in the previous step before the hush.
                        l.poseTell(0);
                        // Sums hush results across Shushers; the check needs at least 1 along with
                        // the slowness effect.
                        hushed += l.hush(p.level());
                    }
                    if (l.variant() == SilentLibrarian.Variant.CLERK) {
                        // OR-ed so one successful steal from any Clerk counts.
                        stole |= l.steal(p);
                    }
                }
                ShotHarness.note("hushed " + hushed + ", slowed " + p.hasEffect(MobEffects.SLOWNESS)
                        + ", clerk stole " + stole);
                if (hushed < 1 || !p.hasEffect(MobEffects.SLOWNESS)) {
                    ShotHarness.fail("the Shusher's hush did not slow the player");
                }
                if (!stole || !p.getInventory().getItem(20).isEmpty()) {
                    ShotHarness.fail("the Clerk did not steal the emeralds");
                }
                p.setGameMode(GameType.CREATIVE);
                p.removeAllEffects();
            });
        });

        step(s, null, 20, mc -> {
            clear(mc);
            // A pig beside the golem for the slam to hit.
            summon(mc, "ink_golem", "ironbound", 15.3, FLOOR, ROW_Z, false);
            // A frozen pig 2.3 blocks from the golem at x 15.3, for the slam to hit.
            ShotHarness.cmd(mc, "summon minecraft:pig 17.6 9 " + ROW_Z + " {NoAI:1b}");
            ShotHarness.cmd(mc, "tp @s 15.3 10 13.6 0 6");
        });
        step(s, "mobs_a_golem_slam_windup", 6, mc -> {
            ShotHarness.onServer(mc, p -> {
                for (InkGolem g : near(p, InkGolem.class)) {
                    g.poseSlam(2);
                }
            });
        });
        step(s, "mobs_a_golem_slam_impact", 3, mc -> {
            ShotHarness.onServer(mc, p -> {
                int hit = 0;
                for (InkGolem g : near(p, InkGolem.class)) {
                    // Clears the wind-up pose before slam, whose return values are summed as the
                    // hit count.
                    g.poseSlam(0);
                    hit += g.slam(p.level());
                }
                ShotHarness.note("slam hit " + hit);
                if (hit < 1) {
                    ShotHarness.fail("the Iron-bound slam hit nothing");
                }
            });
        });

        step(s, null, 20, mc -> {
            clear(mc);
            // The chest sits beside the Keys ward; the check runs in the next step's setup, after
            // this step's 20 ticks.
            ShotHarness.cmd(mc, "setblock 13 9 21 minecraft:chest[facing=north]");
            summon(mc, "vault_ward", "keys", 15.3, FLOOR + 1, ROW_Z, true);
            ShotHarness.cmd(mc, "tp @s 15.3 9.6 16.4 0 8");
        });
        step(s, "mobs_a_ward_keys", 10, mc -> {
            ShotHarness.onServer(mc, p -> {
                boolean locked = VaultWard.isLocked(p.level(),
                        new BlockPos(13, 9, 21));
                ShotHarness.note("chest sealed by the Warden of Keys: " + locked);
                if (!locked) {
                    ShotHarness.fail("the Warden of Keys did not seal the chest");
                }
            });
        });
        step(s, null, 10, mc -> {
            ShotHarness.onServer(mc, p -> {
                for (VaultWard w : near(p, VaultWard.class)) {
                    // Removing the wards is expected to release the seal; the chest is then
                    // removed so later scenes start clear.
                    w.discard();
                }
                if (VaultWard.isLocked(p.level(), new BlockPos(13, 9, 21))) {
                    ShotHarness.fail("the chest stayed sealed after the warden left");
                }
                p.level().setBlockAndUpdate(new BlockPos(13, 9, 21), Blocks.AIR.defaultBlockState());
            });
        });

        step(s, null, 20, mc -> {
            clear(mc);
            summon(mc, "inkling", "red", 15.3, FLOOR, ROW_Z, false);
            ShotHarness.cmd(mc, "tp @s 15.3 9.4 16.4 0 16");
        });
        step(s, "mobs_a_inkling_red_swell", 3, mc -> {
            ShotHarness.onServer(mc, p -> {
                for (Inkling i : near(p, Inkling.class)) {
                    i.swellBy(25);
                }
            });
        });
        step(s, "mobs_a_inkling_red_burst", 3, mc -> {
            ShotHarness.onServer(mc, p -> {
                // A snapshot of the inklings in the hall taken before the last swell.
                List<Inkling> reds = near(p, Inkling.class);
                for (Inkling i : reds) {
                    i.swellBy(10);
                }
                // Recounts after swelling and keeps only living inklings; the check needs none
                // alive and at least one present beforehand. Blindness is only noted, not checked.
                long left = near(p, Inkling.class).stream()
                        .filter(Entity::isAlive).count();
                ShotHarness.note("red inklings before burst " + reds.size() + ", after " + left
                        + ", player blinded " + p.hasEffect(MobEffects.BLINDNESS));
                if (reds.isEmpty() || left != 0) {
                    ShotHarness.fail("the Red Inkling did not burst");
                }
            });
        });

        // --- C. the creatures placed by the layout ---------------------------------------------
        step(s, null, 5, mc -> {
            // Clears effects left by earlier scenes, such as any from the burst, before section C.
            ShotHarness.onServer(mc, p -> p.removeAllEffects());
        });
        step(s, null, 5, mc -> {
            ServerLevel library = library(mc);
            // A layout built from the library level's seed.
            LibraryLayout l = new LibraryLayout(library.getSeed());
            int[] vault = nearestCell(l, LibraryLayout.Kind.VAULT, true);
            LibraryLayout.Cell cell = l.cell(vault[0], vault[1]);
            // Zones sampled at the vault cell origin plus 8 on each axis; the ward variant is then
            // picked with the level's random source and must be KEYS.
            CreatureZones heart = CreatureZones.of(
                    library.getSeed(), cell.originX() + 8,
                    cell.originZ() + 8);
            VaultWard.Variant v =
                    VaultWard.pickVariant(heart, library.getRandom());
            ShotHarness.note("restricted vault " + vault[0] + "," + vault[1] + " heart ward: " + v);
            if (v != VaultWard.Variant.KEYS) {
                ShotHarness.fail("a vault's heart should hold the Warden of Keys, got " + v);
            }
            // Stand in the nearest scriptorium, where worldgen placed the creatures.
            int[] room = nearestCell(l, LibraryLayout.Kind.SCRIPTORIUM, false);
            // Block origin of the scriptorium cell: cell index times CELL plus the STREET offset;
            // the player is placed 1.5 and 8.5 blocks in, facing east (yaw -90).
            int ox = room[0] * LibraryLayout.CELL + LibraryLayout.STREET;
            int oz = room[1] * LibraryLayout.CELL + LibraryLayout.STREET;
            ShotHarness.note("scriptorium at cell " + room[0] + "," + room[1]);
            ShotHarness.cmd(mc, String.format(Locale.ROOT,
                    "execute in arcane:library run tp @s %.1f 9 %.1f -90 14", ox + 1.5, oz + 8.5));
        });
        // 140 ticks for the scriptorium chunks to generate and load their creatures before the
        // check.
        step(s, null, 140, mc -> {});
        step(s, "mobs_a_in_situ_scriptorium", 10, mc -> {
            ShotHarness.onServer(mc, p -> {
                List<InkGolem> golems = around(p, InkGolem.class);
                List<Inkling> inklings = around(p, Inkling.class);
                ShotHarness.note("in situ: golems " + golems.stream()
                        .map(g -> g.variant().id()).toList() + ", inklings " + inklings.stream()
                        .map(i -> i.variant().id()).toList());
                // Only inklings are required; golems are just noted.
                if (inklings.isEmpty()) {
                    ShotHarness.fail("the scriptorium should hold inklings from the layout");
                }
            });
        });

    }

    /**
     * Scans cells -9 to 9 on both axes, 361 in all, for the matching kind and restricted flag, and
     * keeps the one with the smallest Manhattan distance from cell 0,0.
     */
    private static int[] nearestCell(LibraryLayout l,
                                     LibraryLayout.Kind kind, boolean restricted) {
        int best = Integer.MAX_VALUE;
        int[] out = {0, 0};
        for (int cx = -9; cx <= 9; cx++) {
            for (int cz = -9; cz <= 9; cz++) {
                LibraryLayout.Cell cell = l.cell(cx, cz);
                if (cell.kind() == kind && cell.restricted() == restricted) {
                    int d = Math.abs(cx) + Math.abs(cz);
                    // Strict less-than keeps the first match found on a tie: cells (-1,2) and
                    // (2,-1) both have distance 3, and (-1,2) wins because lower cx is scanned
                    // first.
                    if (d < best) {
                        best = d;
                        out = new int[]{cx, cz};
                    }
                }
            }
        }
        // If no cell matches, {0,0} is returned unchanged, so callers then use cell 0,0.
        return out;
    }

}
