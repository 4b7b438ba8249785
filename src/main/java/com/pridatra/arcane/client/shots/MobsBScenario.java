/*
 * Builds the ordered list of steps for the Creatures B scenario, each step pairing an optional
 * shot name and a wait with a setup action run against the client. The first step records the
 * player's block position into the shared origin fields, and every later coordinate, command and
 * spawn is an offset from that origin, so that step has to run before any other. The line-ups
 * summon mobs by command, while the family floor and mechanics steps create them directly through
 * spawn and keep the current test mob in shared static fields. Later steps read those fields, so
 * the steps only make sense in the order they are added, and most checks report through
 * ShotHarness.note and ShotHarness.fail.
 */
package com.pridatra.arcane.client.shots;

import com.pridatra.arcane.entity.BookendGargoyle;
import com.pridatra.arcane.entity.Bookwyrm;
import com.pridatra.arcane.entity.PageWraith;
import com.pridatra.arcane.entity.QuillStalker;
import com.pridatra.arcane.entity.TomeMimic;
import com.pridatra.arcane.entity.VariantMonster;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Creatures B scenario: a plank-floored hall with line-ups of every variant
 * of the five families (page wraiths, tome mimics, bookwyrms, quill stalkers,
 * bookend gargoyles), the families together on the floor, each archetype's
 * signature mechanic checked against server state, and finally a count of the
 * creature features in the Library's cells around the gate.
 */
final class MobsBScenario {

    private MobsBScenario() {}

    /**
     * World coordinates of the stage origin, captured from the player's block position in the
     * first step; they stay 0 until that step has run, so any earlier offset would land near the
     * world origin.
     */
    private static int originX, originY, originZ;

    /**
     * The mob under test in the current mechanic; each setup step overwrites it, and the checking
     * steps that follow cast it to the archetype they expect.
     */
    private static VariantMonster subject;
    /**
     * Second mob used by a mechanic, such as a ward target or the source of an attack; it is only
     * meaningful for the mechanic that last assigned it.
     */
    private static VariantMonster ally;
    private static VariantMonster otherAlly;

    /**
     * Appends one step; pass a null shot for steps that only prepare the scene, and a name such as
     * "mobs_b_all" for the ones that take a shot.
     */
    private static void step(List<ShotHarness.Step> out, String shot, int wait, Consumer<Minecraft> setup) {
        out.add(new ShotHarness.Step(shot, wait, setup));
    }

    /**
     * Turns an offset into a space-separated command coordinate string; with originX 100 and dx
     * 0.5 the first part is "100.5", because the doubles are concatenated as they are.
     */
    private static String at(double dx, double dy, double dz) {
        return (originX + dx) + " " + (originY + dy) + " " + (originZ + dz);
    }

    /**
     * Integer variant for fill and setblock, which keeps whole block coordinates: with originX 100
     * and dx -12 it yields "88" rather than "88.0".
     */
    private static String atb(int dx, int dy, int dz) {
        return (originX + dx) + " " + (originY + dy) + " " + (originZ + dz);
    }

    /**
     * Moves the player, and so the camera, to an offset from the origin and sets its facing with a
     * tp command; yaw 0 faces +z, toward the bookshelf wall at z 12.
     */
    private static void cam(Minecraft mc, double dx, double dy, double dz, float yaw, float pitch) {
        ShotHarness.cmd(mc, "tp @s " + at(dx, dy, dz) + " " + yaw + " " + pitch);
    }

    /**
     * Discards every non-player entity inside a 60-block inflation of the player's block box,
     * including dropped items, arrows and clouds, so each scene starts empty whatever the previous
     * one left behind.
     */
    private static void clear(Minecraft mc) {
        ShotHarness.onServer(mc, p -> {
            for (Entity e : p.level().getEntities(p,
                    new AABB(p.blockPosition()).inflate(60),
                    x -> !(x instanceof Player))) {
                e.discard();
            }
        });
    }

    /**
     * Creates a mob directly on the server at an origin offset, with its body and head turned to
     * the given yaw and marked persistent so it is not despawned between steps. Passing ai false
     * sets NoAi, which suits posed mobs and mobs whose move is started by hand; pass true when the
     * move needs the mob to tick its own behaviour.
     */
    private static <T extends VariantMonster> T spawn(ServerLevel level, EntityType<T> type,
                                                      double dx, double dy, double dz, int variant, float yaw, boolean ai) {
        T m = type.create(level, EntitySpawnReason.COMMAND);
        m.snapTo(originX + dx, originY + dy, originZ + dz, yaw, 0);
        m.setYHeadRot(yaw);
        m.setYBodyRot(yaw);
        // Sets the variant by index before the mob is added to the level.
        m.setVariantFresh(variant);
        m.setPersistenceRequired();
        m.setNoAi(!ai);
        level.addFreshEntity(m);
        return m;
    }

    /**
     * Adds the stage setup, the five line-ups, the floor shot with all families together, and then
     * the mechanics checks, in that order.
     */
    static void build(List<ShotHarness.Step> out) {
        // ── the stage ──
        step(out, null, 30, mc -> {
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.cmd(mc, "time set noon");
            ShotHarness.cmd(mc, "weather clear");
            // Freezes the daylight cycle and turns off natural mob spawning so only the mobs
            // placed here appear in the shots and checks.
            ShotHarness.cmd(mc, "gamerule advance_time false");
            ShotHarness.cmd(mc, "gamerule send_command_feedback false");
            ShotHarness.cmd(mc, "gamerule spawn_mobs false");
            ShotHarness.cmd(mc, "difficulty normal");
            // Captures the origin on the server side from the player's current block position;
            // every at, atb, spawn and block call depends on these values.
            ShotHarness.onServer(mc, p -> {
                BlockPos f = p.blockPosition();
                originX = f.getX();
                originY = f.getY();
                originZ = f.getZ();
                ShotHarness.note("mobs_b stage at " + f);
            });
        });
        step(out, null, 20, mc -> {
            // a plank floor, cleared air, a bookshelf wall with lanterns along its top
            ShotHarness.cmd(mc, "fill " + atb(-12, -1, -6) + " " + atb(12, -1, 14) + " minecraft:dark_oak_planks");
            ShotHarness.cmd(mc, "fill " + atb(-12, 0, -6) + " " + atb(12, 6, 14) + " minecraft:air");
            // The wall stands at z 12: bookshelves from y 0 to 3, slabs on top at y 4, and the
            // carpet marks the area the mobs stand on.
            ShotHarness.cmd(mc, "fill " + atb(-12, 0, 12) + " " + atb(12, 3, 12) + " minecraft:bookshelf");
            ShotHarness.cmd(mc, "fill " + atb(-12, 4, 12) + " " + atb(12, 4, 12) + " minecraft:dark_oak_slab");
            ShotHarness.cmd(mc, "fill " + atb(-8, 0, 2) + " " + atb(8, 0, 9) + " minecraft:purple_carpet");
            // Five lanterns at x -10, -5, 0, 5 and 10, replacing slabs in the row at y 4.
            for (int x = -10; x <= 10; x += 5) {
                ShotHarness.cmd(mc, "setblock " + atb(x, 4, 12) + " arcane:lumen_lantern");
            }
            clear(mc);
        });

        // ── verification line-ups: every variant in its own pose ──
        lineup(out, "page_wraith", ModEntities.PAGE_WRAITH, 4, 1.2, "");
        // Mimics are summoned awake and gargoyles with Statue off, so the line-ups show the
        // variants' active look; wraiths float 1.2 blocks up.
        lineup(out, "tome_mimic", ModEntities.TOME_MIMIC, 3, 0.0, "Awake:1b");
        lineup(out, "bookwyrm", ModEntities.BOOKWYRM, 3, 0.0, "");
        lineup(out, "quill_stalker", ModEntities.QUILL_STALKER, 3, 0.0, "");
        lineup(out, "bookend_gargoyle", ModEntities.BOOKEND_GARGOYLE, 3, 0.0, "Statue:0b");

        // ── the families together on the floor ──
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                ServerLevel level = p.level();
                // Wraiths float 2.2 blocks up at x -7.5, -2.5, 2.5 and 7.5 in front of the wall;
                // gargoyles stand at x -6, 0 and 6 just in front of it.
                for (int i = 0; i < 4; i++) {
                    spawn(level, ModEntities.PAGE_WRAITH.get(), -7.5 + i * 5, 2.2, 9, i, 180, false);
                }
                for (int i = 0; i < 3; i++) {
                    spawn(level, ModEntities.BOOKEND_GARGOYLE.get(), -6 + i * 6, 0, 10, i, 180, false);
                }
                // Stalkers group on the left (x -9, -6, -3) turned to yaw 160 and bookwyrms on the
                // right (x 2.5, 5.5, 8.5) turned to 200, so the two groups face slightly toward
                // the centre.
                for (int i = 0; i < 3; i++) {
                    spawn(level, ModEntities.QUILL_STALKER.get(), -9 + i * 3, 0, 6.5, i, 160, false);
                }
                for (int i = 0; i < 3; i++) {
                    spawn(level, ModEntities.BOOKWYRM.get(), 2.5 + i * 3, 0, 5.5, i, 200, false);
                }
                for (int i = 0; i < 3; i++) {
                    // Mimics go in the front row at x -4, -1 and 2 and are woken at once so they
                    // are not shown disguised.
                    TomeMimic m = spawn(level, ModEntities.TOME_MIMIC.get(), -4 + i * 3, 0, 3, i, 180, false);
                    m.wake(p);
                }
            });
            // Camera at z -5, 1.2 blocks up, looking toward +z with a 14 degree pitch so the whole
            // floor up to the wall is in view.
            cam(mc, 0, 1.2, -5, 0, 14);
        });
        step(out, "mobs_b_all", 30, mc -> {});

        // ── mechanics: each archetype's signature move ──
        mechanics(out);
    }

    /** One of each variant in a row, then a line-up shot checked on the server and a close-up. */
    private static <T extends VariantMonster> void lineup(List<ShotHarness.Step> out, String name,
                                                          Supplier<EntityType<T>> type,
                                                          int variants, double height, String extra) {
        step(out, null, 10, mc -> {
            clear(mc);
            for (int v = 0; v < variants; v++) {
                // Centres the row on x 0 by subtracting half the span: four variants at 3.6 apart
                // give x -5.4, -1.8, 1.8 and 5.4; three at 4.2 apart give -4.2, 0 and 4.2.
                double x = (v - (variants - 1) / 2.0) * (variants == 4 ? 3.6 : 4.2);
                // read the variant's name by index from a throwaway instance
                String variant = type.get().create(player(mc).level(), EntitySpawnReason.COMMAND).variantNames()[v];
                // The variant is passed by name in the NBT, whereas spawn sets it by index.
                ShotHarness.cmd(mc, "summon arcane:" + name + " " + at(x, height, 6)
                        + " {NoAI:1b,PersistenceRequired:1b,Rotation:[180f,0f],Variant:\"" + variant + "\""
                        + (extra.isEmpty() ? "" : "," + extra) + "}");
            }
            // The extra mobs stand at x 7.5, beyond the right end of the row.
            if (name.equals("tome_mimic")) {
                // an extra mimic of the pocket variant at the end of the row
                ShotHarness.cmd(mc, "summon arcane:tome_mimic " + at(7.5, 0, 6)
                        + " {NoAI:1b,PersistenceRequired:1b,Rotation:[160f,0f],Variant:\"pocket\"}");
            }
            if (name.equals("bookend_gargoyle")) {
                // an extra granite gargoyle posed as a statue
                ShotHarness.cmd(mc, "summon arcane:bookend_gargoyle " + at(7.5, 0, 6)
                        + " {NoAI:1b,PersistenceRequired:1b,Rotation:[200f,0f],Variant:\"granite\",Statue:1b}");
            }
            // Wraith and gargoyle line-ups use a flatter 8 degree pitch; the wraith camera also
            // sits higher, at 0.6, because the wraiths hover.
            cam(mc, 0, name.equals("page_wraith") ? 0.6 : 0.3, -0.5, 0, name.equals("page_wraith") || name.equals("bookend_gargoyle") ? 8 : 18);
        });
        step(out, "mobs_b_" + name + "_lineup", 30, mc -> ShotHarness.onServer(mc, p -> {
            // Counts mobs of exactly this type within 20 blocks of the player. The check only
            // needs at least one per variant, so the extra mimic or gargoyle raising the count to
            // four does not fail it.
            List<VariantMonster> line = p.level().getEntitiesOfClass(VariantMonster.class,
                    new AABB(p.blockPosition()).inflate(20), e -> e.getType() == type.get());
            ShotHarness.note(name + ": " + line.size() + " on stage: "
                    + line.stream().map(VariantMonster::variantName).toList());
            if (line.size() < variants) {
                ShotHarness.fail(name + " line-up: expected " + variants + " variants, found " + line.size());
            }
        }));
        // Same x as the first mob in the row, e.g. -5.4 for four variants or -4.2 for three; the
        // close-up camera sits 2.2 blocks left of it and turned to yaw -35.
        double first = -(variants - 1) / 2.0 * (variants == 4 ? 3.6 : 4.2);
        step(out, null, 5, mc -> cam(mc, first - 2.2, height + (name.equals("bookend_gargoyle") ? 0.6 : 0.1), 3.6, -35, 
                name.equals("page_wraith") ? 4 : 22));
        step(out, "mobs_b_" + name + "_closeup", 15, mc -> {});
    }

    /**
     * One mechanic at a time: each archetype's move is started directly and
     * the resulting state is checked on the server.
     */
    private static void mechanics(List<ShotHarness.Step> out) {
        // Blank-Page Wraith: the held weapon's damage is copied 1:1.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_SWORD));
                // Variant 3 floats 1.4 blocks up, 4 blocks in front of the player, which is
                // holding a diamond sword.
                subject = spawn(p.level(), ModEntities.PAGE_WRAITH.get(), 0, 1.4, 4, 3, 180, false);
            });
            cam(mc, 0, 0.3, 0, 0, 5);
        });
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            PageWraith w = (PageWraith) subject;
            // The player's attack damage attribute already includes the held sword, so it is the
            // value copyWeapon must match within 0.01; copied() must also report true.
            double sword = p.getAttributeValue(Attributes.ATTACK_DAMAGE);
            double copied = w.copyWeapon(p);
            ShotHarness.note("blank wraith copied " + copied + " (player has " + sword + ")");
            if (Math.abs(copied - sword) > 0.01 || !w.copied()) {
                ShotHarness.fail("Blank wraith did not copy the sword's damage: " + copied + " vs " + sword);
            }
            // Emptying the hand sets up the next step, which calls copyWeapon again.
            p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        }));
        step(out, "mobs_b_mech_wraith_blank_copied", 20, mc -> ShotHarness.onServer(mc, p -> {
            // an empty hand leaves it at its natural 2
            double copied = ((PageWraith) subject).copyWeapon(p);
            ShotHarness.note("empty hand: blank wraith now copies " + copied);
            // Fails when the copy is above 2 or copied() is still true, so a later copy with an
            // empty hand must clear the earlier copy.
            if (copied > 2.0 || ((PageWraith) subject).copied()) {
                ShotHarness.fail("empty hand should leave the Blank wraith at 2 damage, got " + copied);
            }
        }));

        // Gilded wraith: wards two nearby allies with absorption.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                // Variant 1 wraith in the middle at z 6, with a variant 0 stalker 2.5 blocks to
                // its left and a variant 1 gargoyle 2.5 to its right.
                subject = spawn(p.level(), ModEntities.PAGE_WRAITH.get(), 0, 2.0, 6, 1, 180, false);
                ally = spawn(p.level(), ModEntities.QUILL_STALKER.get(), -2.5, 0, 6, 0, 180, false);
                otherAlly = spawn(p.level(), ModEntities.BOOKEND_GARGOYLE.get(), 2.5, 0, 6.5, 1, 180, false);
            });
            cam(mc, 0, 0.6, 0.5, 0, 12);
        });
        step(out, "mobs_b_mech_wraith_gilded_ward", 6, mc -> ShotHarness.onServer(mc, p -> {
            // wardAllies returns how many mobs it reached; the check needs at least 2 and
            // absorption on both placed allies.
            int warded = ((PageWraith) subject).wardAllies();
            ShotHarness.note("gilded ward reached " + warded + " allies");
            if (warded < 2 || !ally.hasEffect(MobEffects.ABSORPTION) || !otherAlly.hasEffect(MobEffects.ABSORPTION)) {
                ShotHarness.fail("Gilded wraith did not ward its allies (" + warded + ")");
            }
        }));

        // Torn wraith: a telegraphed dive.
        step(out, null, 4, mc -> {
            clear(mc);
            // The player stays in survival from here until the glossy bookwyrm setup; the
            // resistance at amplifier 4 (level V) blocks incoming damage for 600 seconds, with
            // particles hidden.
            ShotHarness.cmd(mc, "gamemode survival");
            ShotHarness.cmd(mc, "effect give @s minecraft:resistance 600 4 true");
            ShotHarness.onServer(mc, p -> {
                // This wraith has AI on, unlike the earlier ones, because the dive is expected to
                // happen on its own after startTell.
                subject = spawn(p.level(), ModEntities.PAGE_WRAITH.get(), 0, 3.0, 7, 0, 180, true);
                ((PageWraith) subject).startTell(p);
            });
            cam(mc, 0.5, 0, 0.5, 0, -8);
        });
        // Sampled after a short wait of 3, while the wraith should still be in TELL.
        step(out, "mobs_b_mech_wraith_tell", 3, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("torn wraith phase shortly after the tell began: " + ((PageWraith) subject).phase());
            if (((PageWraith) subject).phase() != PageWraith.Phase.TELL) {
                ShotHarness.fail("torn wraith should be in its tell, is " + ((PageWraith) subject).phase());
            }
        }));
        // Fails only if the phase is still TELL; any other phase counts as having dived.
        step(out, "mobs_b_mech_wraith_dive", 14, mc -> ShotHarness.onServer(mc, p -> {
            PageWraith.Phase now = ((PageWraith) subject).phase();
            ShotHarness.note("torn wraith phase after 12 ticks: " + now + " at " + subject.position());
            if (now == PageWraith.Phase.TELL) {
                ShotHarness.fail("torn wraith never dived");
            }
        }));

        // Tome mimic: dormancy, proximity wake, ledger swallow, spill on death.
        step(out, null, 10, mc -> {
            clear(mc);
            // Variant 0 mimic with AI, 5 blocks in front of the player, which stays at the origin
            // so it is out of reach.
            ShotHarness.onServer(mc, p -> subject = spawn(p.level(), ModEntities.TOME_MIMIC.get(), 0, 0, 5, 0, 180, true));
            cam(mc, 0, 0, 0, 0, 30);
        });
        step(out, "mobs_b_mech_mimic_disguised", 20, mc -> ShotHarness.onServer(mc, p -> {
            if (((TomeMimic) subject).awake()) {
                ShotHarness.fail("pocket mimic woke with nobody near");
            }
        }));
        // Moving the camera to z 3.2 puts the player about 1.8 blocks from the mimic, which the
        // next check needs to have woken it.
        step(out, null, 5, mc -> cam(mc, 0, 0, 3.2, 0, 35));
        step(out, "mobs_b_mech_mimic_woken", 12, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("pocket mimic awake after the player stepped close: " + ((TomeMimic) subject).awake());
            if (!((TomeMimic) subject).awake()) {
                ShotHarness.fail("pocket mimic did not wake when the player came within reach");
            }
        }));
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                // The inventory is emptied first so the 7 emeralds placed in slot 12 are the only
                // emeralds the check can count.
                p.getInventory().clearContent();
                p.getInventory().setItem(12, new ItemStack(Items.EMERALD, 7));
                subject = spawn(p.level(), ModEntities.TOME_MIMIC.get(), 0, 0, 3, 2, 180, false);
                ((TomeMimic) subject).wake(p);
            });
            cam(mc, 0, 0.2, 0.5, 0, 30);
        });
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // Fails unless the returned stack is emerald and none remain in the inventory.
            ItemStack ate = ((TomeMimic) subject).swallowFrom(p);
            ShotHarness.note("ledger swallowed " + ate);
            if (!ate.is(Items.EMERALD) || p.getInventory().countItem(Items.EMERALD) != 0) {
                ShotHarness.fail("ledger did not swallow the emeralds");
            }
        }));
        // Killing the mob during the shot is what should make it drop what it swallowed.
        step(out, "mobs_b_mech_mimic_ledger", 10, mc -> ShotHarness.onServer(mc, p -> subject.kill(p.level())));
        step(out, null, 25, mc -> ShotHarness.onServer(mc, p -> {
            // Emeralds on the floor within 8 blocks are added to those back in the inventory,
            // since the player may pick the drops up during the wait; 7 or more passes.
            long emeralds = p.level()
                    .getEntitiesOfClass(ItemEntity.class, new AABB(p.blockPosition()).inflate(8), i -> i.getItem().is(Items.EMERALD))
                    .stream().mapToInt(i -> i.getItem().getCount()).sum()
                    + p.getInventory().countItem(Items.EMERALD);
            ShotHarness.note("emeralds spilled from the ledger (on the floor or picked back up): " + emeralds
                    + ", ledger alive " + subject.isAlive());
            if (emeralds < 7) {
                ShotHarness.fail("ledger did not spill what it ate (" + emeralds + " emeralds)");
            }
        }));
        // Removes the dropped items so they do not appear in the next scenes.
        step(out, null, 2, mc -> ShotHarness.cmd(mc, "kill @e[type=item,distance=..30]"));

        // Grimoire mimic: casts a slowing hex.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                // Variant 1 mimic with AI, woken by the player.
                subject = spawn(p.level(), ModEntities.TOME_MIMIC.get(), 0, 0, 4.5, 1, 180, true);
                ((TomeMimic) subject).wake(p);
            });
            cam(mc, 0.5, 0.2, 0.5, 0, 25);
        });
        // startCast is given spell 2; the check during the next shot expects spell() to still
        // report 2.
        step(out, null, 8, mc -> ShotHarness.onServer(mc, p -> ((TomeMimic) subject).startCast(2)));
        step(out, "mobs_b_mech_mimic_grimoire_cast", 12, mc -> ShotHarness.onServer(mc, p -> {
            if (((TomeMimic) subject).spell() != 2) {
                ShotHarness.fail("grimoire is not casting");
            }
        }));
        // The slowness effect is only logged here, never checked.
        step(out, null, 30, mc -> ShotHarness.onServer(mc, p ->
                ShotHarness.note("after the hex: slowness=" + p.hasEffect(MobEffects.SLOWNESS))));

        // Bookwyrm: burrows, then emerges away from where it dived.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                ServerLevel level = p.level();
                // two blocks of bookshelves on the floor
                for (int dx = -6; dx <= -4; dx++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        for (int dz = 8; dz <= 10; dz++) {
                            block(level, dx, dy, dz);
                        }
                    }
                }
                // A second stack, 2x3x3 (18 blocks), at x 4 to 5 and z 2 to 4, on the other side
                // of the floor.
                for (int dx = 4; dx <= 5; dx++) {
                    for (int dy = 0; dy <= 2; dy++) {
                        for (int dz = 2; dz <= 4; dz++) {
                            block(level, dx, dy, dz);
                        }
                    }
                }
                // The wyrm starts at x -3, z 9 beside the first stack, targets the player, and
                // begins burrowing straight away.
                subject = spawn(level, ModEntities.BOOKWYRM.get(), -3, 0, 9, 0, 180, true);
                subject.setTarget(p);
                ((Bookwyrm) subject).startBurrow();
            });
            cam(mc, 1, 0, -1, 0, 18);
        });
        step(out, "mobs_b_mech_wyrm_dive", 8, mc -> {});
        step(out, "mobs_b_mech_wyrm_under", 20, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("bookwyrm phase " + ((Bookwyrm) subject).phase() + " invisible " + subject.isInvisible());
            // While burrowed the wyrm must be in the UNDER phase and invisible.
            if (((Bookwyrm) subject).phase() != Bookwyrm.Phase.UNDER || !subject.isInvisible()) {
                ShotHarness.fail("bookwyrm should be burrowed");
            }
        }));
        step(out, "mobs_b_mech_wyrm_emerge", 18, mc -> ShotHarness.onServer(mc, p -> {
            Vec3 now = subject.position();
            ShotHarness.note("bookwyrm emerged at " + now + " phase " + ((Bookwyrm) subject).phase());
            if (subject.isInvisible()) {
                ShotHarness.fail("bookwyrm never emerged");
            }
            // The distance is measured from the spawn point (x -3, z 9); emerging within 2 blocks
            // of it fails even though the wyrm is visible again.
            if (now.distanceTo(new Vec3(originX - 3, originY, originZ + 9)) < 2) {
                ShotHarness.fail("bookwyrm emerged where it dived instead of near its prey");
            }
        }));

        // Glossy bookwyrm: its head shrugs off frontal blows.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.onServer(mc, p -> {
                // Variant 1 with no AI facing yaw 180, which in Minecraft faces -z, so the stalker
                // at z 3 stands in front of it.
                subject = spawn(p.level(), ModEntities.BOOKWYRM.get(), 0, 0, 5, 1, 180, false);
                ally = spawn(p.level(), ModEntities.QUILL_STALKER.get(), 0, 0, 3, 0, 0, false);
            });
            cam(mc, -2.5, 0.4, 2.5, -60, 25);
        });
        step(out, "mobs_b_mech_wyrm_glossy", 10, mc -> ShotHarness.onServer(mc, p -> {
            ServerLevel level = p.level();
            float before = subject.getHealth();
            // Resetting the invulnerability timer before each hit lets the second 8-damage hit
            // land straight after the first.
            subject.setInvulnerableTime(0);
            subject.hurtServer(level, level.damageSources().mobAttack(ally), 8);
            float front = before - subject.getHealth();
            // the same blow again, this time from behind
            ally.snapTo(originX, originY, originZ + 8, 180, 0);
            subject.setInvulnerableTime(0);
            float mid = subject.getHealth();
            subject.hurtServer(level, level.damageSources().mobAttack(ally), 8);
            float back = mid - subject.getHealth();
            ShotHarness.note("glossy bookwyrm: 8 damage from the front took " + front + ", from behind " + back);
            // Written as a negated comparison so equal results fail as well: front 2 against back
            // 8 passes (2 < 4), but 0 and 0 fails.
            if (!(front < back * 0.5f)) {
                ShotHarness.fail("glossy head should shrug off frontal blows (front " + front + ", back " + back + ")");
            }
        }));

        // Ancient bookwyrm: eats a bookshelf to heal.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                ServerLevel level = p.level();
                // One bookshelf at z 7, with the wyrm at z 5.5 facing yaw 0, which is +z, toward
                // it.
                block(level, 0, 0, 7);
                subject = spawn(level, ModEntities.BOOKWYRM.get(), 0, 0, 5.5, 2, 0, true);
                // Health starts at 40 percent of maximum so healing can be measured.
                subject.setHealth(subject.getMaxHealth() * 0.4f);
                ((Bookwyrm) subject).startChew(new BlockPos(originX, originY, originZ + 7));
            });
            cam(mc, -3, 0.5, 3.5, -50, 25);
        });
        step(out, "mobs_b_mech_wyrm_chew", 20, mc -> {});
        step(out, null, 30, mc -> {}); // give the chew time to finish
        step(out, null, 2, mc -> ShotHarness.onServer(mc, p -> {
            boolean eaten = p.level().getBlockState(new BlockPos(originX, originY, originZ + 7)).isAir();
            ShotHarness.note("ancient bookwyrm health " + subject.getHealth() + "/" + subject.getMaxHealth() + ", shelf eaten " + eaten);
            // Needs the shelf turned to air and health more than one point above the starting 40
            // percent: with a maximum of 40 the start is 16, so health must exceed 17.
            if (!eaten || subject.getHealth() <= subject.getMaxHealth() * 0.4f + 1) {
                ShotHarness.fail("ancient bookwyrm did not eat the shelf to heal");
            }
        }));

        // Needle quill stalker: aims, then looses a fan of three quills.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.cmd(mc, "gamemode survival");
            ShotHarness.onServer(mc, p -> {
                // Variant 0 with AI, 8 blocks in front of the player, targeting it and aiming from
                // the start.
                subject = spawn(p.level(), ModEntities.QUILL_STALKER.get(), 0, 0, 8, 0, 180, true);
                subject.setTarget(p);
                ((QuillStalker) subject).startAim();
            });
            cam(mc, 1.5, 0, 0, 10, 12);
        });
        step(out, "mobs_b_mech_stalker_aim", 8, mc -> {});
        step(out, "mobs_b_mech_stalker_volley", 10, mc -> ShotHarness.onServer(mc, p -> {
            // arrows still in flight or stuck nearby
            long airborne = p.level()
                    .getEntitiesOfClass(AbstractArrow.class,
                            new AABB(p.blockPosition()).inflate(20)).size();
            int fired = ((QuillStalker) subject).quillsLoosed();
            ShotHarness.note("quills loosed: " + fired + ", still in flight or stuck: " + airborne);
            if (fired < 3 || airborne < 1) {
                ShotHarness.fail("needle stalker did not loose a fan of three quills (" + fired + ")");
            }
        }));

        // Scribe quill stalker: leaves a rune on the floor.
        step(out, null, 10, mc -> {
            clear(mc);
            // Arrows from the volley are killed within 40 blocks first so they do not linger into
            // the next scenes.
            ShotHarness.cmd(mc, "kill @e[type=arrow,distance=..40]");
            ShotHarness.onServer(mc, p -> {
                // Variant 2 stands at x 2, z 7, turned to yaw 200, and is told to write its rune
                // at the centre of the block at x 0, z 3.
                subject = spawn(p.level(), ModEntities.QUILL_STALKER.get(), 2, 0, 7, 2, 200, true);
                subject.setTarget(p);
                ((QuillStalker) subject).startRune(new Vec3(originX + 0.5, originY, originZ + 3.5));
            });
            cam(mc, -1.5, 0.8, -0.5, 15, 30);
        });
        step(out, "mobs_b_mech_stalker_scribing", 12, mc -> {});
        step(out, "mobs_b_mech_stalker_rune", 16, mc -> ShotHarness.onServer(mc, p -> {
            // A rune counts as any area effect cloud within 12 blocks of the player.
            long runes = p.level()
                    .getEntitiesOfClass(AreaEffectCloud.class,
                            new AABB(p.blockPosition()).inflate(12)).size();
            ShotHarness.note("scribe runes on the floor: " + runes);
            if (runes < 1) {
                ShotHarness.fail("scribe stalker did not write a rune");
            }
        }));

        // Inkfang stalker: biting poisons outright.
        step(out, null, 5, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                // Variant 1 with no AI, 2 blocks in front; doHurtTarget applies its bite directly
                // without needing AI.
                subject = spawn(p.level(), ModEntities.QUILL_STALKER.get(), 0, 0, 2, 1, 180, false);
                subject.doHurtTarget(p.level(), p);
                // Blindness is only logged; poison is the only effect checked.
                ShotHarness.note("inkfang bite: poison=" + p.hasEffect(MobEffects.POISON)
                        + " blind=" + p.hasEffect(MobEffects.BLINDNESS));
                if (!p.hasEffect(MobEffects.POISON)) {
                    ShotHarness.fail("inkfang bite did not poison");
                }
                // Removing all effects also strips the earlier resistance, so it is given again at
                // amplifier 4 for 1200 ticks (60 seconds), without ambient particles or visible
                // particles.
                p.removeAllEffects();
                p.addEffect(new MobEffectInstance(MobEffects.RESISTANCE, 1200, 4, false, false));
            });
        });

        // Granite bookend gargoyle: frozen while the player looks at it, moving
        // once the player turns away, frozen again when looked at.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.onServer(mc, p -> {
                // Variant 0 with AI, woken so that only the player's gaze decides whether it
                // moves.
                subject = spawn(p.level(), ModEntities.BOOKEND_GARGOYLE.get(), 0, 0, 9, 0, 180, true);
                ((BookendGargoyle) subject).wake(p);
            });
            // Camera at yaw 0 looks straight at the gargoyle 8.5 blocks ahead along +z.
            cam(mc, 0.5, 0, 0.5, 0, 6);
        });
        step(out, "mobs_b_mech_gargoyle_watched", 20, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("granite gargoyle watched: frozen=" + ((BookendGargoyle) subject).isFrozen()
                    + " at " + subject.position());
            if (!((BookendGargoyle) subject).isFrozen()) {
                ShotHarness.fail("granite gargoyle should freeze while the player looks at it");
            }
            otherAlly = subject;
        }));
        // Turning to yaw 180 faces away from the gargoyle.
        step(out, null, 5, mc -> cam(mc, 0.5, 0, 0.5, 180, 6));
        step(out, null, 25, mc -> ShotHarness.onServer(mc, p -> {
            Vec3 now = subject.position();
            // Distance from the spawn point (x 0, z 9); below 0.5 blocks counts as not having
            // moved.
            double moved = now.distanceTo(new Vec3(originX, originY, originZ + 9));
            ShotHarness.note("granite gargoyle unwatched: frozen=" + ((BookendGargoyle) subject).isFrozen()
                    + " moved " + moved);
            if (((BookendGargoyle) subject).isFrozen()) {
                ShotHarness.fail("granite gargoyle stayed frozen with nobody looking");
            }
            if (moved < 0.5) {
                ShotHarness.fail("granite gargoyle did not move while unwatched");
            }
        }));
        // Turning back to yaw 0 puts the gargoyle in view again for the final frozen check.
        step(out, null, 3, mc -> cam(mc, 0.5, 0, 0.5, 0, 6));
        step(out, "mobs_b_mech_gargoyle_caught", 8, mc -> ShotHarness.onServer(mc, p -> {
            if (!((BookendGargoyle) subject).isFrozen()) {
                ShotHarness.fail("granite gargoyle should freeze again when looked at");
            }
        }));

        // Obsidian gargoyle: arrows do nothing, melee still hurts.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.cmd(mc, "gamemode creative");
            // Variant 2 with no AI, 5 blocks in front.
            ShotHarness.onServer(mc, p -> subject = spawn(p.level(), ModEntities.BOOKEND_GARGOYLE.get(), 0, 0, 5, 2, 180, false));
            cam(mc, -2, 0.3, 2, -50, 15);
        });
        step(out, "mobs_b_mech_gargoyle_obsidian", 10, mc -> ShotHarness.onServer(mc, p -> {
            ServerLevel level = p.level();
            // The arrow is created but never added to the level; it only provides the direct
            // entity for the arrow damage source.
            Arrow arrow = new Arrow(level, p, new ItemStack(Items.ARROW), null);
            float before = subject.getHealth();
            subject.hurtServer(level, level.damageSources().arrow(arrow, p), 6);
            float afterArrow = subject.getHealth();
            subject.setInvulnerableTime(0);
            subject.hurtServer(level, level.damageSources().playerAttack(p), 6);
            ShotHarness.note("obsidian gargoyle: arrow " + (before - afterArrow)
                    + ", sword " + (afterArrow - subject.getHealth()));
            // Two checks: the 6-point arrow hit must leave health unchanged, while the 6-point
            // player attack that follows must lower it.
            if (afterArrow != before) {
                ShotHarness.fail("obsidian gargoyle took arrow damage");
            }
            if (subject.getHealth() >= afterArrow) {
                ShotHarness.fail("obsidian gargoyle should still take melee damage");
            }
        }));

        // Marble gargoyle: the pounce leaves the ground.
        step(out, null, 10, mc -> {
            clear(mc);
            ShotHarness.cmd(mc, "gamemode survival");
            ShotHarness.onServer(mc, p -> {
                // Variant 1 with AI, woken and told to pounce at once.
                subject = spawn(p.level(), ModEntities.BOOKEND_GARGOYLE.get(), 0, 0, 8, 1, 180, true);
                ((BookendGargoyle) subject).wake(p);
                ((BookendGargoyle) subject).startPounce();
            });
            cam(mc, 2.5, 0, 0, 20, 5);
        });
        step(out, "mobs_b_mech_gargoyle_pounce_tell", 8, mc -> {});
        step(out, "mobs_b_mech_gargoyle_pounce_air", 12, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("marble gargoyle pounce state " + ((BookendGargoyle) subject).pounce()
                    + " at " + subject.position());
            // Fails only while pounce() still reports 1; any other value counts as having left the
            // ground.
            if (((BookendGargoyle) subject).pounce() == 1) {
                ShotHarness.fail("marble gargoyle never leapt");
            }
        }));

        // ── placement proof: creature features across the Library's cells ──
        step(out, null, 30, mc -> {
            // Switches back to creative through the server player, then clears the stage before
            // leaving for the Library.
            ShotHarness.onServer(mc, p -> p.setGameMode(GameType.CREATIVE));
            clear(mc);
        });
        // Moves the player into the arcane:library dimension at 15 9 14, facing yaw 0 with a pitch
        // of 4.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "execute in arcane:library run tp @s 15 9 14 0 4"));
        step(out, null, 60, mc -> ShotHarness.onServer(mc, p -> {
            // Rebuilds the Library layout from the level seed and counts, over the 19x19 cells
            // from -9 to 9 on both axes (361 cells), the features whose data is one of the five
            // creature ids.
            LibraryLayout layout = new LibraryLayout(p.level().getSeed());
            int creatures = 0;
            StringBuilder breakdown = new StringBuilder();
            for (int cx = -9; cx <= 9; cx++) {
                for (int cz = -9; cz <= 9; cz++) {
                    for (LibraryLayout.Feature f : layout.features(layout.cell(cx, cz))) {
                        // String.matches needs the whole data string to match, so ids with any
                        // extra text before or after are not counted.
                        if (f.data().matches("arcane:(page_wraith|tome_mimic|bookwyrm|quill_stalker|bookend_gargoyle)")) {
                            creatures++;
                        }
                    }
                }
            }
            ShotHarness.note("Creatures B features in the 19x19 cells around the gate: " + creatures);
            // Fewer than 40 creature features in those 361 cells fails the check.
            if (creatures < 40) {
                ShotHarness.fail("expected Creatures B to live all over the Library, found " + creatures);
            }
        }));
    }

    /**
     * Server-side player from the harness; lineup uses its level for the instances it only reads
     * variant names from.
     */
    private static ServerPlayer player(Minecraft mc) {
        return ShotHarness.player(mc);
    }

    /**
     * Places a bookshelf at an origin offset; setBlockAndUpdate also notifies neighbouring blocks,
     * and the bookwyrm burrow and chew scenes rely on these blocks.
     */
    private static void block(ServerLevel level, int dx, int dy, int dz) {
        level.setBlockAndUpdate(new BlockPos(originX + dx, originY + dy, originZ + dz),
                Blocks.BOOKSHELF.defaultBlockState());
    }
}
