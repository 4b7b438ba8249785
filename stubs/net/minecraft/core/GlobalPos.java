package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's GlobalPos: a dimension and a block position in it.
 */
public record GlobalPos(ResourceKey<Level> dimension, BlockPos pos) {

    /**
     * A list shorter than three ints throws here, where the game's BlockPos codec returns a decode
     * error.
     */
    private static final Codec<BlockPos> POS = Codec.INT.listOf().xmap(l -> new BlockPos(l.get(0), l.get(1), l.get(2)),
            p -> List.of(p.getX(), p.getY(), p.getZ()));

    public static final Codec<GlobalPos> CODEC = RecordCodecBuilder.create(i -> i.group(
            Identifier.CODEC.<ResourceKey<Level>>xmap(id -> ResourceKey.create(Registries.DIMENSION, id), ResourceKey::identifier)
                    .fieldOf("dimension").forGetter(GlobalPos::dimension),
            POS.fieldOf("pos").forGetter(GlobalPos::pos)
    ).apply(i, GlobalPos::new));

    public static GlobalPos of(ResourceKey<Level> dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
