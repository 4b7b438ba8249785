/*
 * Builds scripted screenshot and check runs: build turns a scenario name into an ordered list of
 * ShotHarness steps, each holding an optional shot name, a wait count and a client-side setup that
 * may run chat commands or hop to the server player through ShotHarness.onServer. Nothing happens
 * while the list is built; the setups run later, in list order, when the harness plays it. Steps
 * lean on what earlier steps left behind: the player's position and open menu, and the static
 * galleryAnchor and portalEntry, which are written by one step and read by later ones. Checks
 * report through ShotHarness.note and ShotHarness.fail.
 */
package com.pridatra.arcane.client.shots;

import com.mojang.datafixers.util.Pair;
import com.pridatra.arcane.client.CodexScreen;
import com.pridatra.arcane.entity.ArcaneBolt;
import com.pridatra.arcane.item.TomeItem;
import com.pridatra.arcane.knowledge.KnowledgeManager;
import com.pridatra.arcane.lectern.ArcaneLecternMenu;
import com.pridatra.arcane.lectern.LecternOptions;
import com.pridatra.arcane.logic.Mastery;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModBlocks;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.worldgen.LibraryLayout;
import com.pridatra.arcane.worldgen.Mat;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BrushableBlockEntity;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A scripted dev world for each docs shot: every block, structure, item and surface the docs talk about. */
final class Scenarios {

    /**
     * Only static builders live here; the private constructor keeps the class from being
     * instantiated.
     */
    private Scenarios() {}

    /**
     * Appends the named scenario's steps to out and returns without running any of them. The ui,
     * mobs_a and mobs_b names hand the list straight to other builders, and boss goes through the
     * boss method. An unknown name throws IllegalArgumentException, so a mistyped scenario stops
     * at once instead of playing an empty list.
     */
    static void build(String name, List<ShotHarness.Step> out) {
        switch (name) {
            case "gallery" -> gallery(out);
            case "core" -> core(out);
            case "portal" -> portal(out);
            case "tour" -> tour(out);
            case "mobs" -> mobs(out);
            case "tower" -> tower(out);
            case "tower_natural" -> towerNatural(out);
            case "knowledge" -> knowledge(out);
            case "respawn" -> respawn(out);
            case "brush" -> brush(out);
            case "rooms" -> rooms(out);
            case "enchants" -> enchants(out);
            case "boss" -> boss(out);
            case "ui" -> UiScenario.build(out);
            case "mobs_a" -> CreaturesAShots.build(out);
            case "mobs_b" -> MobsBScenario.build(out);
            default -> throw new IllegalArgumentException("unknown scenario " + name);
        }
    }

    // ----- shared pieces

    private static Identifier id(String s) {
        // Every caller passes a full namespace:path string such as "minecraft:sharpness" or
        // "arcane:ink_bound", so ids from both namespaces resolve the same way.
        return Identifier.parse(s);
    }

    /**
     * Steps with a null shot only prepare the scene; named steps are the captures, and many of
     * them have an empty setup so they capture the scene exactly as the steps before left it.
     */
    private static void step(List<ShotHarness.Step> out, String shot, int wait, Consumer<Minecraft> setup) {
        out.add(new ShotHarness.Step(shot, wait, setup));
    }

    /** Creative, day, clear, a still server clock, and command feedback off so the HUD says what matters. */
    private static void prepare(List<ShotHarness.Step> out) {
        // A single step sets all world rules before any scenario-specific step runs. Commands go
        // out in order. Freezing the clock means a later "time set" holds until it is changed
        // again, which the gallery's midnight shot depends on. Difficulty is set to normal rather
        // than peaceful, since on peaceful hostile mobs such as those in the fight are removed.
        step(out, null, 30, mc -> {
            ShotHarness.cmd(mc, "gamemode creative");
            ShotHarness.cmd(mc, "time set day");
            ShotHarness.cmd(mc, "weather clear");
            ShotHarness.cmd(mc, "gamerule advance_time false");
            ShotHarness.cmd(mc, "gamerule send_command_feedback false");
            ShotHarness.cmd(mc, "difficulty normal");
        });
    }

    // ----- the showcase gallery: every block, item and custom surface on the page

    /** Where the gallery was built. The camera is pinned to the world, not the player, so a shot
     *  cannot slide. */
    private static BlockPos galleryAnchor = BlockPos.ZERO;

    /**
     * Adds the offset to the anchor's integer coordinates and sends an absolute setblock, so the
     * block string may carry state such as [facing=north]. Example: anchor (100, 64, -20) with
     * at(-5, 1, 9) sends "setblock 95 65 -11 ...".
     */
    private static void at(Minecraft mc, int dx, int dy, int dz, String block) {
        BlockPos a = galleryAnchor;
        ShotHarness.cmd(mc, "setblock " + (a.getX() + dx) + " " + (a.getY() + dy) + " " + (a.getZ() + dz) + " " + block);
    }

    /**
     * Offsets both corners from the anchor and sends one fill. Example: the hall floor fillAt(-20,
     * -1, -4, 16, -1, 12) spans 37 by 17 blocks, one layer below the anchor's feet level.
     */
    private static void fillAt(Minecraft mc, int x0, int y0, int z0, int x1, int y1, int z1, String block) {
        BlockPos a = galleryAnchor;
        ShotHarness.cmd(mc, "fill " + (a.getX() + x0) + " " + (a.getY() + y0) + " " + (a.getZ() + z0)
                + " " + (a.getX() + x1) + " " + (a.getY() + y1) + " " + (a.getZ() + z1) + " " + block);
    }

    /** Camera is relative to the gallery anchor so every angle is reproducible. */
    private static void view(Minecraft mc, double dx, double dy, double dz, float yaw, float pitch) {
        // x and z get 0.5 added so an offset of 0 stands on the centre of the anchor block, while
        // y stays at the block's bottom because tp places the feet there. Locale.ROOT keeps the
        // decimal point a dot, so the command parses in any locale. Example: anchor (100, 64, -20)
        // and view(0, 0, -1.5, 0, 12) give "tp @s 100.50 64.00 -21.00 0.0 12.0".
        BlockPos a = galleryAnchor;
        ShotHarness.cmd(mc, String.format(Locale.ROOT, "tp @s %.2f %.2f %.2f %.1f %.1f",
                a.getX() + 0.5 + dx, a.getY() + dy, a.getZ() + 0.5 + dz, yaw, pitch));
    }

    /**
     * Facing:2b makes the frame face north, toward lower z where the cameras stand, and Fixed:1b
     * keeps it from being knocked off or turned. The item is written into the entity data with a
     * count of 1.
     */
    private static void frame(Minecraft mc, int dx, int dy, int dz, String item) {
        BlockPos a = galleryAnchor;
        ShotHarness.cmd(mc, "summon minecraft:item_frame " + (a.getX() + dx) + " " + (a.getY() + dy) + " " + (a.getZ() + dz)
                + " {Facing:2b,Fixed:1b,Item:{id:\"" + item + "\",count:1}}");
    }

    /**
     * Everything the documentation shows, built in a cleared hall around the player: wall
     * materials and shelves on the back wall, the Lectern, tables and lanterns beside their vanilla
     * look-alikes, a lit Library Portal, the items in frames beside vanilla's, and the particle
     * types caught in midair.
     */
    private static void gallery(List<ShotHarness.Step> out) {
        prepare(out);
        // The anchor is read inside this setup, when the step runs, not while the list is built,
        // so it is the position the player holds after prepare. Every later gallery step reads
        // galleryAnchor and therefore has to run after this one.
        step(out, null, 30, mc -> {
            // The hall: a plank floor with the space above it cleared.
            galleryAnchor = mc.player.blockPosition();
            fillAt(mc, -20, -1, -4, 16, -1, 12, "minecraft:dark_oak_planks");
            // Clears nine layers above the floor across the same footprint, so leftover terrain
            // cannot block a view or hide a block.
            fillAt(mc, -20, 0, -4, 16, 8, 12, "minecraft:air");

            // ----- Wall materials along the back wall.
            fillAt(mc, -8, 0, 9, -7, 3, 9, "minecraft:deepslate_bricks");
            // The inscribed-brick fill covers x -6 to -4; the next two single setblocks then
            // overwrite the middle column at -5, so the fill must come first or it would wipe them
            // out.
            fillAt(mc, -6, 0, 9, -4, 3, 9, "arcane:inscribed_bricks");
            at(mc, -5, 1, 9, "arcane:chiseled_inscribed_bricks");
            at(mc, -5, 2, 9, "arcane:lumen_lantern");
            at(mc, -3, 0, 9, "minecraft:chiseled_deepslate");
            fillAt(mc, -3, 1, 9, -3, 3, 9, "minecraft:polished_deepslate");
            // Shelves, alternating vanilla and ours.
            String[] shelves = {"minecraft:bookshelf", "arcane:knowledge_shelf"};
            // A checkerboard over a 5 by 4 patch of wall. floorMod keeps the index at 0 or 1 for
            // negative sums, where % would give -1 and go out of bounds. Example: x = -2, y = 1
            // gives -1, floorMod gives 1, so that spot is a knowledge shelf.
            for (int x = -2; x <= 2; x++) {
                for (int y = 0; y <= 3; y++) {
                    at(mc, x, y, 9, shelves[Math.floorMod(x + y, 2)]);
                }
            }
            // Mirrors the deepslate pillar at -3 on the other side of the shelves; the sea lantern
            // then replaces one block of the polished deepslate fill, so it has to follow that
            // fill.
            at(mc, 3, 0, 9, "minecraft:chiseled_deepslate");
            fillAt(mc, 3, 1, 9, 3, 3, 9, "minecraft:polished_deepslate");
            at(mc, 3, 2, 9, "minecraft:sea_lantern");
            fillAt(mc, 4, 0, 9, 5, 3, 9, "arcane:knowledge_shelf");
            fillAt(mc, 6, 0, 9, 8, 3, 9, "minecraft:stone_bricks");
            at(mc, 7, 1, 9, "arcane:inscribed_bricks");
            at(mc, 7, 2, 9, "minecraft:glowstone");

            // ----- Custom functional blocks, then their vanilla look-alikes.
            at(mc, -6, 0, 6, "minecraft:lectern[facing=north]");
            at(mc, -4, 0, 6, "arcane:arcane_lectern[facing=north]");
            at(mc, -2, 0, 6, "minecraft:enchanting_table");
            at(mc, 0, 0, 6, "arcane:deconstruction_table");
            at(mc, 2, 0, 6, "minecraft:grindstone[face=floor,facing=north]");
            at(mc, 4, 0, 6, "minecraft:smithing_table");
            at(mc, 6, 0, 6, "arcane:lumen_lantern");
            at(mc, 7, 0, 6, "minecraft:lantern");

            // ----- The Library Portal, lit so its surface shows.
            fillAt(mc, 10, -1, 8, 13, 3, 8, "arcane:inscribed_bricks");
            fillAt(mc, 11, 0, 8, 12, 2, 8, "arcane:library_portal[axis=x]");
            at(mc, 10, 3, 8, "arcane:chiseled_inscribed_bricks");
            at(mc, 13, 3, 8, "arcane:chiseled_inscribed_bricks");

            // ----- Items in item frames: the whole kit against its vanilla look-alikes.
            fillAt(mc, -19, 0, 9, -10, 3, 9, "minecraft:dark_oak_planks"); // backing for the frames
            // Both arrays hold nine ids and are read with the same index, so each arcane item
            // hangs directly above its vanilla counterpart; the loop is bounded by ours, which
            // means theirs must be at least as long.
            String[] ours = {"arcane:tome_glimpsed", "arcane:tome_studied", "arcane:tome_mastered",
                    "arcane:codex", "arcane:book_of_portals", "arcane:lumen_dust", "arcane:ink_vial",
                    "arcane:quill_of_insight", "arcane:archivists_seal"};
            String[] theirs = {"minecraft:book", "minecraft:enchanted_book", "minecraft:writable_book",
                    "minecraft:knowledge_book", "minecraft:written_book", "minecraft:glowstone_dust",
                    "minecraft:potion", "minecraft:feather", "minecraft:heart_of_the_sea"};
            // Frames go at z 8, directly in front of the plank backing at z 9 and x -19 to -10.
            // Example: i = 0 puts the glimpsed tome at x -18, y 2 and the plain book at x -18, y
            // 1.
            for (int i = 0; i < ours.length; i++) {
                frame(mc, -18 + i, 2, 8, ours[i]);
                frame(mc, -18 + i, 1, 8, theirs[i]);
            }

            // ----- The wide opening frame.
            view(mc, 0.0, 0.0, -1.5, 0, 12);
        });
        // An empty setup: this capture only shows the hall built in the previous step.
        step(out, "gallery_blocks", 40, mc -> {
        });

        // ----- Focused frames on single blocks and groups.
        step(out, null, 5, mc -> view(mc, -4.0, 0.0, 3.6, 0, 38));
        step(out, "gallery_lectern_close", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, -2.4, 0.0, 4.2, 48, 36));
        step(out, "gallery_lectern_three_quarter", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, 1.6, 0.0, 4.4, 42, 40));
        step(out, "gallery_table_close", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, -1.5, 0.0, 4.4, -40, 32));
        step(out, "gallery_table_vs_vanilla", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, 0.0, 0.4, 6.8, 0, 2));
        step(out, "gallery_shelves_close", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, -5.0, 0.4, 6.6, 0, 4));
        step(out, "gallery_bricks_close", 30, mc -> {
        });

        // The portal's inside runs over x 11 and 12, so dx 11.5 plus view's own 0.5 puts the
        // camera at anchor x + 12.0, on the seam between the two portal columns and centred on the
        // opening.
        step(out, null, 5, mc -> view(mc, 11.5, 0.0, 3.2, 0, 4));
        step(out, "gallery_portal", 40, mc -> {
        });

        step(out, null, 5, mc -> view(mc, -14.5, 0.2, 4.6, 0, 8));
        step(out, "gallery_items_wall", 30, mc -> {
        });

        step(out, null, 5, mc -> view(mc, -16.5, 0.6, 6.3, 0, -10));
        step(out, "gallery_items_close", 30, mc -> {
        });

        // Particle effects in midair in front of the brick wall.
        step(out, null, 5, mc -> {
            // The particles are placed one block out from the face of the back wall at z 9, about
            // one and a half blocks up. The first particle's x works out to anchor x - 5.0. The
            // arguments after the position are the spread in x, y and z, then speed and count;
            // "force" makes the client show them even at long range or with reduced particle
            // settings.
            view(mc, -5.0, 0.2, 6.0, 0, 6);
            BlockPos a = galleryAnchor;
            String at = (a.getX() - 5.5 + 0.5) + " " + (a.getY() + 1.5) + " " + (a.getZ() + 8.0);
            ShotHarness.cmd(mc, "particle arcane:lumen_mote " + at + " 0.5 0.4 0.1 0.01 40 force");
            ShotHarness.cmd(mc, "particle arcane:ink_drop " + (a.getX() - 3.5) + " " + (a.getY() + 2.2) + " "
                    + (a.getZ() + 8.0) + " 0.3 0.1 0.1 0.02 20 force");
            ShotHarness.cmd(mc, "particle arcane:portal_glyph " + at + " 0.6 0.6 0.2 1.0 30 force");
        });
        step(out, "gallery_particles", 8, mc -> {
        });

        // ----- The hall at midnight.
        step(out, null, 5, mc -> {
            // The clock was frozen by prepare, so midnight stays in place for the capture that
            // follows, until the day is set again below.
            ShotHarness.cmd(mc, "time set midnight");
            view(mc, 2.0, 0.5, -1.0, 10, 10);
        });
        step(out, "gallery_night", 40, mc -> {
        });

        // ----- Back to day, then fill the hotbar with the kit.
        step(out, null, 5, mc -> {
            ShotHarness.cmd(mc, "time set day");
            view(mc, 0.0, 0.0, -1.5, 0, 12);
        });
        // Inventory changes go through the server player, so they persist and reach the client
        // through normal syncing. Each item lookup uses orElseThrow, so an id missing from the
        // item registry throws here. The six items plus three tomes make nine stacks, which fill
        // the nine hotbar slots when those start empty.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            for (String it : new String[]{"lumen_dust", "ink_vial", "quill_of_insight", "codex", "book_of_portals", "archivists_seal"}) {
                p.getInventory().add(new ItemStack(BuiltInRegistries.ITEM.get(id("arcane:" + it)).orElseThrow().value()));
            }
            p.getInventory().add(TomeItem.create(ModItems.TOME_GLIMPSED.get(), id("minecraft:sharpness")));
            p.getInventory().add(TomeItem.create(ModItems.TOME_STUDIED.get(), id("minecraft:protection")));
            p.getInventory().add(TomeItem.create(ModItems.TOME_MASTERED.get(), id("minecraft:mending")));
        }));
        // Runs on the client, selecting the last hotbar slot, which holds the Mastered tome when
        // the stacks landed in order.
        step(out, "gallery_hotbar", 20, mc -> mc.player.getInventory().setSelectedSlot(8));
    }

    // ----- core loop: place the table, enchant through the UI, open the codex

    private static void core(List<ShotHarness.Step> out) {
        // Walks the main lectern flow in order: the block, the option list, selecting, inscribing,
        // refining, accepting, then the Codex. Each later step relies on the menu still being open
        // from the one before.
        prepare(out);
        // Stable inputs before anything opens: knowledge, and a lectern right in front of us.
        step(out, null, 20, mc -> {
            // The ~ coordinates are relative to the player when the command runs; the server step
            // below recomputes the same spot as block position plus (0, 0, 3), so the player must
            // not move in between.
            ShotHarness.cmd(mc, "setblock ~ ~ ~3 arcane:arcane_lectern[facing=south]");
            // Eight enchantments at mixed mastery levels, learned on the server, give the lectern
            // a list with several entries and levels to show.
            ShotHarness.onServer(mc, p -> {
                KnowledgeManager.learn(p, id("minecraft:sharpness"), Mastery.STUDIED);
                KnowledgeManager.learn(p, id("minecraft:unbreaking"), Mastery.GLIMPSED);
                KnowledgeManager.learn(p, id("minecraft:fire_aspect"), Mastery.MASTERED);
                KnowledgeManager.learn(p, id("minecraft:knockback"), Mastery.GLIMPSED);
                KnowledgeManager.learn(p, id("minecraft:looting"), Mastery.STUDIED);
                KnowledgeManager.learn(p, id("minecraft:sweeping_edge"), Mastery.GLIMPSED);
                KnowledgeManager.learn(p, id("minecraft:smite"), Mastery.GLIMPSED);
                KnowledgeManager.learn(p, id("minecraft:efficiency"), Mastery.STUDIED);
            });
            // Yaw 0 faces south, toward the lectern three blocks along +z; pitch 35 tilts the view
            // down onto it.
            mc.player.setYRot(0f);
            mc.player.setXRot(35f);
        });
        step(out, "core_lectern_block", 20, mc -> {
        });

        // Open the lectern menu on the server and fill its slots there.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // fail reports the problem if the block there is not an Arcane Lectern. The menu comes
            // from the block state's own provider, the same way a right click would open it.
            BlockPos pos = p.blockPosition().offset(0, 0, 3);
            BlockState state = p.level().getBlockState(pos);
            if (!state.is(ModBlocks.ARCANE_LECTERN.get())) ShotHarness.fail("lectern not placed at " + pos + ": " + state);
            p.openMenu(state.getMenuProvider(p.level(), pos));
        }));
        // A separate step, so the menu opened in the previous step is already the player's
        // containerMenu. Slot 0 gets the sword that the accept check reads back, slot 1 forty
        // Lumen Dust and slot 2 a quill; three plain books go into the player's own slot 0.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            if (!(p.containerMenu instanceof ArcaneLecternMenu menu)) {
                ShotHarness.fail("menu not open: " + p.containerMenu);
                return;
            }
            menu.getSlot(0).set(new ItemStack(Items.DIAMOND_SWORD));
            menu.getSlot(1).set(new ItemStack(ModItems.LUMEN_DUST.get(), 40));
            menu.getSlot(2).set(new ItemStack(ModItems.QUILL_OF_INSIGHT.get()));
            p.getInventory().setItem(0, new ItemStack(Items.BOOK, 3));
        }));
        step(out, "core_lectern_1_list", 12, mc -> {
        });

        // ----- Drive the menu with the same button ids the screen sends.
        step(out, null, 5, mc -> select(mc, 3));
        step(out, "core_lectern_2_selected", 12, mc -> {
        });

        step(out, null, 5, mc -> press(mc, ArcaneLecternMenu.BTN_INSCRIBE));
        // Two captures with no setup, 4 and then 24 after the inscribe press, catch the roll while
        // it is still running and after it settles.
        step(out, "core_lectern_3_spin", 4, mc -> {
        });
        step(out, "core_lectern_4_rolled", 24, mc -> {
        });

        step(out, null, 5, mc -> press(mc, ArcaneLecternMenu.BTN_REFINE));
        step(out, "core_lectern_5_refined", 28, mc -> {
        });

        step(out, null, 5, mc -> press(mc, ArcaneLecternMenu.BTN_ACCEPT));
        // getEnchantmentsForCrafting returns the enchantments of the stack in slot 0 whether or
        // not it is a book. The accepted result must hold exactly one enchantment, so a refine
        // that added a second one, or an accept that added none, fails here.
        step(out, "core_lectern_6_accepted", 12, mc -> ShotHarness.onServer(mc, p -> {
            ItemStack sword = p.containerMenu.getSlot(0).getItem();
            int n = EnchantmentHelper.getEnchantmentsForCrafting(sword).size();
            ShotHarness.note("sword enchantment count after accept: " + n);
            if (n != 1) ShotHarness.fail("expected 1 enchantment on the sword, got " + n);
        }));
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // Closing the container first returns the lectern menu's state before the Codex opens
            // as a plain client screen.
            p.closeContainer();
            p.getInventory().setItem(1, new ItemStack(Items.BOOK, 1));
        }));

        // ----- The Codex screen.
        step(out, null, 5, mc -> codex(mc));
        step(out, "core_codex", 12, mc -> {
        });
    }

    /**
     * Resolves a dimension's server level from the client side through the harness; the Library
     * steps use it only to read the dimension's seed for LibraryLayout.
     */
    private static ServerLevel dim(Minecraft mc, ResourceKey<Level> key) {
        return ShotHarness.server(mc).getLevel(key);
    }

    // ----- the portal: build the frame, light it, walk in and back

    private static void portal(List<ShotHarness.Step> out) {
        // Builds and lights a portal through the normal item-use path, travels to the Library,
        // then checks the return trips: once from the origin gate hall and once from a gate hall
        // farther out. Both return checks compare against portalEntry, which the lighting step
        // sets.
        prepare(out);
        // The frame, built in front of the player so the approach shot needs no scripted walking.
        step(out, null, 20, mc -> {
            // Only the edges of a 4 by 5 grid are set, leaving a 2 by 3 opening. Example: i runs
            // -1 to 2, so the frame covers x offsets 5 to 8 and the opening 6 to 7; h runs -1 to
            // 3, so the sill sits one block below the feet and the opening covers heights 0 to 2.
            for (int i = -1; i <= 2; i++) {
                for (int h = -1; h <= 3; h++) {
                    if (i == -1 || i == 2 || h == -1 || h == 3) {
                        ShotHarness.cmd(mc, "setblock ~" + (i + 6) + " ~" + h + " ~6 arcane:inscribed_bricks");
                    }
                }
            }
            mc.player.setYRot(-90f);   // facing +X, toward the frame
            mc.player.setXRot(10f);
            // Moving 6 along z puts the player level with the frame, which was built at z + 6, so
            // the frame now lies straight ahead along +x at offsets 5 to 8; the server step below
            // relies on this.
            ShotHarness.cmd(mc, "tp @s ~ ~ ~6 -90 10");
        });
        step(out, "portal_1_frame", 20, mc -> {
        });

        // Light it through the real code path: the held book used on the sill.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            ItemStack book = new ItemStack(ModItems.BOOK_OF_PORTALS.get());
            p.setItemInHand(InteractionHand.MAIN_HAND, book);
            // Offset (6, -1, 0) is the sill block under the first column of the opening. The hit
            // is aimed at the centre of its top face, and useItemOn runs the book through the same
            // path a player's click would take.
            BlockPos sill = p.blockPosition().offset(6, -1, 0);
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(sill).add(0, 0.5, 0), Direction.UP, sill, false);
            InteractionResult result = p.gameMode.useItemOn(p, p.level(), book, InteractionHand.MAIN_HAND, hit);
            ShotHarness.note("book use result: " + result);
            // The block at offset (6, 0, 0) is the lowest block of the opening's first column, so
            // if the portal lit it is a portal block; that spot is also kept as portalEntry.
            BlockState inside = p.level().getBlockState(p.blockPosition().offset(6, 0, 0));
            if (!inside.is(ModBlocks.LIBRARY_PORTAL.get())) ShotHarness.fail("portal not lit: " + inside);
            portalEntry = p.blockPosition().offset(6, 0, 0);
        }));
        // Look at the lit portal, then step into it and let the server carry us across.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s ~7.0 ~ ~-3 0 6"));
        step(out, "portal_2_lit", 40, mc -> {
        });
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s ~ ~ ~3.5"));
        step(out, "portal_3_inside", 30, mc -> {
        });
        step(out, null, 100, mc -> {
        }); // the travel delay
        // The player must be in PortalTravel.LIBRARY by now; the note logs where the arrival put
        // them, for reference.
        step(out, "portal_4_library_arrival", 20, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("after portal: dimension=" + p.level().dimension().identifier()
                    + " pos=" + p.blockPosition());
            if (!p.level().dimension().equals(PortalTravel.LIBRARY)) {
                ShotHarness.fail("not in library: " + p.level().dimension());
            }
        }));

        // ----- In the Library: the gate hall.
        step(out, null, 20, mc -> ShotHarness.cmd(mc, "tp @s 15 9 13 0 5"));
        step(out, "portal_5_hall", 30, mc -> {
        });
        // Stand in the hall's gate and wait to be sent home.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s 15 9 10.5"));
        step(out, null, 100, mc -> {
        });
        step(out, "portal_6_back", 20, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("returned: dimension=" + p.level().dimension().identifier() + " pos=" + p.blockPosition());
            if (!p.level().dimension().equals(Level.OVERWORLD)) {
                ShotHarness.fail("not back in overworld: " + p.level().dimension());
            }
            // distSqr is squared, so 25 allows up to 5 blocks from the lit portal. Example:
            // landing 3 blocks off in x and 4 in z gives 9 + 16 = 25 and passes; 4 and 4 gives 32
            // and fails.
            if (p.blockPosition().distSqr(portalEntry) > 25) {
                ShotHarness.fail("came back at " + p.blockPosition() + ", not by the portal at " + portalEntry);
            }
        }));

        // ----- Step off the portal and wait.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s ~4 ~ ~4"));
        step(out, null, 40, mc -> {
        });
        // A gate hall away from the origin must also send us home by the lit portal.
        step(out, null, 10, mc -> {
            // Searches square rings of cells, Chebyshev radius 3 to 12, for a gate hall that
            // LibraryLayout.isGate does not mark. A ring of radius r has 8r cells; within a ring
            // cells are checked with cx ascending, then cz ascending. The inner break leaves the
            // cz loop, and the far == null conditions stop the outer two loops as soon as one is
            // found.
            LibraryLayout l = new LibraryLayout(dim(mc, PortalTravel.LIBRARY).getSeed());
            int[] far = null;
            // Search ring by ring, nearest ring first.
            for (int r = 3; r <= 12 && far == null; r++) {
                for (int cx = -r; cx <= r && far == null; cx++) {
                    for (int cz = -r; cz <= r; cz++) {
                        if (Math.max(Math.abs(cx), Math.abs(cz)) == r
                                && l.cell(cx, cz).kind() == LibraryLayout.Kind.GATE_HALL
                                && !LibraryLayout.isGate(cx, cz)) {
                            far = new int[]{cx, cz};
                            break;
                        }
                    }
                }
            }
            if (far == null) {
                ShotHarness.fail("no wayside gate hall within 12 cells");
            }
            ShotHarness.note("wayside gate hall at cell " + far[0] + "," + far[1]);
            // Cell to block coordinates: a cell's origin is its index times CELL plus the STREET
            // offset, the same formula the tour and rooms scenarios use. The teleport stands 8
            // blocks in and 3.5 blocks deep in that cell, facing north (yaw 180).
            int ox = far[0] * LibraryLayout.CELL + LibraryLayout.STREET, oz = far[1] * LibraryLayout.CELL + LibraryLayout.STREET;
            ShotHarness.cmd(mc, "execute in arcane:library run tp @s " + (ox + 8.0) + " 9 " + (oz + 3.5) + " 180 5");
        });
        // A longer wait than the first return, since this hall has to load in a fresh area before
        // the gate can send the player home.
        step(out, null, 160, mc -> {
        });
        step(out, "portal_7_back_from_far_gate", 20, mc -> ShotHarness.onServer(mc, p -> {
            ShotHarness.note("returned from far gate: dimension=" + p.level().dimension().identifier()
                    + " pos=" + p.blockPosition());
            if (!p.level().dimension().equals(Level.OVERWORLD)) {
                ShotHarness.fail("the far gate did not send me home: " + p.level().dimension());
            }
            if (p.blockPosition().distSqr(portalEntry) > 25) {
                ShotHarness.fail("far gate sent me to " + p.blockPosition() + ", not the portal at " + portalEntry);
            }
        }));
    }

    /** Where the portal was lit, so the return trips can be checked against it. */
    private static BlockPos portalEntry = BlockPos.ZERO;

    // ----- the Library: a walked tour across the street

    /**
     * A walked loop of the Library: the gate hall, the street, the plaza and each room kind, plus a
     * check that the roof is closed and no monster could spawn on it.
     */
    private static void tour(List<ShotHarness.Step> out) {
        // Each stop is a teleport, a wait for the area to load, and a capture, except for the
        // server-side roof checks that run straight after arrival.
        prepare(out);
        // Into the Library's gate hall.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "execute in arcane:library run tp @s 15 9 14 0 4"));
        step(out, null, 60, mc -> {
        }); // chunks
        step(out, "tour_01_gate_hall", 20, mc -> {
        });

        // Prove the sky is closed: nothing can spawn up here, and the roof is an unbroken slab.
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // The height check comes first so y 64 is within the Library's build range before the
            // roof is read there. Then a 9 by 9 grid of columns, 5 blocks apart across ±20 around
            // the player, must show bedrock at y 0 and y 64 and air at y 65.
            ServerLevel lvl = p.level();
            if (lvl.getMaxY() < 64) ShotHarness.fail("the Library is lower than its roof: maxY " + lvl.getMaxY());
            for (int dx = -20; dx <= 20; dx += 5) {
                for (int dz = -20; dz <= 20; dz += 5) {
                    BlockPos c = p.blockPosition().offset(dx, 0, dz);
                    if (!lvl.getBlockState(c.atY(0)).is(Blocks.BEDROCK)) ShotHarness.fail("no bedrock floor at " + c.atY(0));
                    if (!lvl.getBlockState(c.atY(64)).is(Blocks.BEDROCK)) ShotHarness.fail("no bedrock roof at " + c.atY(64));
                    if (!lvl.getBlockState(c.atY(65)).isAir()) ShotHarness.fail("something above the roof at " + c.atY(65));
                }
            }
            // The natural-spawn predicate itself, asked of the roof's top surface.
            BlockPos roof = p.blockPosition().atY(65);
            // Asks the same placement rule natural spawning uses, for a Silent Librarian standing
            // on the roof at y 65; a true answer means something could spawn up there, which fails
            // the run.
            boolean ok = SpawnPlacements.checkSpawnRules(
                    ModEntities.SILENT_LIBRARIAN.get(), lvl,
                    EntitySpawnReason.NATURAL, roof, lvl.getRandom());
            ShotHarness.note("roof spawn check for a librarian at " + roof + ": " + ok);
            if (ok) ShotHarness.fail("a monster could spawn on the roof");
        }));

        // The street, looking back toward the gate hall.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s 3.5 9 70.5 180 3"));
        step(out, null, 60, mc -> {
        });
        step(out, "tour_02_street", 15, mc -> {
        });

        // The plaza.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s 3.5 9 3.5 -90 5"));
        step(out, null, 40, mc -> {
        });
        step(out, "tour_03_plaza", 15, mc -> {
        });

        // Each room the docs describe, found by its cell rather than guessed.
        for (LibraryLayout.Kind kind : new LibraryLayout.Kind[]{
                LibraryLayout.Kind.READING_ROOM, LibraryLayout.Kind.STACKS, LibraryLayout.Kind.SCRIPTORIUM,
                LibraryLayout.Kind.ATRIUM, LibraryLayout.Kind.STUDY, LibraryLayout.Kind.VAULT}) {
            step(out, null, 5, mc -> {
                LibraryLayout l = new LibraryLayout(dim(mc, PortalTravel.LIBRARY).getSeed());
                int[] c = nearest(l, kind, false);
                int ox = c[0] * LibraryLayout.CELL + LibraryLayout.STREET, oz = c[1] * LibraryLayout.CELL + LibraryLayout.STREET;
                ShotHarness.note("tour " + kind + " at cell " + c[0] + "," + c[1]);
                // The vault is framed from its own centre (8.5, 8.5 into the cell) facing south;
                // every other room is framed from 2.5 blocks before the cell's origin, facing east
                // (yaw -90) into the room.
                if (kind == LibraryLayout.Kind.VAULT) {
                    ShotHarness.cmd(mc, "tp @s " + (ox + 8.5) + " 9 " + (oz + 8.5) + " 0 10");
                } else {
                    ShotHarness.cmd(mc, "tp @s " + (ox - 2.5) + " 9 " + (oz + 8.5) + " -90 6");
                }
            });
            step(out, null, 60, mc -> {
            });
            step(out, "tour_" + kind.name().toLowerCase(), 15, mc -> {
            });
        }
        // The restricted Arena, and the restricted side of the street, to close out the walk.
        step(out, null, 5, mc -> {
            LibraryLayout l = new LibraryLayout(dim(mc, PortalTravel.LIBRARY).getSeed());
            // Passing true picks only restricted cells, so this finds the nearest Arena on the
            // restricted side of the layout.
            int[] c = nearest(l, LibraryLayout.Kind.ARENA, true);
            int ox = c[0] * LibraryLayout.CELL + LibraryLayout.STREET, oz = c[1] * LibraryLayout.CELL + LibraryLayout.STREET;
            ShotHarness.note("tour ARENA at cell " + c[0] + "," + c[1]);
            ShotHarness.cmd(mc, "tp @s " + (ox - 2.5) + " 9 " + (oz + 8.5) + " -90 6");
        });
        step(out, null, 80, mc -> {
        });
        step(out, "tour_arena", 15, mc -> {
        });
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s 123.5 9 3.5 -90 5"));
        step(out, null, 60, mc -> {
        });
        step(out, "tour_restricted_street", 15, mc -> {
        });
    }

    // ----- the special enchantments and what they actually do, each proven by a number

    private static Holder<Enchantment> ench(ServerPlayer p, String id) {
        // Enchantments are looked up in the level's registry access rather than a static list;
        // orElseThrow throws when the id is not registered.
        return p.level().registryAccess().lookupOrThrow(Registries.ENCHANTMENT)
                .get(ResourceKey.create(Registries.ENCHANTMENT, id(id))).orElseThrow();
    }

    /**
     * Builds a fresh stack of the item with one enchantment at the given level, resolving the id
     * through ench.
     */
    private static ItemStack enchanted(ServerPlayer p, Item item, String id, int level) {
        ItemStack stack = new ItemStack(item);
        stack.enchant(ench(p, id), level);
        return stack;
    }

    // ----- The whole house: room kinds, each checked for valid materials and then framed

    private static void rooms(List<ShotHarness.Step> out) {
        // Checks every Library material's block spec, then frames each room kind from a fixed
        // camera, then checks the orrery's centre block.
        prepare(out);
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "execute in arcane:library run tp @s 15 9 14 0 4"));
        // Every material's block spec must parse.
        step(out, null, 40, mc -> ShotHarness.onServer(mc, p -> {
            // The "false" argument tells the parser not to accept block-entity data. Each spec is
            // parsed in its own try, so one bad spec is reported and the loop goes on to report
            // every other bad one.
            for (Mat m : Mat.values()) {
                try {
                    BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK, m.spec(), false);
                } catch (Exception e) {
                    ShotHarness.fail("Library material " + m + " has a bad block spec " + m.spec() + ": "
                            + e.getMessage());
                }
            }
        }));
        // A camera placed relative to the room's cell origin: u and v across, h above the floor.
        record View(String shot, LibraryLayout.Kind kind, boolean restricted, double u, double h, double v, float yaw,
                float pitch) {
        }
        // u and v are added to the cell origin's x and z, and h to the floor at y 9. Example: the
        // balcony view stands at origin + 15.5, y 16, origin + 12.5, facing west (yaw 90).
        View[] views = {
                new View("rooms_gallery_floor", LibraryLayout.Kind.GALLERY, false, 8.5, 0.0, 4.5, 0f, -32f),
                new View("rooms_gallery_balcony", LibraryLayout.Kind.GALLERY, false, 15.5, 7.0, 12.5, 90f, 22f),
                new View("rooms_catalogue", LibraryLayout.Kind.CATALOGUE, false, 8.5, 0.0, 1.5, 0f, 12f),
                new View("rooms_bindery", LibraryLayout.Kind.BINDERY, false, 2.5, 0.0, 2.5, -45f, 10f),
                new View("rooms_orrery", LibraryLayout.Kind.ORRERY, false, 2.5, 0.0, 2.5, -45f, -28f),
                new View("rooms_sealed_archive", LibraryLayout.Kind.SEALED_ARCHIVE, true, 3.5, 0.0, 8.5, -90f, 8f),
                new View("rooms_stacks", LibraryLayout.Kind.STACKS, false, 8.5, 0.0, 8.5, 0f, 5f)};
        // Each View gets three steps: teleport to the nearest matching cell, a wait of 70 for the
        // room to load, then the capture.
        for (View view : views) {
            step(out, null, 5, mc -> {
                LibraryLayout l = new LibraryLayout(dim(mc, PortalTravel.LIBRARY).getSeed());
                int[] c = nearest(l, view.kind(), view.restricted());
                int ox = c[0] * LibraryLayout.CELL + LibraryLayout.STREET, oz = c[1] * LibraryLayout.CELL + LibraryLayout.STREET;
                ShotHarness.note(view.shot() + ": " + view.kind() + " at cell " + c[0] + "," + c[1]);
                ShotHarness.cmd(mc, "tp @s " + (ox + view.u()) + " " + (9.0 + view.h()) + " " + (oz + view.v())
                        + " " + view.yaw() + " " + view.pitch());
            });
            step(out, null, 70, mc -> {
            });
            step(out, view.shot(), 15, mc -> {
            });
        }
        // The orrery's glowstone sun hangs over the room's centre.
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // p.level() is the Library here because the scenario's first step moved the player
            // there. The sun is checked at y 20 above the point 8 blocks into the nearest orrery
            // cell on both axes.
            LibraryLayout l = new LibraryLayout(p.level().getSeed());
            int[] c = nearest(l, LibraryLayout.Kind.ORRERY, false);
            BlockPos sun = new BlockPos(c[0] * LibraryLayout.CELL + LibraryLayout.STREET + 8, 20, c[1] * LibraryLayout.CELL + LibraryLayout.STREET + 8);
            if (!p.level().getBlockState(sun).is(Blocks.GLOWSTONE)) {
                ShotHarness.fail("no orrery sun at " + sun + ": " + p.level().getBlockState(sun));
            }
        }));
    }

    // ----- the suspicious bookshelf: brushed part way, then to the end

    /** A brush, a shelf with one item hidden in it, and what is left once it is brushed clean. */
    private static void brush(List<ShotHarness.Step> out) {
        // Every server step below reads the shelf at block position plus (0, 1, 4), so the player
        // must stay where the setup step leaves them.
        prepare(out);
        step(out, null, 10, mc -> {
            // A row of seven Library Bookshelves three blocks high at z + 3, then the suspicious
            // one swapped into the middle of the second layer.
            ShotHarness.cmd(mc, "fill ~-3 ~ ~3 ~3 ~2 ~3 arcane:library_bookshelf");
            ShotHarness.cmd(mc, "setblock ~ ~1 ~3 arcane:suspicious_bookshelf");
            // Stepping 1 back along z moves the shelf to offset (0, 1, 4) from the new block
            // position, which is what the server steps use.
            ShotHarness.cmd(mc, "tp @s ~ ~ ~-1 0 8");
            mc.player.setYRot(0f);
            mc.player.setXRot(8f);
        });
        step(out, "brush_before", 20, mc -> {
        });
        step(out, "brush_angle", 12, mc -> {
            mc.player.setYRot(-28f);
            mc.player.setXRot(10f);
        });
        step(out, null, 4, mc -> {
            mc.player.setYRot(0f);
            mc.player.setXRot(8f);
        });
        // A few strokes: the dust stage must advance.
        step(out, null, 8, mc -> ShotHarness.onServer(mc, p -> {
            p.setGameMode(GameType.SURVIVAL);
            BlockEntity entity = p.level().getBlockEntity(p.blockPosition().offset(0, 1, 4));
            if (entity instanceof BrushableBlockEntity brushable) {
                for (int i = 0; i < 6; i++) {
                    brushable.brush(p.level().getGameTime() + i * 10L, p.level(), p, Direction.NORTH,
                            new ItemStack(Items.BRUSH));
                }
                int dusted = p.level().getBlockState(p.blockPosition().offset(0, 1, 4))
                        .getValue(BlockStateProperties.DUSTED);
                ShotHarness.note("after 6 strokes: dusted=" + dusted);
                if (dusted < 1) ShotHarness.fail("brushing did not advance the dust stage");
                return;
            }
            ShotHarness.fail("no brushable block entity");
        }));
        step(out, "brush_mid", 12, mc -> {
        });
        // Brush to the end: one drop, and the shelf becomes a plain Library Bookshelf.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            BlockPos pos = p.blockPosition().offset(0, 1, 4);
            BlockEntity be = p.level().getBlockEntity(pos);
            if (be instanceof BrushableBlockEntity brushable) {
                ItemStack brush = new ItemStack(Items.BRUSH);
                boolean done = false;
                for (int i = 0; i < 40 && !done; i++) {
                    done = brushable.brush(p.level().getGameTime() + 100L + i * 10L, p.level(), p,
                            Direction.NORTH, brush);
                }
                if (!done) ShotHarness.fail("brushing never finished");
                List<ItemEntity> drops = p.level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
                ShotHarness.note("brushed: " + drops.size() + " item(s): "
                        + drops.stream().map(d -> d.getItem().getHoverName().getString()).toList());
                if (drops.size() != 1) ShotHarness.fail("expected exactly one drop, got " + drops.size());
                if (!p.level().getBlockState(pos).is(ModBlocks.LIBRARY_BOOKSHELF.get())) {
                    ShotHarness.fail("shelf did not turn into a Library Bookshelf: " + p.level().getBlockState(pos));
                }
                return;
            }
            ShotHarness.fail("no brushable block entity: " + be);
        }));
        step(out, "brush_after", 20, mc -> {
        });
    }

    // ----- knowledge survives death, on the server and on the client

    private static void respawn(List<ShotHarness.Step> out) {
        // Two enchantments are learned on the server; the client must see both before death and
        // after respawn, and so must the server, so one check covers the sync as well as keeping
        // knowledge through death.
        prepare(out);
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            p.setGameMode(GameType.SURVIVAL);
            KnowledgeManager.learn(p, id("minecraft:sharpness"), Mastery.MASTERED);
            KnowledgeManager.learn(p, id("arcane:ink_bound"), Mastery.STUDIED);
        }));
        // Runs on the client thread a step later, so the count read here is what the sync sent,
        // not the server's copy.
        step(out, null, 20, mc -> {
            int known = KnowledgeManager.get(mc.player).size();
            ShotHarness.note("client sees " + known + " known enchantments before death");
            if (known != 2) ShotHarness.fail("client did not receive the knowledge sync (" + known + ")");
            ShotHarness.cmd(mc, "kill @s");
        });
        step(out, "respawn_death_screen", 30, mc -> {
        });
        // The respawn request comes from the client, as the death screen's button would send it;
        // the wait of 40 after it lets the new player and its sync arrive.
        step(out, null, 10, mc -> mc.player.respawn());
        step(out, null, 40, mc -> {
        });
        // The client count is read first on the client thread and captured into the server lambda,
        // so both sides are compared within the same step.
        step(out, "respawn_after", 10, mc -> {
            int client = KnowledgeManager.get(mc.player).size();
            ShotHarness.onServer(mc, p -> {
                int server = KnowledgeManager.get(p).size();
                ShotHarness.note("after respawn: server knows " + server + ", client sees " + client);
                if (server != 2) ShotHarness.fail("knowledge lost on death (server " + server + ")");
            });
            if (client != 2) ShotHarness.fail("client lost the knowledge after respawn (" + client + ")");
        });
    }

    /** Each custom thing in a hand or a slot, and its effect in a stat the log can quote. */
    private static void enchants(List<ShotHarness.Step> out) {
        prepare(out);
        // Lumen Step III: note the speed, then put the boots on.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            p.setGameMode(GameType.SURVIVAL);
            double before = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
            p.setItemSlot(EquipmentSlot.FEET, enchanted(p, Items.DIAMOND_BOOTS, "arcane:lumen_step", 3));
            ShotHarness.note("lumen_step speed before=" + before);
        }));
        // Check Lumen Step, then hand over an iron sword with Page Turn III.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // Vanilla's base player movement speed is 0.1 and its base step height 0.6, so Lumen
            // Step III has to add more than 20 percent speed and raise the step height. The boots
            // are removed afterwards so they cannot affect the later protection numbers.
            double now = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
            double step = p.getAttributeValue(Attributes.STEP_HEIGHT);
            ShotHarness.note("lumen_step speed now=" + now + " step_height=" + step);
            if (now <= 0.12) ShotHarness.fail("Lumen Step III should raise movement speed above 0.12 (got " + now + ")");
            if (step <= 0.6) ShotHarness.fail("Lumen Step should raise step height (got " + step + ")");
            p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);

            p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(p, Items.IRON_SWORD, "arcane:page_turn", 3));
        }));
        // Knowledge Leech II: ten vanilla xp becomes at least twenty.
        // Ward III against magic, and nothing against falls.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // An iron sword's vanilla attack speed is 1.6, so 1.92 is 1.6 × 1.2: Page Turn III has
            // to add more than 20 percent.
            double atk = p.getAttributeValue(Attributes.ATTACK_SPEED);
            ShotHarness.note("page_turn attack speed=" + atk);
            if (atk <= 1.92) ShotHarness.fail("Page Turn III should raise an iron sword attack speed above 1.6 * 1.2 (got " + atk + ")");

            p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(p, Items.IRON_SWORD, "arcane:knowledge_leech", 2));
            // The cow is created but never added to the world; it only serves as the victim passed
            // to processMobExperience. Example: 10 base xp must come out as 20 or more with
            // Knowledge Leech II.
            Cow cow = EntityTypes.COW.create(p.level(), EntitySpawnReason.COMMAND);
            int xp = EnchantmentHelper.processMobExperience(p.level(), p, cow, 10);
            ShotHarness.note("knowledge_leech xp 10 -> " + xp);
            if (xp < 20) ShotHarness.fail("Knowledge Leech II should at least double mob xp (got " + xp + ")");

            // The chestplate is the only armour worn, since the boots came off a step earlier.
            // getDamageProtection sums the protection its enchantments give for one damage source,
            // so magic must give at least 6 and a fall exactly 0.
            p.setItemSlot(EquipmentSlot.CHEST, enchanted(p, Items.IRON_CHESTPLATE, "arcane:arcane_ward", 3));
            DamageSource magic = p.level().damageSources().magic();
            DamageSource fall = p.level().damageSources().fall();
            float vsMagic = EnchantmentHelper.getDamageProtection(p.level(), p, magic);
            float vsFall = EnchantmentHelper.getDamageProtection(p.level(), p, fall);
            ShotHarness.note("arcane_ward protection magic=" + vsMagic + " fall=" + vsFall);
            if (vsMagic < 6) ShotHarness.fail("Arcane Ward III should give 6 protection against magic (got " + vsMagic + ")");
            if (vsFall != 0) ShotHarness.fail("Arcane Ward must not protect against falls (got " + vsFall + ")");

            // Starts the pickaxe 100 points damaged in inventory slot 2, not in the hand, for the
            // repair check after the wait below.
            ItemStack pick = enchanted(p, Items.IRON_PICKAXE, "arcane:ink_bound", 2);
            pick.setDamageValue(100);
            p.getInventory().setItem(2, pick);
        }));
        // Give Ink Bound time to repair the pickaxe.
        step(out, null, 130, mc -> {
        });
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // Any repair during the 130-tick wait brings the damage below 100.
            int dmg = p.getInventory().getItem(2).getDamageValue();
            ShotHarness.note("ink_bound pickaxe damage after 130 ticks: " + dmg);
            if (dmg >= 100) ShotHarness.fail("Ink Bound did not repair the pickaxe");
            // Lumen Edge: a struck cow should glow.
            p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            p.setItemInHand(InteractionHand.MAIN_HAND, enchanted(p, Items.DIAMOND_SWORD, "arcane:lumen_edge", 2));

            // The cow is placed 1.5 blocks along +z from the player and added to the world before
            // the hit, and the glowing effect is checked in the same tick as the attack.
            Cow cow = EntityTypes.COW.create(p.level(), EntitySpawnReason.COMMAND);
            cow.snapTo(p.getX(), p.getY(), p.getZ() + 1.5, 0, 0);
            p.level().addFreshEntity(cow);
            p.attack(cow);
            if (!cow.hasEffect(MobEffects.GLOWING)) {
                ShotHarness.fail("Lumen Edge did not make the target glow");
            } else {
                ShotHarness.note("lumen edge ok");
            }
        }));
    }

    // ----- the ruined librarian tower, found the way a player finds it

    /** Finds a naturally generated tower near spawn and frames it. */
    private static void towerNatural(List<ShotHarness.Step> out) {
        prepare(out);
        // Log what the world knows about the tower before looking for it.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // Only logged: the seed, generator class and biome at the spawn point, the size of the
            // structure's biome tag (-1 when the tag does not exist) and how many structure sets
            // come from the arcane namespace.
            ShotHarness.note("seed " + p.level().getSeed() + " generator "
                    + p.level().getChunkSource().getGenerator().getClass().getSimpleName()
                    + " biome " + p.level().getBiome(p.blockPosition()).unwrapKey()
                    .map(k -> k.identifier().toString()).orElse("?"));
            Registry<Biome> biomes =
                    p.level().registryAccess().lookupOrThrow(Registries.BIOME);
            Optional<HolderSet.Named<Biome>> tag =
                    biomes.get(TagKey.create(Registries.BIOME, id("arcane:has_structure/ruined_librarian_tower")));
            ShotHarness.note("biome tag size "
                    + tag.map(t -> t.size()).orElse(-1));
            Registry<StructureSet> sets =
                    p.level().registryAccess().lookupOrThrow(Registries.STRUCTURE_SET);
            ShotHarness.note("structure sets with ours: " + sets.listElements()
                    .filter(r -> r.key().identifier().getNamespace().equals("arcane")).count());
        }));
        // The locate command's output only goes to the log and the chat; the next step does its
        // own search.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "locate structure arcane:ruined_librarian_tower"));
        // Teleport in front of the located tower.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            ServerLevel level = p.level();
            Registry<Structure> registry =
                    level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
            // findNearestMapStructure searches up to 100 chunks out from the player and returns
            // null when it finds nothing; the false argument also counts structures already known.
            Holder.Reference<Structure> holder =
                    registry.get(ResourceKey.create(Registries.STRUCTURE, id("arcane:ruined_librarian_tower"))).orElseThrow();
            Pair<BlockPos, Holder<Structure>> found =
                    level.getChunkSource().getGenerator().findNearestMapStructure(level,
                            HolderSet.direct(holder), p.blockPosition(), 100, false);
            if (found == null) {
                ShotHarness.fail("no tower within 100 chunks of spawn");
                return;
            }
            BlockPos at = found.getFirst();
            ShotHarness.note("tower found at " + at + " (" + (int) Math.sqrt(at.distSqr(p.blockPosition()))
                    + " blocks from spawn)");
            // Load the tower's chunk fully before reading the height beside it.
            level.getChunkSource().getChunk(at.getX() >> 4, at.getZ() >> 4,
                    ChunkStatus.FULL, true);
            p.teleportTo(at.getX() + 0.5,
                    level.getHeight(Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ() + 14) + 1,
                    at.getZ() + 14.5);
        }));
        // Face the tower.
        step(out, null, 100, mc -> ShotHarness.cmd(mc, "tp @s ~ ~ ~ 180 8"));
        step(out, "tower_natural_1", 20, mc -> {
        });
        // Then a second angle from higher up.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s ~-16 ~5 ~-10 -45 12"));
        step(out, "tower_natural_2", 20, mc -> {
        });
    }

    /** The tower placed by command in front of the player. */
    private static void tower(List<ShotHarness.Step> out) {
        prepare(out);
        // The structure is placed 12 blocks along +z; the chest scan below searches a cube
        // reaching 24 blocks out, which holds it.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "place structure arcane:ruined_librarian_tower ~ ~ ~12"));
        step(out, null, 40, mc -> {
        });
        // Both chests in the tower must carry a loot table.
        step(out, "tower_1_outside", 10, mc -> ShotHarness.onServer(mc, p -> {
            // Scans every position in a cube 49 blocks on a side around the player, about 117,000
            // positions. Both counts must come to exactly 2: a third chest, or a chest without a
            // loot table, fails.
            int chests = 0, withLoot = 0;
            AABB area = new AABB(p.blockPosition()).inflate(24, 24, 24);
            for (BlockPos pos : BlockPos.betweenClosed(
                    BlockPos.containing(area.minX, area.minY, area.minZ),
                    BlockPos.containing(area.maxX, area.maxY, area.maxZ))) {
                BlockEntity entity = p.level().getBlockEntity(pos);
                if (entity instanceof ChestBlockEntity chest) {
                    chests++;
                    if (chest.getLootTable() != null) withLoot++;
                    ShotHarness.note("tower chest at " + pos + " loot=" + chest.getLootTable());
                }
            }
            if (chests != 2 || withLoot != 2) {
                ShotHarness.fail("expected 2 loot chests in the tower, found " + chests + " (" + withLoot + " with loot)");
            }
        }));
        // Two angles from outside.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s ~-10 ~6 ~14 -50 15"));
        step(out, "tower_2_angle", 20, mc -> {
        });
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s ~14 ~4 ~14 50 10"));
        step(out, "tower_3_angle", 20, mc -> {
        });
        // And the door.
        step(out, null, 5, mc -> ShotHarness.cmd(mc, "tp @s ~2 ~2 ~6 0 -10"));
        step(out, "tower_4_door", 20, mc -> {
        });
    }

    // ----- the Library creatures, posed where a player meets them

    /** The four Library creatures in a lineup and close up, then a short fight against two of them. */
    private static void mobs(List<ShotHarness.Step> out) {
        // The lineup and close-ups run with frozen mobs; the fight afterwards runs in survival and
        // must end with the player hurt.
        prepare(out);
        // Into the Library's gate hall.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "execute in arcane:library run tp @s 15 9 14 0 4"));
        step(out, null, 50, mc -> {
        });
        // The lineup: one of each, three blocks apart, the fliers raised, frozen facing the camera.
        step(out, null, 10, mc -> {
            // Clears every non-player entity within 40 blocks, so leftover spawns cannot wander
            // into the lineup.
            ShotHarness.cmd(mc, "kill @e[type=!player,distance=..40]");
            String[] mobs = {"lumen_moth", "silent_librarian", "ink_golem", "vault_ward"};
            // The mobs stand 3 blocks apart at x 9.5, 12.5, 15.5 and 18.5 on z 21; the two fliers
            // start at y 10.5 instead of the floor at 9, and NoAI keeps all four in place.
            for (int i = 0; i < mobs.length; i++) {
                boolean floating = mobs[i].equals("lumen_moth") || mobs[i].equals("vault_ward");
                ShotHarness.cmd(mc, "summon arcane:" + mobs[i] + " " + (9.5 + i * 3) + " " + (floating ? 10.5 : 9.0)
                        + " 21 {NoAI:1b,Rotation:[0f,0f]}");
            }
            ShotHarness.cmd(mc, "tp @s 15 9 13 0 4");
        });
        step(out, "mobs_lineup", 40, mc -> {
        });
        // Then each one alone, close.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s 9.5 9 18 0 0"));
        step(out, "mobs_moth_closeup", 15, mc -> {
        });

        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s 12.5 9 18 0 0"));
        step(out, "mobs_librarian_closeup", 15, mc -> {
        });

        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s 15.5 9 17 0 -4"));
        step(out, "mobs_golem_closeup", 15, mc -> {
        });

        step(out, null, 10, mc -> ShotHarness.cmd(mc, "tp @s 18.5 9 18 0 0"));
        step(out, "mobs_ward_closeup", 15, mc -> {
        });
        // ----- The fight: survival with resistance against a ward and a golem; the player must take damage.
        step(out, null, 10, mc -> ShotHarness.cmd(mc, "kill @e[type=!player,distance=..40]"));
        step(out, null, 10, mc -> {
            ShotHarness.cmd(mc, "gamemode survival");
            // A food level of 5 is below the 18 vanilla needs for natural regeneration, so health
            // lost in the fight stays lost until the check. Resistance at amplifier 1 is level II,
            // for 60 seconds, with particles hidden.
            ShotHarness.onServer(mc, p -> p.getFoodData().setFoodLevel(5));
            ShotHarness.cmd(mc, "effect give @s minecraft:resistance 60 1 true");
            ShotHarness.cmd(mc, "summon arcane:vault_ward 15 10.5 21");
            ShotHarness.cmd(mc, "summon arcane:ink_golem 13 9 21");
            ShotHarness.cmd(mc, "tp @s 15.5 9 12 0 0");
        });
        step(out, null, 100, mc -> {
        });
        // Logs health, bolts in flight and each monster's target before checking. Full vanilla
        // health is 20, so anything below it means a hit got through.
        step(out, "mobs_combat", 10, mc -> ShotHarness.onServer(mc, p -> {
            long bolts = p.level().getEntitiesOfClass(ArcaneBolt.class,
                    p.getBoundingBox().inflate(40)).size();
            ShotHarness.note("hp after 5s: " + p.getHealth() + ", bolts in flight: " + bolts
                    + ", gamemode " + p.gameMode.getGameModeForPlayer()
                    + ", invulnerable " + p.getAbilities().invulnerable);
            for (Monster m : p.level().getEntitiesOfClass(
                    Monster.class, p.getBoundingBox().inflate(40))) {
                ShotHarness.note("  " + m.getType().getDescriptionId() + " at " + m.blockPosition()
                        + " target=" + m.getTarget() + " hp=" + m.getHealth());
            }
            if (p.getHealth() >= 20f) ShotHarness.fail("ward and golem did not damage the player");
        }));
    }

    /**
     * Delegates the whole list to BossScenario.
     */
    private static void boss(List<ShotHarness.Step> out) {
        BossScenario.build(out);
    }

    /** The cell of the given kind nearest the origin by Manhattan distance, restricted or not as asked. */
    private static int[] nearest(LibraryLayout l, LibraryLayout.Kind kind, boolean restrictedOnly) {
        // Scans the 19 by 19 cells from -9 to 9 on each axis. A cell counts only when its
        // restricted flag equals restrictedOnly, so false picks only unrestricted cells. The
        // strict less-than keeps the first cell found on a tie, in scan order of cx ascending,
        // then cz. Example: (-2, 1) and (1, 2) both lie at distance 3, and (-2, 1) wins. With no
        // match, the {0, 0} default is returned.
        int best = Integer.MAX_VALUE;
        int[] out = {0, 0};
        for (int cx = -9; cx <= 9; cx++) {
            for (int cz = -9; cz <= 9; cz++) {
                LibraryLayout.Cell cell = l.cell(cx, cz);
                if (cell.kind() == kind && cell.restricted() == restrictedOnly) {
                    int d = Math.abs(cx) + Math.abs(cz);
                    if (d < best) {
                        best = d;
                        out = new int[]{cx, cz};
                    }
                }
            }
        }
        return out;
    }

    private static void codex(Minecraft mc) {
        // Opens the Codex as a client-side screen with no server menu behind it.
        mc.gui.setScreen(new CodexScreen());
    }

    private static void select(Minecraft mc, int index) {
        // Sends a button click for the open container's id, the same request the lectern screen
        // sends; here the id is an option index.
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, index);
    }

    private static void press(Minecraft mc, int id) {
        // The same request as select; callers pass a BTN_ constant or a table's button id here.
        mc.gameMode.handleInventoryButtonClick(mc.player.containerMenu.containerId, id);
    }

    // ----- knowledge: the tome, the deconstruction table, vanilla blocked

    private static void knowledge(List<ShotHarness.Step> out) {
        // Tests the tome's study rules, that the vanilla enchanting table stays shut,
        // deconstruction, an enchanted book from the lectern, and the lectern's refusals. The
        // later steps all rely on the two tables placed at offsets (0, 0, 3) and (2, 0, 3).
        prepare(out);
        // ----- The tome: use it in the hand and what it grants is answered.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            p.setGameMode(GameType.SURVIVAL);
            // A stack of two tomes, so a consumed read leaves one and can be told apart from a
            // read that spent nothing.
            ItemStack tome = TomeItem.create(ModItems.TOME_STUDIED.get(), id("minecraft:sharpness"));
            tome.setCount(2);
            // The stack we finish is the one being used, so consumption is read off it.
            ItemStack result = tome.getItem().finishUsingItem(tome, p.level(), p);
            if (KnowledgeManager.mastery(p, id("minecraft:sharpness")) != Mastery.STUDIED) {
                ShotHarness.fail("tome did not teach Studied");
            }
            if (result.getCount() != 1) ShotHarness.fail("tome was not consumed: " + result.getCount());
            // Reading it again teaches nothing, so nothing is spent.
            result.getItem().finishUsingItem(result, p.level(), p);
            if (result.getCount() != 1) ShotHarness.fail("a tome that teaches nothing must not be consumed");
            // And a weaker reading does not take the mastery back down.
            ItemStack lesser = TomeItem.create(ModItems.TOME_GLIMPSED.get(), id("minecraft:sharpness"));
            lesser.getItem().finishUsingItem(lesser, p.level(), p);
            if (KnowledgeManager.mastery(p, id("minecraft:sharpness")) != Mastery.STUDIED) {
                ShotHarness.fail("knowledge went down");
            }
            ShotHarness.note("tome study ok");
            // Clearing the inventory here leaves the dust count after deconstruction starting from
            // zero.
            p.getInventory().clearContent();
        }));
        // ----- Vanilla is out: both tables in the world, and an enchanting table opens nothing.
        step(out, null, 10, mc -> {
            ShotHarness.cmd(mc, "setblock ~ ~ ~3 minecraft:enchanting_table");
            ShotHarness.cmd(mc, "setblock ~2 ~ ~3 arcane:deconstruction_table");
            mc.player.setYRot(0f);
            mc.player.setXRot(20f);
        });
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            BlockPos pos = p.blockPosition().offset(0, 0, 3);
            // An empty-hand use on the enchanting table's north face; if nothing opens, the
            // player's containerMenu stays its inventoryMenu.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, false);
            p.gameMode.useItemOn(p, p.level(), ItemStack.EMPTY, InteractionHand.MAIN_HAND, hit);
            if (p.containerMenu != p.inventoryMenu) {
                ShotHarness.fail("vanilla enchanting table opened: " + p.containerMenu);
            } else {
                ShotHarness.note("vanilla enchanting table is disabled");
            }
        }));
        step(out, "knowledge_table_blocks", 20, mc -> {
        });

        // ----- Deconstruct an enchanted sword in the Deconstruction Table.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // The Deconstruction Table sits at offset (2, 0, 3). The sword gets Sweeping Edge III
            // and Looting I, four levels in all, so the expected dust is 3 × 4 = 12.
            BlockPos pos = p.blockPosition().offset(2, 0, 3);
            p.openMenu(p.level().getBlockState(pos).getMenuProvider(p.level(), pos));
            ItemStack sword = enchanted(p, Items.DIAMOND_SWORD, "minecraft:sweeping_edge", 3);
            sword.enchant(ench(p, "minecraft:looting"), 1);
            p.containerMenu.getSlot(0).set(sword);
        }));
        step(out, "knowledge_deconstruct_before", 12, mc -> {
        });
        // Button 0 is sent from the client, as the table's screen would send it.
        step(out, null, 5, mc -> press(mc, 0));
        step(out, "knowledge_deconstruct_after", 15, mc -> ShotHarness.onServer(mc, p -> {
            if (KnowledgeManager.mastery(p, id("minecraft:sweeping_edge")) != Mastery.GLIMPSED) {
                ShotHarness.fail("sweeping edge not learned");
            }
            if (KnowledgeManager.mastery(p, id("minecraft:looting")) != Mastery.GLIMPSED) {
                ShotHarness.fail("looting not learned");
            }
            int dust = 0;
            // Counts Lumen Dust across the whole inventory, because the dust may land in any slot.
            for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
                ItemStack s = p.getInventory().getItem(i);
                if (s.is(ModItems.LUMEN_DUST.get())) dust += s.getCount();
            }
            ShotHarness.note("dust after deconstruct: " + dust);
            if (dust != 12) ShotHarness.fail("expected 12 dust (3 per level, 3 + 1 levels), got " + dust);
            if (!p.containerMenu.getSlot(0).getItem().isEmpty()) ShotHarness.fail("deconstructed item still in the slot");
        }));

        // ----- A book in the Arcane Lectern: accept hands over a real enchanted book.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // Creative mode is set before the lectern opens and survival is restored once the book
            // is made; the Arcane Lectern goes at offset (1, 0, 3), between the two tables.
            p.closeContainer();
            p.setGameMode(GameType.CREATIVE);
            BlockPos pos = p.blockPosition().offset(1, 0, 3);
            p.level().setBlock(pos, ModBlocks.ARCANE_LECTERN.get().defaultBlockState(), Block.UPDATE_ALL);
            p.openMenu(p.level().getBlockState(pos).getMenuProvider(p.level(), pos));
            KnowledgeManager.learn(p, id("minecraft:protection"), Mastery.MASTERED);
            p.containerMenu.getSlot(0).set(new ItemStack(Items.BOOK));
        }));
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            // Calls clickMenuButton on the server menu directly, all in one tick: select,
            // inscribe, then accept. The option index is found by id, and the last match wins if
            // protection appears more than once.
            ArcaneLecternMenu menu = (ArcaneLecternMenu) p.containerMenu;
            int idx = -1;
            List<LecternOptions.Option> opts = menu.options();
            for (int i = 0; i < opts.size(); i++) {
                if (opts.get(i).id().equals(id("minecraft:protection"))) idx = i;
            }
            if (idx < 0) { ShotHarness.fail("protection not offered for a book"); return; }
            menu.clickMenuButton(p, idx);
            menu.clickMenuButton(p, ArcaneLecternMenu.BTN_INSCRIBE);
            menu.clickMenuButton(p, ArcaneLecternMenu.BTN_ACCEPT);
            ItemStack result = menu.getSlot(0).getItem();
            // Accept must turn the plain book into an Enchanted Book whose stored enchantments are
            // not empty; stored is null when the result has no such component.
            ItemEnchantments stored =
                    result.get(DataComponents.STORED_ENCHANTMENTS);
            ShotHarness.note("book result: " + result.getItem() + " stored=" + stored);
            if (!result.is(Items.ENCHANTED_BOOK) || stored == null || stored.isEmpty()) {
                ShotHarness.fail("book did not become an enchanted book with a stored enchantment");
            }

            p.closeContainer();

            p.setGameMode(GameType.SURVIVAL);
        }));

        // ----- Authority: buttons that must not work without dust, a roll or a valid index are refused.
        step(out, null, 10, mc -> ShotHarness.onServer(mc, p -> {
            // Replacing the lectern block and reopening it gives a fresh menu. Clearing the
            // inventory leaves the survival player with no Lumen Dust, which is the case the
            // refusals below test.
            p.closeContainer();
            BlockPos pos = p.blockPosition().offset(1, 0, 3);
            p.level().setBlock(pos, ModBlocks.ARCANE_LECTERN.get().defaultBlockState(), Block.UPDATE_ALL);
            p.openMenu(p.level().getBlockState(pos).getMenuProvider(p.level(), pos));
            p.setGameMode(GameType.SURVIVAL);
            KnowledgeManager.learn(p, id("minecraft:efficiency"), Mastery.GLIMPSED);
            p.getInventory().clearContent();

            p.containerMenu.getSlot(0).set(new ItemStack(Items.IRON_PICKAXE));
        }));
        step(out, null, 5, mc -> ShotHarness.onServer(mc, p -> {
            ArcaneLecternMenu menu = (ArcaneLecternMenu) p.containerMenu;
            ShotHarness.note("options for the pickaxe: " + menu.options().size());
            // Selecting must still work without dust, while inscribing must be refused and leave
            // pendingPower at 0. Accept must then be refused because nothing was rolled, and
            // button id 499 must be refused as well.
            boolean selected = menu.clickMenuButton(p, 0);
            boolean rolled = menu.clickMenuButton(p, ArcaneLecternMenu.BTN_INSCRIBE);
            if (!selected) ShotHarness.fail("could not select the first option");
            if (rolled) ShotHarness.fail("inscribe succeeded with no dust");
            if (menu.pendingPower() != 0) ShotHarness.fail("a roll appeared without paying");
            if (menu.clickMenuButton(p, ArcaneLecternMenu.BTN_ACCEPT)) ShotHarness.fail("accept succeeded with nothing rolled");

            if (menu.clickMenuButton(p, 499)) ShotHarness.fail("out-of-range option accepted");
            ShotHarness.note("authority ok");
        }));
    }
}
