package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's ResourceArgument: an id of one registry, resolved when parsed.
 */
public class ResourceArgument<T> implements ArgumentType<Holder.Reference<T>> {

    private static final SimpleCommandExceptionType ERROR_INVALID = new SimpleCommandExceptionType("Invalid ID");
    private static final DynamicCommandExceptionType ERROR_UNKNOWN = new DynamicCommandExceptionType(id -> "Can't find element '" + id + "'");

    private final ResourceKey<? extends Registry<T>> registryKey;
    private final HolderLookup<T> lookup;

    private ResourceArgument(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        this.registryKey = registryKey;
        this.lookup = context.registries().lookupOrThrow(registryKey);
    }

    public static <T> ResourceArgument<T> resource(CommandBuildContext context, ResourceKey<? extends Registry<T>> registryKey) {
        return new ResourceArgument<>(context, registryKey);
    }

    @Override
    public Holder.Reference<T> parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        Identifier id;
        try {
            id = Identifier.parse(text);
        } catch (IllegalArgumentException e) {
            reader.setCursor(start);
            throw ERROR_INVALID.createWithContext(reader);
        }
        ResourceKey<T> key = ResourceKey.create(registryKey, id);
        return lookup.get(key).orElseThrow(() -> {
            reader.setCursor(start);
            return ERROR_UNKNOWN.createWithContext(reader, id);
        });
    }

    @SuppressWarnings("unchecked")
    public static <T> Holder.Reference<T> getResource(CommandContext<CommandSourceStack> context, String name,
                                                      ResourceKey<Registry<T>> registryKey) throws CommandSyntaxException {
        // registryKey is never checked, so a holder from another registry passes the cast without
        // error. Minecraft throws when the parsed element belongs to a different registry.
        return (Holder.Reference<T>) context.getArgument(name, Holder.Reference.class);
    }
}
