/*
 * Spawns each Creatures A mob the way a player does, by using its spawn egg on the grass, then
 * sets a variant and ticks the shared server until that variant's behaviour shows. playerAt places
 * players on the grass, hatch returns the mob in the block above the grass, room walls off an
 * area, tickUntil fails the test if a condition does not hold within a tick limit, kill lands a
 * player-credited lethal hit, and near finds other entities around one. Each test has its own x
 * band between 3000 and 3400, with rows 50 blocks apart in z, so mobs don't find another test's
 * players. One test instead builds a LibraryLayout from the Library's seed and checks that vaults
 * generate with wards.
 */
package com.pridatra.arcane.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.pridatra.arcane.TestGame;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.registry.ModEntities;
import com.pridatra.arcane.registry.ModItems;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Creatures A hatched from their eggs on the flat overworld (x 3000..3500) and ticked by the server. */
class CreaturesATest {

    /** A player standing at (x, z) on the grass. */
    private static ServerPlayer playerAt(double x, double z) {
        ServerPlayer player = TestGame.player();
        // y -60 is the air block directly above the grass top at -61, the block that hatch clicks.
        player.teleportTo(x, -60, z);
        return player;
    }

    /** Uses the egg on the grass at (x, z) as the player does, and returns what hatched. */
    private static <T extends Entity> T hatch(ServerPlayer player, Supplier<? extends Item> egg, int x, int z, Class<T> type) {
        ItemStack stack = new ItemStack(egg.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos grass = new BlockPos(x, -61, z);
        // The click hits the top face of the grass block, so the egg spawns its mob in the block
        // above, and that single-block box is the one searched.
        player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(grass), Direction.UP, grass, false));
        // getFirst throws on an empty list, so an egg that hatched nothing fails here.
        return player.level().getEntitiesOfClass(type, new AABB(grass.above())).getFirst();
    }

    /** Stone walls on the rim of x0..x1, z0..z1, three blocks high, under a stone roof. */
    private static void room(ServerLevel level, int x0, int z0, int x1, int z1) {
        // The box spans y -60 to -57; only rim columns and the -57 layer become stone, leaving an
        // interior open for three blocks of height.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, -60, z0), new BlockPos(x1, -57, z1))) {
            if (p.getX() == x0 || p.getX() == x1 || p.getZ() == z0 || p.getZ() == z1 || p.getY() == -57) {
                // Flag 3 both updates neighbours and sends the change to clients.
                level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
            }
        }
    }

    private static void tickUntil(BooleanSupplier done, int max) {
        // Ticking stops as soon as the condition holds, so the test takes no more time than it
        // needs; the assert reports the limit if it never held.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) TestGame.tick(1);
        assertTrue(done.getAsBoolean(), "not within " + max + " ticks");
    }

    private static void kill(LivingEntity victim, ServerPlayer by) {
        // 1000 damage credited to the player kills any of these mobs in one hit, with a player
        // kill.
        victim.hurtServer(by.level(), by.damageSources().playerAttack(by), 1000);
    }

    private static <T extends Entity> List<T> near(Entity at, Class<T> type, double r) {
        // The entity itself is excluded, so a test gets only what is around it, such as the
        // inklings a killed golem leaves.
        return at.level().getEntitiesOfClass(type, at.getBoundingBox().inflate(r), e -> e != at);
    }

    @Test
    void lumenMothPulsesByVariant() {
        ServerPlayer player = playerAt(3001.5, 3001.5);
        ServerLevel level = player.level();
        // The candle and the campfire both sit inside this 5 by 5 room.
        room(level, 2998, 2998, 3002, 3002); // keeps the moth by its lights
        BlockPos candle = new BlockPos(2999, -60, 2999), fire = new BlockPos(3001, -60, 2999);
        level.setBlock(candle, Blocks.CANDLE.defaultBlockState(), 3);
        // The campfire starts unlit, so only the EMBER pulse can explain it being lit later.
        level.setBlock(fire, Blocks.CAMPFIRE.defaultBlockState().setValue(BlockStateProperties.LIT, false), 3);
        LumenMoth moth = hatch(player, ModItems.LUMEN_MOTH_SPAWN_EGG, 3000, 3000, LumenMoth.class);
        // The egg's rolled variant is checked not to be VOID before the test forces each variant
        // in turn.
        assertNotEquals(LumenMoth.Variant.VOID, moth.variant());

        moth.setVariant(LumenMoth.Variant.EMBER);
        // One full pulse period after switching to EMBER lights both the candle and the campfire,
        // and striking the moth sets the attacker on fire.
        TestGame.tick(LumenMoth.PULSE_TICKS);
        assertTrue(level.getBlockState(candle).getValue(BlockStateProperties.LIT));
        assertTrue(level.getBlockState(fire).getValue(BlockStateProperties.LIT));
        player.attack(moth);
        assertTrue(player.isOnFire());

        moth.setVariant(LumenMoth.Variant.VOID);
        TestGame.tick(LumenMoth.PULSE_TICKS);
        // A VOID pulse puts the candle back out and gives the nearby player Darkness.
        assertFalse(level.getBlockState(candle).getValue(BlockStateProperties.LIT));
        assertTrue(player.hasEffect(MobEffects.DARKNESS));

        moth.setVariant(LumenMoth.Variant.PALE);
        TestGame.tick(LumenMoth.PULSE_TICKS);
        assertTrue(player.hasEffect(MobEffects.NIGHT_VISION));

        // Loading a save with "common" and a DustTimer of 1 makes the moth drop Lumen Dust on the
        // very next tick.
        JsonObject saved = new JsonObject();
        saved.addProperty("Variant", "common");
        saved.addProperty("DustTimer", 1);
        moth.load(new ValueInput(saved));
        TestGame.tick(1);
        assertTrue(near(moth, ItemEntity.class, 2).stream().anyMatch(i -> i.getItem().is(ModItems.LUMEN_DUST.get())));
    }

    @Test
    void librariansNoticeHushAndRally() {
        ServerPlayer player = playerAt(3100.5, 3000.5);
        // The sprinting player is 6 blocks from the shusher, 9 from the head and 17 from the calm
        // one.
        player.setSprinting(true);
        SilentLibrarian shusher = hatch(player, ModItems.SILENT_LIBRARIAN_SPAWN_EGG, 3106, 3000, SilentLibrarian.class);
        SilentLibrarian head = hatch(player, ModItems.SILENT_LIBRARIAN_SPAWN_EGG, 3100, 3009, SilentLibrarian.class);
        SilentLibrarian calm = hatch(player, ModItems.SILENT_LIBRARIAN_SPAWN_EGG, 3100, 3017, SilentLibrarian.class);
        assertNotEquals(SilentLibrarian.Variant.HEAD, shusher.variant());
        shusher.setVariant(SilentLibrarian.Variant.SHUSHER);
        head.setVariant(SilentLibrarian.Variant.HEAD);
        calm.setVariant(SilentLibrarian.Variant.CENSOR);

        // Within 10 ticks even the librarian 17 blocks away is targeting the player, angry and
        // buffed with Resistance and Speed.
        TestGame.tick(10);
        assertSame(player, shusher.getTarget());
        assertSame(player, calm.getTarget());
        assertTrue(calm.isAngry() && calm.hasEffect(MobEffects.RESISTANCE) && calm.hasEffect(MobEffects.SPEED));

        // The hush gives Slowness at amplifier 1 with Weakness and ends the player's sprint.
        tickUntil(() -> player.hasEffect(MobEffects.SLOWNESS), 100);
        assertEquals(1, player.getEffect(MobEffects.SLOWNESS).getAmplifier());
        assertTrue(player.hasEffect(MobEffects.WEAKNESS));
        assertFalse(player.isSprinting());
    }

    @Test
    void clerkStealsFilesAndDropsAndCensorInks() {
        ServerPlayer player = playerAt(3145.5, 3045.5);
        ServerLevel level = player.level();
        // The chest lies just inside the room's z 3057 wall, and the player's books and paper in
        // slots 3 and 4 are what the clerk can take.
        room(level, 3143, 3043, 3157, 3057);
        BlockPos chestPos = new BlockPos(3150, -60, 3056);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        player.getInventory().setItem(3, new ItemStack(Items.BOOK, 5));
        player.getInventory().setItem(4, new ItemStack(Items.PAPER, 7));
        SilentLibrarian clerk = hatch(player, ModItems.SILENT_LIBRARIAN_SPAWN_EGG, 3152, 3050, SilentLibrarian.class);
        clerk.setVariant(SilentLibrarian.Variant.CLERK);

        tickUntil(() -> !clerk.stolen().isEmpty(), 200);
        ItemStack first = clerk.stolen().copy();
        // While it holds a stolen item the clerk is marked persistent.
        assertTrue(clerk.isPersistenceRequired());
        tickUntil(() -> clerk.distanceTo(player) > 6, 100);
        // Saved and loaded mid-flight, it still files the item once its flee runs out.
        SilentLibrarian reloaded = ModEntities.SILENT_LIBRARIAN.get().create(level, EntitySpawnReason.COMMAND);
        reloaded.load(new ValueInput(Entity.save(clerk)));
        clerk.discard();
        level.addFreshEntity(reloaded);
        tickUntil(() -> reloaded.stolen().isEmpty(), 700);
        // The stack the first clerk took ends up in the chest's first slot.
        assertTrue(ItemStack.matches(first, ((Container) level.getBlockEntity(chestPos)).getItem(0)));
        tickUntil(() -> !reloaded.stolen().isEmpty(), 200);
        ItemStack second = reloaded.stolen().copy();
        // Killing the clerk while it holds its second theft drops that stack within a block of it.
        kill(reloaded, player);
        assertTrue(near(reloaded, ItemEntity.class, 1).stream().anyMatch(i -> ItemStack.matches(second, i.getItem())));

        ServerPlayer other = playerAt(3140.5, 3100.5);
        SilentLibrarian censor = hatch(other, ModItems.SILENT_LIBRARIAN_SPAWN_EGG, 3142, 3100, SilentLibrarian.class);
        censor.setVariant(SilentLibrarian.Variant.CENSOR);
        // The CENSOR turns invisible the moment it is hit and blinds its attacker within 5 ticks.
        other.attack(censor);
        assertTrue(censor.isInvisible());
        TestGame.tick(5);
        assertTrue(other.hasEffect(MobEffects.BLINDNESS));
    }

    @Test
    void inkGolemsSlowSlamPuddleAndBrood() {
        // Three players stand in rows 50 blocks apart, each with a golem 4 to 6 blocks away from
        // them.
        ServerPlayer blotted = playerAt(3200.5, 3000.5), struck = playerAt(3230.5, 3050.5), inked = playerAt(3200.5, 3100.5);
        InkGolem brood = hatch(blotted, ModItems.INK_GOLEM_SPAWN_EGG, 3204, 3000, InkGolem.class);
        InkGolem iron = hatch(struck, ModItems.INK_GOLEM_SPAWN_EGG, 3200, 3050, InkGolem.class);
        InkGolem ink = hatch(inked, ModItems.INK_GOLEM_SPAWN_EGG, 3206, 3100, InkGolem.class);
        brood.setVariant(InkGolem.Variant.BLOTTED);
        iron.setVariant(InkGolem.Variant.IRONBOUND);
        ink.setVariant(InkGolem.Variant.INK);

        // The BLOTTED golem's hit brings Blindness along with Slowness at amplifier 1.
        tickUntil(() -> blotted.hasEffect(MobEffects.BLINDNESS), 100);
        assertEquals(1, blotted.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // Killing it leaves InkGolem.BROOD inklings within 2 blocks, each already targeting the
        // killer.
        kill(brood, blotted);
        List<Inkling> inklings = near(brood, Inkling.class, 2);
        assertEquals(InkGolem.BROOD, inklings.size());
        assertTrue(inklings.stream().allMatch(i -> i.getTarget() == blotted));

        // The INK golem's puddle is an area cloud owned by that golem and carrying Slowness.
        tickUntil(() -> !near(ink, AreaEffectCloud.class, 8).isEmpty(), 100);
        AreaEffectCloud puddle = near(ink, AreaEffectCloud.class, 8).getFirst();
        assertSame(ink, puddle.getOwner());
        assertSame(MobEffects.SLOWNESS, puddle.getEffects().getFirst().getEffect());

        TestGame.tick(60);
        // The player is placed 3 blocks away along x, outside melee reach but inside the slam.
        struck.teleportTo(iron.getX() + 3, -60, iron.getZ()); // out of reach, in the slam
        tickUntil(iron::isSlamming, 40);
        // After the SLAM_TELL wind-up the player is thrown up at 0.7 and drops from 20 to 12
        // health.
        TestGame.tick(InkGolem.SLAM_TELL);
        assertEquals(0.7, struck.getDeltaMovement().y, 1e-9);
        assertEquals(12, struck.getHealth(), 1e-6);
        // The brood inklings are removed so they stop chasing their target once the test ends.
        inklings.forEach(Entity::discard);
    }

    @Test
    void vaultWardsShootLinkReflectAndLock() {
        ServerPlayer player = playerAt(3300.5, 3000.5);
        ServerLevel level = player.level();
        VaultWard seeker = hatch(player, ModItems.VAULT_WARD_SPAWN_EGG, 3300, 3010, VaultWard.class);
        // The egg's roll is checked not to be KEYS, so placing it locks nothing before the test
        // sets a variant.
        assertNotEquals(VaultWard.Variant.KEYS, seeker.variant());
        seeker.setVariant(VaultWard.Variant.SEEKER);
        tickUntil(() -> seeker.seekingBolts() > 0, 120);
        ArcaneBolt bolt = near(seeker, ArcaneBolt.class, 2).getFirst();
        // The player steps 3 blocks aside once the bolt is in flight, yet the seeking bolt still
        // hits, giving Glowing and taking 20 - 17 = 3 health.
        player.teleportTo(3303.5, -60, 3000.5);
        tickUntil(bolt::isRemoved, 25);
        assertTrue(player.hasEffect(MobEffects.GLOWING));
        assertEquals(17, player.getHealth(), 1e-6);

        VaultWard sentinel = hatch(player, ModItems.VAULT_WARD_SPAWN_EGG, 3300, 3050, VaultWard.class);
        sentinel.setVariant(VaultWard.Variant.SENTINEL);
        Inkling dweller = hatch(player, ModItems.INKLING_SPAWN_EGG, 3304, 3050, Inkling.class);
        TestGame.tick(1);
        // An inkling 4 blocks from the SENTINEL gains Resistance at amplifier 1 after a single
        // tick.
        assertEquals(1, dweller.getEffect(MobEffects.RESISTANCE).getAmplifier());

        ServerPlayer archer = playerAt(3300.5, 3094.5);
        VaultWard bulwark = hatch(archer, ModItems.VAULT_WARD_SPAWN_EGG, 3300, 3100, VaultWard.class);
        bulwark.setVariant(VaultWard.Variant.BULWARK);
        // The archer stands 5.5 blocks in front of the bulwark, and the arrow is fired toward it
        // along +z with no spread.
        Arrow arrow = new Arrow(level, archer, new ItemStack(Items.ARROW), null);
        arrow.shoot(0, -0.5, 6, 1.5F, 0);
        level.addFreshEntity(arrow);
        // The bulwark takes the arrow over without losing health, and its velocity now points back
        // toward the archer.
        tickUntil(() -> arrow.getOwner() == bulwark, 10);
        assertEquals(bulwark.getMaxHealth(), bulwark.getHealth());
        assertTrue(arrow.getDeltaMovement().dot(archer.position().subtract(arrow.position())) > 0);

        VaultWard keys = hatch(player, ModItems.VAULT_WARD_SPAWN_EGG, 3300, 3150, VaultWard.class);
        keys.setVariant(VaultWard.Variant.KEYS);
        // A KEYS ward locks a block 5 blocks away along x but not one 9 blocks away.
        assertTrue(VaultWard.isLocked(level, new BlockPos(3305, -60, 3150)));
        assertFalse(VaultWard.isLocked(level, new BlockPos(3309, -60, 3150)));
    }

    @Test
    void theLayoutPutsAKeysWardAtAVaultsCentre() {
        ServerLevel library = TestGame.server().getLevel(PortalTravel.LIBRARY);
        LibraryLayout layout = new LibraryLayout(library.getSeed());
        LibraryLayout.Cell vault = null;
        // Cells are scanned column by column from cx 125, each over cz 125 to 144, until the first
        // restricted VAULT turns up.
        for (int cx = 125; vault == null; cx++) {
            for (int cz = 125; cz < 145 && vault == null; cz++) {
                LibraryLayout.Cell cell = layout.cell(cx, cz);
                if (cell.kind() == LibraryLayout.Kind.VAULT && cell.restricted()) vault = cell;
            }
        }
        // The vault's centre is 8 blocks in from its cell origin on both axes, one block above the
        // floor.
        BlockPos centre = new BlockPos(vault.originX() + 8, LibraryLayout.FLOOR + 1, vault.originZ() + 8);
        // Reading these three block states forces their chunks to generate, and the wards are
        // already there afterwards without any tick.
        library.getBlockState(centre);
        library.getBlockState(centre.offset(-2, 0, 2));
        library.getBlockState(centre.offset(2, 0, -2));
        List<VaultWard> wards = library.getEntitiesOfClass(VaultWard.class, new AABB(centre).inflate(3));
        assertEquals(3, wards.size());
        for (VaultWard ward : wards) {
            // Exactly one of the three wards is KEYS, and it is the one standing on the centre.
            assertEquals(ward.blockPosition().equals(centre), ward.variant() == VaultWard.Variant.KEYS);
        }
    }

    @Test
    void inklingsSlowBurstFleeAndSplit() {
        // Three players stand in rows 50 blocks apart; the BLACK inkling in the fourth row shares
        // the chaser as its player.
        ServerPlayer bitten = playerAt(3400.5, 3000.5), blasted = playerAt(3400.5, 3050.5), chaser = playerAt(3400.5, 3100.5);
        Inkling blue = hatch(bitten, ModItems.INKLING_SPAWN_EGG, 3403, 3000, Inkling.class);
        Inkling red = hatch(blasted, ModItems.INKLING_SPAWN_EGG, 3404, 3050, Inkling.class);
        Inkling gold = hatch(chaser, ModItems.INKLING_SPAWN_EGG, 3402, 3100, Inkling.class);
        Inkling black = hatch(chaser, ModItems.INKLING_SPAWN_EGG, 3400, 3150, Inkling.class);
        blue.setVariant(Inkling.Variant.BLUE);
        red.setVariant(Inkling.Variant.RED);
        gold.setVariant(Inkling.Variant.GOLD);
        black.setVariant(Inkling.Variant.BLACK);

        tickUntil(() -> bitten.hasEffect(MobEffects.SLOWNESS), 100);
        assertEquals(1, bitten.getEffect(MobEffects.SLOWNESS).getAmplifier());
        // The RED inkling destroys itself when it bursts, blinding the player and taking 20 - 15 =
        // 5 health.
        tickUntil(red::isRemoved, 100);
        assertTrue(blasted.hasEffect(MobEffects.BLINDNESS));
        assertEquals(15, blasted.getHealth(), 1e-6);
        // The GOLD inkling keeps more than 5 blocks away from the player chasing it.
        assertTrue(gold.distanceTo(chaser) > 5);
        kill(gold, chaser);
        // Only Lumen Dust within 1 block of the kill is counted, and the total must fall between 6
        // and 12.
        int dust = near(gold, ItemEntity.class, 1).stream().filter(i -> i.getItem().is(ModItems.LUMEN_DUST.get()))
                .mapToInt(i -> i.getItem().getCount()).sum();
        assertTrue(dust >= 6 && dust <= 12, "dust " + dust);
        kill(black, chaser);
        // A killed BLACK inkling splits into two small inklings that are still BLACK.
        List<Inkling> motes = near(black, Inkling.class, 2);
        assertEquals(2, motes.size());
        assertTrue(motes.stream().allMatch(m -> m.isSmall() && m.variant() == Inkling.Variant.BLACK));
        blue.discard();
    }
}
