/*
 * Holds the library mobs' sound events and helpers their code shares. Every sound field comes from
 * sound(), which adds a variable-range event to one DeferredRegister, so a field's get() works
 * only after that register's entries are built. zone maps a block position to three facts: whether
 * it lies in the library dimension, whether its cell is restricted, and the kind of cell unless it
 * is on a street. It rebuilds the layout from the world seed each time. weighted picks an index
 * from relative odds, and play and layered emit sounds at a mob for all nearby players.
 */
package com.pridatra.arcane.entity;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.platform.registry.DeferredRegister;
import com.pridatra.arcane.portal.PortalTravel;
import com.pridatra.arcane.worldgen.LibraryLayout;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerLevelAccessor;

import org.jspecify.annotations.Nullable;

/** Sound events and shared spawn and sound helpers for the library mobs. */
public final class VariantMobs {
    /**
     * Must stay above the sound fields: static initialisers run in textual order, and sound()
     * needs SOUNDS already set.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "arcane");

    // Page Wraith
    public static final Supplier<SoundEvent> WRAITH_FLUTTER = sound("page_wraith.flutter");
    /**
     * Each field holds the DeferredHolder from SOUNDS.register. Calling get() before SOUNDS has
     * built its entries throws IllegalStateException.
     */
    public static final Supplier<SoundEvent> WRAITH_WHISPER = sound("page_wraith.whisper");
    public static final Supplier<SoundEvent> WRAITH_TELL = sound("page_wraith.tell");
    public static final Supplier<SoundEvent> WRAITH_DIVE = sound("page_wraith.dive");
    public static final Supplier<SoundEvent> WRAITH_HURT = sound("page_wraith.hurt");
    public static final Supplier<SoundEvent> WRAITH_DEATH = sound("page_wraith.death");
    public static final Supplier<SoundEvent> WRAITH_WARD = sound("page_wraith.ward");
    public static final Supplier<SoundEvent> WRAITH_COPY = sound("page_wraith.copy");

    // Tome Mimic
    public static final Supplier<SoundEvent> MIMIC_WAKE = sound("tome_mimic.wake");
    public static final Supplier<SoundEvent> MIMIC_SETTLE = sound("tome_mimic.settle");
    public static final Supplier<SoundEvent> MIMIC_BITE = sound("tome_mimic.bite");
    public static final Supplier<SoundEvent> MIMIC_CHATTER = sound("tome_mimic.chatter");
    public static final Supplier<SoundEvent> MIMIC_CAST = sound("tome_mimic.cast");
    public static final Supplier<SoundEvent> MIMIC_GULP = sound("tome_mimic.gulp");
    public static final Supplier<SoundEvent> MIMIC_HURT = sound("tome_mimic.hurt");
    public static final Supplier<SoundEvent> MIMIC_DEATH = sound("tome_mimic.death");

    // Bookwyrm
    public static final Supplier<SoundEvent> WYRM_AMBIENT = sound("bookwyrm.ambient");
    /**
     * The registry key uses the name as its path under the "arcane" namespace, so this entry's key
     * is arcane:bookwyrm.burrow.
     */
    public static final Supplier<SoundEvent> WYRM_BURROW = sound("bookwyrm.burrow");
    public static final Supplier<SoundEvent> WYRM_EMERGE = sound("bookwyrm.emerge");
    public static final Supplier<SoundEvent> WYRM_CHEW = sound("bookwyrm.chew");
    public static final Supplier<SoundEvent> WYRM_CLANK = sound("bookwyrm.clank");
    public static final Supplier<SoundEvent> WYRM_HURT = sound("bookwyrm.hurt");
    public static final Supplier<SoundEvent> WYRM_DEATH = sound("bookwyrm.death");

    // Quill Stalker
    public static final Supplier<SoundEvent> STALKER_AMBIENT = sound("quill_stalker.ambient");
    public static final Supplier<SoundEvent> STALKER_SHOOT = sound("quill_stalker.shoot");
    public static final Supplier<SoundEvent> STALKER_SCRIBBLE = sound("quill_stalker.scribble");
    public static final Supplier<SoundEvent> STALKER_BITE = sound("quill_stalker.bite");
    public static final Supplier<SoundEvent> STALKER_HURT = sound("quill_stalker.hurt");
    public static final Supplier<SoundEvent> STALKER_DEATH = sound("quill_stalker.death");

    // Bookend Gargoyle
    public static final Supplier<SoundEvent> GARGOYLE_FREEZE = sound("bookend_gargoyle.freeze");
    public static final Supplier<SoundEvent> GARGOYLE_UNFREEZE = sound("bookend_gargoyle.unfreeze");
    public static final Supplier<SoundEvent> GARGOYLE_GRIND = sound("bookend_gargoyle.grind");
    public static final Supplier<SoundEvent> GARGOYLE_POUNCE = sound("bookend_gargoyle.pounce");
    public static final Supplier<SoundEvent> GARGOYLE_LAND = sound("bookend_gargoyle.land");
    public static final Supplier<SoundEvent> GARGOYLE_DEFLECT = sound("bookend_gargoyle.deflect");
    public static final Supplier<SoundEvent> GARGOYLE_HURT = sound("bookend_gargoyle.hurt");
    public static final Supplier<SoundEvent> GARGOYLE_DEATH = sound("bookend_gargoyle.death");

    /** Where a position lies: outside the library, on a street (no kind), or inside a cell of some kind. */
    public record Zone(boolean library, boolean restricted, LibraryLayout.@Nullable Kind kind) {
        /**
         * Shared value for every position outside the library dimension.
         */
        public static final Zone OUTSIDE = new Zone(false, false, null);
        /**
         * Since street and outside positions have a null kind, is(null) returns true for them and
         * for nothing else.
         */
        public boolean is(LibraryLayout.Kind expected) {
            // A street or outside position has a null kind, so it never matches a non-null kind.
            return kind == expected;
        }
    }

    /**
     * Inside the library, both coordinates are split into a cell index and an offset within that
     * cell. A position whose x offset or z offset is below STREET counts as street, so streets run
     * along both axes and cross at each cell's corner.
     */
    public static Zone zone(ServerLevelAccessor level, BlockPos pos) {
        // The ServerLevel behind the accessor supplies both the dimension and the seed used below.
        ServerLevel server = level.getLevel();
        // Positions in any other dimension are always OUTSIDE.
        if (!server.dimension().equals(PortalTravel.LIBRARY)) return Zone.OUTSIDE;
        // Builds a new layout from the world seed on each call.
        LibraryLayout layout = new LibraryLayout(server.getSeed());
        // floorDiv keeps negative coordinates in the right cell: x = -1 is in cell -1, not 0.
        LibraryLayout.Cell cell = layout.cell(Math.floorDiv(pos.getX(), LibraryLayout.CELL), Math.floorDiv(pos.getZ(), LibraryLayout.CELL));
        // Cells are 24 blocks wide; the first 7 blocks along either axis are street.
        boolean street = Math.floorMod(pos.getX(), LibraryLayout.CELL) < LibraryLayout.STREET || Math.floorMod(pos.getZ(), LibraryLayout.CELL) < LibraryLayout.STREET;
        // Streets keep the cell's restricted flag but get no kind.
        return new Zone(true, cell.restricted(), street ? null : cell.kind());
    }

    /** Weighted index: {@code weights[i]} are relative odds; negative weights count as zero. */
    public static int weighted(RandomSource random, int... weights) {
        // Example: weights (3, -2, 5) total 8; rolls 0 to 2 give 0, rolls 3 to 7 give 2, and index
        // 1 is never chosen.
        int total = 0;
        for (int w : weights) total += Math.max(0, w);
        // Empty input, or weights all zero or negative, returns 0, even when no index 0 exists.
        if (total <= 0) return 0;
        // roll lies in 0 to total - 1. The loop subtracts each weight in turn, and the first index
        // that takes roll below zero wins, so an index's chance is its weight divided by total.
        int roll = random.nextInt(total);
        for (int i = 0; i < weights.length; i++) {
            // Negative weights are clamped here exactly as in the total, so they never use up any
            // of the roll and their index cannot win.
            roll -= Math.max(0, weights[i]);
            if (roll < 0) return i;
        }
        // Not reached when total is positive, because roll is below total.
        return weights.length - 1;
    }

    /** Layered cue: play two sounds at the mob. */
    public static void layered(Entity entity, SoundEvent firstSound, float firstVolume, float firstPitch,
                               SoundEvent secondSound, float secondVolume, float secondPitch) {
        // Both sounds play at once at the same spot with the entity's sound source; a null player
        // means all nearby players hear them.
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                firstSound, entity.getSoundSource(), firstVolume, firstPitch);
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                secondSound, entity.getSoundSource(), secondVolume, secondPitch);
    }

    /**
     * The single-sound form of layered: it plays at the entity's position with its sound source,
     * for every nearby player.
     */
    public static void play(Entity entity, SoundEvent sound, float vol, float pitch) {
        entity.level().playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                sound, entity.getSoundSource(), vol, pitch);
    }
    private VariantMobs() {
    }
    /**
     * Called only from static field initialisers, so every sound joins SOUNDS' entry list during
     * class initialisation, in field order, which is also the order registerAll builds them.
     */
    private static Supplier<SoundEvent> sound(String name) {
        // Registers under the mod's namespace as a variable-range event, named as given, such as
        // "page_wraith.flutter".
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ArcaneMod.id(name)));
    }
}
