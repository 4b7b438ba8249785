/*
 * Holds a single chunk generator codec entry named "library" in the "arcane" namespace.
 */
package com.pridatra.arcane.registry;

import com.mojang.serialization.MapCodec;
import com.pridatra.arcane.platform.registry.DeferredRegister;
import com.pridatra.arcane.worldgen.LibraryChunkGenerator;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.chunk.ChunkGenerator;

/**
 * Chunk generator codecs, registered via DeferredRegister.
 */
public final class ModWorldgen {
    private static final DeferredRegister<MapCodec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.CHUNK_GENERATOR, "arcane");

    /**
     * The supplier hands back LibraryChunkGenerator's existing static codec rather than building a
     * new one, so the registered codec and the generator's own are the same object.
     */
    public static final Supplier<MapCodec<LibraryChunkGenerator>> LIBRARY =
            GENERATORS.register("library", () -> LibraryChunkGenerator.CODEC);

    private ModWorldgen() {
    }
}
