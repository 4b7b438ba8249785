package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;

import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelStorageSource;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.locale.Language;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.network.protocol.game.ClientboundSetActionBarTextPacket;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.Musics;
import net.minecraft.world.level.storage.WorldData;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Minecraft, the client: a window-less game that ticks an integrated
 * server and itself (screens, particles, toasts, the end-of-tick listeners) and extracts each
 * frame (HUD, screen, toasts, and the render states of the entities near the player) without
 * drawing it. Its player is the integrated server's player; menus that player opens get their
 * screens, and what the player is told goes to the HUD and chat.
 */
public class Minecraft {

    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui;
    public final ParticleEngine particleEngine;
    public final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final Window window = new Window(1920, 1080);
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public final GameRenderer gameRenderer = new GameRenderer(window);
    private @Nullable Entity cameraEntity;
    private final SoundManager soundManager = new SoundManager();
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;
    public @Nullable MultiPlayerGameMode gameMode;
    private @Nullable MinecraftServer server;
    private boolean running = true;
    private boolean shiftDown;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        Language.inject(Language.loadDefault(Minecraft.class.getClassLoader()));
        this.gui = new Gui(this);
        this.particleEngine = new ParticleEngine(this);
        gui.setScreen(new TitleScreen());
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() { return window; }
    public SoundManager getSoundManager() { return soundManager; }
    public @Nullable MinecraftServer getSingleplayerServer() { return server; }
    public boolean isRunning() { return running; }
    public void stop() { running = false; }
    public boolean hasShiftDown() { return shiftDown; }
    public @Nullable Entity getCameraEntity() { return cameraEntity; }
    public void setCameraEntity(@Nullable Entity entity) { cameraEntity = entity; }
    public WorldOpenFlows createWorldOpenFlows() { return new WorldOpenFlows(this); }
    public LevelStorageSource getLevelSource() { return new LevelStorageSource(gameDirectory.toPath().resolve("saves")); }

    /** Takes the GUI scale from the options and lays the open screen out again. */
    public void resizeGui() {
        window.setGuiScale(options.guiScale().get());
        if (gui.screen() != null) gui.screen().init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }
    public void setShiftDown(boolean down) { shiftDown = down; }

    /** The music the game would play now: the menu's outside a world, else the game's. */
    public Music getSituationalMusic() {
        // Minecraft also weighs dimension, biome, boss fights and creative mode; here only whether
        // a player exists decides.
        return player == null ? Musics.MENU : Musics.GAME;
    }

    /** Starts an integrated server with this world and joins the local player, an operator. */
    public void startIntegratedServer(WorldData worldData, long seed) {
        server = new MinecraftServer(worldData, seed);
        player = new LocalPlayer(server, server.overworld(), "Player");
        player.setPermissions(LevelBasedPermissionSet.OWNER);
        server.getPlayerList().placeNewPlayer(player);
        player.connection.setListener(packet -> {
            if (packet instanceof ClientboundOpenScreenPacket open && player.containerMenu.containerId == open.containerId()) {
                MenuScreens.create(player.containerMenu, this, open.title());
            } else if (packet instanceof ClientboundSetActionBarTextPacket bar) {
                gui.setOverlayMessage(bar.text());
            } else if (packet instanceof ClientboundSystemChatPacket chat) {
                if (chat.overlay()) gui.setOverlayMessage(chat.content());
                else gui.chat().add(chat.content());
            }
        });
        level = new ClientLevel(this, player.level());
        gameMode = new MultiPlayerGameMode(this);
        cameraEntity = player;
        gui.setScreen(null);
    }

    /** One game tick: the integrated server, then the client. */
    public void tick() {
        // The integrated server ticks here inside the client tick, on the same thread; in
        // Minecraft it runs on its own server thread.
        if (server != null) server.tickServer();
        if (player != null && level != null && level.serverLevel() != player.level()) level = new ClientLevel(this, player.level());
        if (gui.screen() != null) gui.screen().tick();
        handleKeybinds();
        particleEngine.tick();
        gui.toastManager().tick();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** The use key: a click uses the held item; letting go of the key stops using it. */
    private void handleKeybinds() {
        if (player == null || gui.screen() != null) return;
        while (options.keyUse.consumeClick()) gameMode.useItem(player, InteractionHand.MAIN_HAND);
        if (player.isUsingItem() && !options.keyUse.isDown()) player.releaseUsingItem();
    }

    /** One frame: the entities' render states near the player, then the GUI with the cursor where it is. */
    public GuiGraphicsExtractor extractFrame() {
        if (level != null && player != null) entityRenderDispatcher.extract(level, player, 1.0F);
        return gui.extract((int) mouseHandler.guiX(), (int) mouseHandler.guiY(), DeltaTracker.ONE);
    }

    /** Ticks and extracts until stopped. */
    public void run() {
        // One tick per frame with no timing here; Minecraft ticks twenty times a second and draws
        // frames in between.
        while (running) {
            tick();
            extractFrame();
        }
    }
}
