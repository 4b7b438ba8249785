package net.minecraft.server.level;

import java.util.OptionalInt;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Relative;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's ServerPlayer: a player on the server, with its connection (messages
 * and menus go through it), game mode, permission level, respawn point, and respawning (at its
 * respawn point, or the world spawn) once dead for a second.
 */
public class ServerPlayer extends Player {

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl();
    private LevelBasedPermissionSet permissions = LevelBasedPermissionSet.ALL;
    private @Nullable RespawnConfig respawnConfig;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(EntityTypes.PLAYER, level, name);
        this.server = server;
        setGameMode(server.getWorldData().getGameType());
    }

    /** Where a player respawns (a bed or an anchor, in the game). */
    public record RespawnConfig(LevelData.RespawnData respawnData, boolean forced) {
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public boolean setGameMode(GameType type) {
        gameMode.changeGameModeForPlayer(type);
        gameType = type;
        type.updatePlayerAbilities(getAbilities());
        // Always true; the game gives false when the mode is unchanged.
        return true;
    }

    public LevelBasedPermissionSet permissions() {
        return permissions;
    }

    public void setPermissions(LevelBasedPermissionSet permissions) {
        this.permissions = permissions;
    }

    public @Nullable RespawnConfig getRespawnConfig() {
        return respawnConfig;
    }

    public void setRespawnPosition(@Nullable RespawnConfig config, boolean showMessage) {
        // showMessage is ignored; the game tells the player the respawn point was set.
        this.respawnConfig = config;
    }

    public void sendOverlayMessage(Component message) {
        connection.send(new ClientboundSetActionBarTextPacket(message));
    }

    public void sendSystemMessage(Component message) {
        connection.send(new ClientboundSystemChatPacket(message, false));
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        connection.send(new ClientboundSystemChatPacket(message, overlay));
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), level(), permissions, getScoreboardName(), server, this);
    }

    @Override
    public OptionalInt openMenu(@Nullable MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        initMenu(menu);
        containerMenu = menu;
        connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        return OptionalInt.of(containerCounter);
    }

    /** Readies a menu this player has just opened. */
    public void initMenu(AbstractContainerMenu menu) {
        menu.broadcastChanges();
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot, float xRot,
                              boolean resetCamera) {
        teleport(new TeleportTransition(level, new Vec3(x, y, z), Vec3.ZERO, yRot, xRot, relatives, TeleportTransition.DO_NOTHING));
        // resetCamera is ignored.
        return true;
    }

    @Override
    public void tick() {
        // Respawns itself once deathTime reaches 19; the game waits for the client's respawn
        // request and makes a new player object.
        if (isDeadOrDying() && deathTime >= 19) respawn();
        super.tick();
    }

    /** Back to life at the respawn point (or the world spawn). */
    public void respawn() {
        // The point is used as stored; the game first checks that the bed or anchor is still
        // there.
        LevelData.RespawnData at = respawnConfig != null ? respawnConfig.respawnData() : server.getRespawnData();
        ServerLevel level = server.getLevel(at.globalPos().dimension());
        BlockPos pos = at.globalPos().pos();
        dead = false;
        deathTime = 0;
        removeAllEffects();
        setHealth(getMaxHealth());
        teleport(new TeleportTransition(level != null ? level : server.overworld(), Vec3.atBottomCenterOf(pos), Vec3.ZERO,
                at.yaw(), at.pitch(), Set.of(), TeleportTransition.DO_NOTHING));
    }
}
