package net.minecraft.commands.arguments.blocks;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Stand-in for Minecraft's BlockStateParser: reads "namespace:path[property=value,...]";
 * properties left out keep the block's defaults.
 */
public final class BlockStateParser {

    private static final DynamicCommandExceptionType ERROR_UNKNOWN_BLOCK = new DynamicCommandExceptionType(id -> "Unknown block type '" + id + "'");
    private static final DynamicCommandExceptionType ERROR_BAD_PROPERTY = new DynamicCommandExceptionType(p -> "Block has no property or value '" + p + "'");

    private BlockStateParser() {}

    public record BlockResult(BlockState blockState) {}

    /**
     * allowNbt is never read. Minecraft's parser reads a braced NBT tag after the properties when
     * it is true.
     */
    public static BlockResult parseForBlock(Registry<Block> blocks, String text, boolean allowNbt) throws CommandSyntaxException {
        int open = text.indexOf('[');
        String name = open < 0 ? text : text.substring(0, open);
        Block block = blocks.getValue(Identifier.parse(name));
        if (block == null) throw ERROR_UNKNOWN_BLOCK.create(name);
        BlockState state = block.defaultBlockState();
        if (open >= 0) {
            if (!text.endsWith("]")) throw ERROR_BAD_PROPERTY.create(text.substring(open));
            for (String pair : text.substring(open + 1, text.length() - 1).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length != 2) throw ERROR_BAD_PROPERTY.create(pair);
                // A repeated property is simply set again, and the last value wins. Minecraft
                // rejects a property that is given twice.
                state = with(state, block.getStateDefinition().getProperty(kv[0]), kv[1], pair);
            }
        }
        return new BlockResult(state);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value, String pair)
            throws CommandSyntaxException {
        if (property == null) throw ERROR_BAD_PROPERTY.create(pair);
        T parsed = property.getValue(value).orElse(null);
        if (parsed == null) throw ERROR_BAD_PROPERTY.create(pair);
        return state.setValue(property, parsed);
    }
}
