/*
 * Tests the Creatures B mobs, created directly by type and given a variant through setVariantFresh
 * rather than an egg roll, except one case that uses spawn() to test the roll. Each test works
 * around its own spot between x 5000 and 5500, so its mobs and players stay apart from the rest.
 * until ticks the shared server until a condition holds and returns the result for the caller to
 * assert, drops lists the item types near an entity, shelf places single bookshelves on the
 * ground, and kill raises the player's attack damage before hitting.
 */
package com.pridatra.arcane.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The five Creatures B on the flat overworld (ground at y -60), each far from the others. */
class CreaturesBTest {

    /**
     * Ground level in this flat world; shelves placed at this y stand as one-block walls.
     */
    private static final double Y = -60;

    private static ServerLevel level() {
        return TestGame.server().overworld();
    }

    private static ServerPlayer player(double x, double z) {
        ServerPlayer p = TestGame.player();
        p.teleportTo(x, Y, z);
        return p;
    }

    /**
     * The variant is an int constant from the mob class; after setVariantFresh(GILDED) a wraith
     * has 14 health, as the first test shows.
     */
    private static <T extends VariantMonster> T mob(Supplier<EntityType<T>> type, int variant, double x, double y, double z) {
        T m = type.get().create(level(), EntitySpawnReason.COMMAND);
        m.snapTo(x, y, z, 0, 0);
        m.setVariantFresh(variant);
        level().addFreshEntity(m);
        return m;
    }

    /** Ticks until the condition holds, at most {@code max} ticks. */
    private static boolean until(int max, BooleanSupplier condition) {
        // The final check repeats the condition, so a caller's assertTrue fails exactly when the
        // limit ran out first.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) TestGame.tick(1);
        return condition.getAsBoolean();
    }

    /**
     * Item types are returned in entity order within 2 blocks, and the tests compare exact lists,
     * so both the order and any extra drops matter.
     */
    private static List<Item> drops(Entity at) {
        return level().getEntitiesOfClass(ItemEntity.class, at.getBoundingBox().inflate(2)).stream()
                .map(i -> i.getItem().getItem()).toList();
    }

    private static void shelf(int x, int z) {
        level().setBlockAndUpdate(new BlockPos(x, (int) Y, z), Blocks.BOOKSHELF.defaultBlockState());
    }

    private static void kill(ServerPlayer p, Entity m) {
        // Base attack damage of 100 makes one blow lethal; it stays on the player, so tests that
        // then measure a blow set the damage again first.
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(100);
        p.attack(m);
    }

    @Test
    void spawnRollsTheZoneVariantWhichSavingKeepsAndDeathDropsBaseAndVariantLoot() {
        ServerPlayer p = player(5500.5, 5500.5);
        // spawn() runs the spawn-time variant roll, unlike create() followed by setVariantFresh.
        PageWraith w = ModEntities.PAGE_WRAITH.get().spawn(level(), BlockPos.containing(5505, Y, 5500), EntitySpawnReason.COMMAND);
        // Outside the Library a wraith is torn (10 health) or gilded (14), never cursed or blank.
        assertEquals(w.variant() == PageWraith.TORN ? 10 : 14, w.getHealth(), w.variantName());
        w.setVariantFresh(PageWraith.GILDED);
        // A save and load round-trip keeps both the gilded name and its 14 health.
        PageWraith copy = ModEntities.PAGE_WRAITH.get().create(level(), EntitySpawnReason.COMMAND);
        copy.load(new ValueInput(Entity.save(w)));
        w.discard();
        assertEquals("gilded", copy.variantName());
        assertEquals(14, copy.getHealth());
        level().addFreshEntity(copy);
        kill(p, copy);
        // The drops are exactly paper, the base loot, followed by Lumen Dust, the variant's loot.
        assertEquals(List.of(Items.PAPER, ModItems.LUMEN_DUST.get()), drops(copy));
    }

    @Test
    void pageWraithTellsDivesAndHitsWithTheCopiedDamageThenMissesAndIsDazed() {
        ServerPlayer p = player(5000.5, 5000.5);
        // The player's attack damage of 7 is what the BLANK wraith copies: its hit takes 20 - 13 =
        // 7.
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(7);
        PageWraith w = mob(ModEntities.PAGE_WRAITH, PageWraith.BLANK, 5000.5, Y + 3, 5006.5);
        assertTrue(until(300, () -> w.phase() == PageWraith.Phase.TELL));
        // The TELL lasts beyond these 10 ticks and does no damage while it runs.
        TestGame.tick(10);
        assertEquals(PageWraith.Phase.TELL, w.phase());
        assertEquals(20, p.getHealth());
        assertTrue(until(20, () -> w.phase() == PageWraith.Phase.DIVE));
        assertTrue(w.copied());
        assertTrue(until(20, () -> w.phase() != PageWraith.Phase.DIVE));
        assertEquals(13, p.getHealth());
        // The next dive finds its target gone and ends dazed, taking half again.
        assertTrue(until(300, () -> w.phase() == PageWraith.Phase.DIVE));
        // Moving the player 40 blocks away mid-dive makes the dive miss and end in DAZED.
        p.teleportTo(5040.5, Y, 5000.5);
        assertTrue(until(30, () -> w.phase() == PageWraith.Phase.DAZED));
        // The attack damage is lowered from 7 to 4 so the dazed multiplier shows clearly in the 12
        // health left.
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4);
        p.attack(w);
        assertEquals(12, w.getHealth());
    }

    @Test
    void gildedWraithWardsAlliesAndACursedOneLeavesWeakness() {
        ServerPlayer p = player(5050.5, 5000.5);
        PageWraith gilded = mob(ModEntities.PAGE_WRAITH, PageWraith.GILDED, 5050.5, Y + 3, 5008.5);
        TomeMimic ally = mob(ModEntities.TOME_MIMIC, TomeMimic.POCKET, 5050.5, Y, 5003.5);
        // The mimic 5 blocks from the gilded wraith gains Absorption at amplifier 1.
        assertTrue(until(300, () -> ally.hasEffect(MobEffects.ABSORPTION)));
        assertEquals(1, ally.getEffect(MobEffects.ABSORPTION).getAmplifier());
        PageWraith cursed = mob(ModEntities.PAGE_WRAITH, PageWraith.CURSED, 5051.5, Y, 5000.5);
        // With its AI off, the cursed wraith stays next to the player until the killing blow.
        cursed.setNoAi(true);
        kill(p, cursed);
        TestGame.tick(30);
        assertTrue(p.hasEffect(MobEffects.WEAKNESS));
    }

    @Test
    void tomeMimicSleepsUntilApproachedOrHurtThenBitesFleesCastsAndSwallows() {
        ServerPlayer p = player(5100.5, 5100.5);
        // At 5 blocks the pocket mimic stays asleep for 20 ticks; moved to 3 blocks, the player
        // wakes it within one tick.
        TomeMimic pocket = mob(ModEntities.TOME_MIMIC, TomeMimic.POCKET, 5105.5, Y, 5100.5);
        TestGame.tick(20);
        assertFalse(pocket.awake());
        p.teleportTo(5103.5, Y, 5100.5);
        TestGame.tick(1);
        assertTrue(pocket.awake());
        assertTrue(until(60, () -> p.getHealth() < 20));
        assertTrue(until(40, () -> pocket.distanceTo(p) > 4), "pocket flees after its bite");
        // A grimoire hurt from afar wakes and casts at its attacker.
        TomeMimic grimoire = mob(ModEntities.TOME_MIMIC, TomeMimic.GRIMOIRE, 5100.5, Y, 5110.5);
        // The grimoire is 8 blocks from q and stays asleep through 60 ticks until q's hit wakes
        // it.
        ServerPlayer q = player(5100.5, 5118.5);
        TestGame.tick(60);
        q.attack(grimoire);
        assertTrue(grimoire.awake());
        assertTrue(until(10, () -> grimoire.spell() != TomeMimic.SPELL_NONE));
        int spell = grimoire.spell();
        Vec3 was = q.position();
        TestGame.tick(40);
        // Which spell it casts varies, so each outcome is checked: a swap moves q more than 5
        // blocks, LIFT gives Levitation and any other spell gives Slowness.
        if (spell == TomeMimic.SPELL_SWAP) assertTrue(q.position().distanceTo(was) > 5, "swapped");
        else assertTrue(q.hasEffect(spell == TomeMimic.SPELL_LIFT ? MobEffects.LEVITATION : MobEffects.SLOWNESS));
        // A ledger bites a stack out of the inventory and gives it back on death.
        ServerPlayer r = player(5120.5, 5100.5);
        // The ledger 2 blocks away empties slot 5, and on death it drops its book first, then the
        // emeralds it took.
        r.getInventory().setItem(5, new ItemStack(Items.EMERALD, 7));
        TomeMimic ledger = mob(ModEntities.TOME_MIMIC, TomeMimic.LEDGER, 5122.5, Y, 5100.5);
        assertTrue(until(60, () -> !ledger.eaten().isEmpty()));
        assertTrue(r.getInventory().getItem(5).isEmpty());
        kill(r, ledger);
        assertEquals(List.of(Items.BOOK, Items.EMERALD), drops(ledger));
    }

    @Test
    void bookwyrmBurrowsAndBitesBesideAShelfGlossyArmourFacesFrontAndAncientChewsShelves() {
        ServerPlayer p = player(5200.5, 5200.5);
        shelf(5202, 5200);
        // Penned in by shelves, hurt from afar: it can only reach its attacker underground.
        for (int dx = -1; dx <= 1; dx++) for (int dz = -1; dz <= 1; dz++) if (dx != 0 || dz != 0) shelf(5212 + dx, 5200 + dz);
        Bookwyrm wyrm = mob(ModEntities.BOOKWYRM, Bookwyrm.COMMON, 5212.5, Y, 5200.5);
        TestGame.tick(1);
        p.attack(wyrm);
        assertTrue(until(400, () -> wyrm.phase() == Bookwyrm.Phase.UNDER));
        assertTrue(wyrm.isInvisible());
        assertTrue(until(40, () -> wyrm.phase() == Bookwyrm.Phase.EMERGE));
        // The wyrm surfaces within about 1.6 blocks of the shelf next to the player, and its bite
        // takes 20 - 15 = 5 health.
        assertTrue(wyrm.distanceToSqr(5202.5, Y, 5200.5) < 2.5, "beside the shelf");
        assertTrue(until(6, () -> p.getHealth() == 15));

        Bookwyrm glossy = mob(ModEntities.BOOKWYRM, Bookwyrm.GLOSSY, 5220.5, Y, 5200.5);
        // With AI off, the glossy wyrm keeps its spawn yaw of 0, facing +z, so z 5203.5 is in
        // front of it and z 5197.5 behind it.
        glossy.setNoAi(true);
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(8);
        p.teleportTo(5220.5, Y, 5203.5);
        p.attack(glossy);
        assertTrue(glossy.getHealth() > 30, "a blow of 8 from the front takes under 2");
        // Waiting 10 ticks lets the second blow land in full instead of being cut by the hurt
        // cooldown.
        TestGame.tick(10);
        p.teleportTo(5220.5, Y, 5197.5);
        float before = glossy.getHealth();
        p.attack(glossy);
        assertTrue(before - glossy.getHealth() > 8, "from behind it takes more than the blow");

        shelf(5230, 5200);
        // The false run comes first, so the test leaves mobGriefing on for the tests that follow.
        for (boolean griefing : new boolean[] {false, true}) {
            level().getGameRules().set(GameRules.MOB_GRIEFING, griefing);
            Bookwyrm ancient = mob(ModEntities.BOOKWYRM, Bookwyrm.ANCIENT, 5232.5, Y, 5200.5);
            ancient.setHealth(27); // 60% of 46 is 27.6
            // Within 150 ticks the ANCIENT wyrm heals from 27 to 39 next to the shelf, and the
            // shelf is gone only when mobGriefing is on.
            assertTrue(until(150, () -> ancient.getHealth() == 39));
            assertEquals(griefing, level().getBlockState(new BlockPos(5230, (int) Y, 5200)).isAir());
        }
    }

    @Test
    void quillStalkersVolleyFromRangeBiteWithInkAndWriteRunesAhead() {
        ServerPlayer p = player(5300.5, 5300.5);
        QuillStalker needle = mob(ModEntities.QUILL_STALKER, QuillStalker.NEEDLE, 5304.5, Y, 5300.5);
        // A NEEDLE starting 4 blocks away aims, looses three quills within 20 ticks and then backs
        // off to between 6 and 12 blocks.
        assertTrue(until(300, () -> needle.action() == QuillStalker.ACTION_AIM));
        assertTrue(until(20, () -> needle.quillsLoosed() == 3));
        assertTrue(until(100, () -> needle.distanceTo(p) >= 6 && needle.distanceTo(p) <= 12), "backs off to 6-12");

        ServerPlayer q = player(5320.5, 5300.5);
        mob(ModEntities.QUILL_STALKER, QuillStalker.INKFANG, 5323.5, Y, 5300.5);
        // An INKFANG's bite gives both Poison and Blindness.
        assertTrue(until(300, () -> q.hasEffect(MobEffects.POISON)));
        assertTrue(q.hasEffect(MobEffects.BLINDNESS));

        ServerPlayer r = player(5340.5, 5300.5);
        // The player is marked on the ground and moving along +x, so the SCRIBE 11 blocks away
        // writes its rune ahead of them.
        r.setOnGround(true);
        r.setDeltaMovement(0.5, 0, 0);
        mob(ModEntities.QUILL_STALKER, QuillStalker.SCRIBE, 5340.5, Y, 5311.5);
        Supplier<List<AreaEffectCloud>> runes = () -> level().getEntitiesOfClass(AreaEffectCloud.class, r.getBoundingBox().inflate(4));
        assertTrue(until(300, () -> !runes.get().isEmpty()));
        // The rune appears at x 5342.5, two blocks ahead of the player's x 5340.5.
        assertEquals(5342.5, runes.get().get(0).getX(), 0.01);
        r.teleportTo(5342.5, Y, 5300.5);
        // Standing on the rune for 20 ticks gives Slowness at amplifier 4.
        TestGame.tick(20);
        assertEquals(4, r.getEffect(MobEffects.SLOWNESS).getAmplifier());
    }

    @Test
    void gargoylesStayStatuesUntilNearedOrHurtGraniteFreezesMarblePouncesObsidianShrugsArrows() {
        ServerPlayer p = player(5400.5, 5400.5);
        BookendGargoyle marble = mob(ModEntities.BOOKEND_GARGOYLE, BookendGargoyle.MARBLE, 5400.5, Y, 5412.5);
        // A low wall it cannot step over, only leap.
        for (int x = 5398; x <= 5403; x++) shelf(x, 5410);
        TestGame.tick(40);
        assertTrue(marble.isStatue());
        // At 9 blocks the player wakes the statue within 10 ticks, and it pounces over the wall.
        p.teleportTo(5400.5, Y, 5403.5);
        assertTrue(until(10, () -> !marble.isStatue()));
        assertTrue(until(300, () -> marble.pounce() == BookendGargoyle.POUNCE_RECOVER));
        p.getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(4);
        float before = marble.getHealth();
        p.attack(marble);
        // Struck during its landing recovery, it loses more than the 4-point blow.
        assertTrue(before - marble.getHealth() > 4, "exposed on landing, armour and all");

        ServerPlayer q = player(5440.5, 5400.5);
        // A yaw of 180 faces -z, away from the granite gargoyle 20 blocks along +z, so it is
        // unwatched.
        q.setYRot(180);
        BookendGargoyle granite = mob(ModEntities.BOOKEND_GARGOYLE, BookendGargoyle.GRANITE, 5440.5, Y, 5420.5);
        q.attack(granite);
        assertFalse(granite.isStatue());
        TestGame.tick(20);
        assertTrue(granite.getZ() < 5419, "walks while unwatched");
        // Turning to yaw 0 faces the gargoyle, which freezes and holds the exact same position for
        // the next 10 ticks.
        q.setYRot(0);
        TestGame.tick(1);
        Vec3 at = granite.position();
        TestGame.tick(10);
        assertTrue(granite.isFrozen());
        assertEquals(at, granite.position());

        ServerPlayer r = player(5480.5, 5400.5);
        BookendGargoyle obsidian = mob(ModEntities.BOOKEND_GARGOYLE, BookendGargoyle.OBSIDIAN, 5480.5, Y, 5408.5);
        Arrow arrow = new Arrow(level(), r, new ItemStack(Items.ARROW), null);
        // The arrow flies along +z at speed 2 toward the obsidian gargoyle 8 blocks ahead.
        arrow.shoot(0, 0, 1, 2, 0);
        level().addFreshEntity(arrow);
        // The arrow turns back without being removed, leaves the gargoyle at 48 health and still
        // wakes it from its statue state.
        assertTrue(until(20, () -> arrow.getDeltaMovement().z < 0));
        assertFalse(arrow.isRemoved());
        assertEquals(48, obsidian.getHealth());
        assertFalse(obsidian.isStatue());
    }
}
