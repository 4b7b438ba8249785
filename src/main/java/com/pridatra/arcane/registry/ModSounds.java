/*
 * Declares the mod's sound events and queues each one for registration in the sound-event registry
 * under the "arcane" namespace. Every constant is a lazy handle returned by the deferred register,
 * and the SoundEvent itself is only built when the registry runs the supplier. The two helpers
 * have the same body and differ only in declared return type. The DeferredHolder constants
 * therefore expose the holder's own API, while the rest are seen only as plain suppliers.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.ArcaneMod;
import com.pridatra.arcane.platform.registry.DeferredHolder;
import com.pridatra.arcane.platform.registry.DeferredRegister;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

public final class ModSounds {
    /**
     * This field must stay above the constants: static fields initialise in textual order, so a
     * constant declared earlier would call register on a still-null field and fail class loading.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "arcane");

    /**
     * The registry name and the event id come from the same string, so "lectern.roll" is both the
     * entry key and the argument passed to ArcaneMod.id.
     */
    public static final Supplier<SoundEvent> INSCRIBE_ROLL = sound("lectern.roll");
    public static final Supplier<SoundEvent> INSCRIBE_MAX = sound("lectern.max");
    public static final Supplier<SoundEvent> STUDY_COMPLETE = sound("tome.study");
    public static final Supplier<SoundEvent> PORTAL_AMBIENT = sound("portal.ambient");
    public static final Supplier<SoundEvent> PORTAL_TRAVEL = sound("portal.travel");
    public static final Supplier<SoundEvent> MOTH_FLUTTER = sound("moth.flutter");
    public static final Supplier<SoundEvent> LIBRARIAN_HUSH = sound("librarian.hush");
    public static final Supplier<SoundEvent> GOLEM_STEP = sound("ink_golem.step");
    public static final Supplier<SoundEvent> WARD_ZAP = sound("vault_ward.zap");

    public static final Supplier<SoundEvent> ARCHIVIST_AMBIENT = sound("archivist.ambient");
    public static final Supplier<SoundEvent> ARCHIVIST_SLAM = sound("archivist.slam");
    public static final Supplier<SoundEvent> ARCHIVIST_DEATH = sound("archivist.death");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_STORM_CHARGE = boss("archivist.storm_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_STORM_LOCK = boss("archivist.storm_lock");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_STORM_RELEASE = boss("archivist.storm_release");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_ERASE_CHARGE = boss("archivist.erase_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_ERASE = boss("archivist.erase");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_RECALL_CHARGE = boss("archivist.recall_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_RECALL_PULL = boss("archivist.recall_pull");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_TETHER_SNAP = boss("archivist.tether_snap");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_SLAM_CHARGE = boss("archivist.slam_charge");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_INDEX = boss("archivist.index");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_PHASE = boss("archivist.phase");
    public static final DeferredHolder<SoundEvent, SoundEvent> ARCHIVIST_MUSIC = boss("archivist.music");

    public static final DeferredHolder<SoundEvent, SoundEvent> BOOKMARK_USE = boss("bookmark.use");

    private static DeferredHolder<SoundEvent, SoundEvent> boss(String name) {
        // Variable-range events scale their audible distance with playback volume, so no fixed
        // range is set here.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ArcaneMod.id(name)));
    }

    private ModSounds() {
    }

    /**
     * The holder is widened to Supplier, so callers of these constants can only call get().
     */
    private static Supplier<SoundEvent> sound(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ArcaneMod.id(name)));
    }
}
