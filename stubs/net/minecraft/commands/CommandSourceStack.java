package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with which permission
 * level, and where its feedback goes.
 */
public class CommandSourceStack {

    private static final SimpleCommandExceptionType ERROR_NOT_PLAYER = new SimpleCommandExceptionType("A player is required to run this command here");

    private final Consumer<Component> output;
    private final Vec3 position;
    private final ServerLevel level;
    private final LevelBasedPermissionSet permissions;
    private final String textName;
    private final MinecraftServer server;
    private final @Nullable Entity entity;

    public CommandSourceStack(Consumer<Component> output, Vec3 position, ServerLevel level, LevelBasedPermissionSet permissions,
                              String textName, MinecraftServer server, @Nullable Entity entity) {
        this.output = output;
        this.position = position;
        this.level = level;
        this.permissions = permissions;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public CommandSourceStack withPermission(LevelBasedPermissionSet permissions) {
        return new CommandSourceStack(output, position, level, permissions, textName, server, entity);
    }

    public CommandSourceStack withLevel(ServerLevel level) {
        // The position is kept as it is, unlike Minecraft, which rescales it when the new level's
        // dimension has a different coordinate scale.
        return new CommandSourceStack(output, position, level, permissions, textName, server, entity);
    }

    public LevelBasedPermissionSet permissions() { return permissions; }
    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public MinecraftServer getServer() { return server; }
    public String getTextName() { return textName; }
    public @Nullable Entity getEntity() { return entity; }
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public @Nullable ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer p ? p : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw ERROR_NOT_PLAYER.create();
    }

    /** The feedback goes to this source; with broadcast, also to the other operators' logs (the console here). */
    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        // broadcast is ignored, and the message goes only to this source's output. Minecraft also
        // relays broadcast feedback to other operators.
        output.accept(message.get());
    }

    public void sendFailure(Component message) {
        // The message is passed on unchanged, where Minecraft colours failure feedback red.
        output.accept(message);
    }
}
