package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Stand-in for Minecraft's ClientLevel: the client's view of the level the player is in. It
 * reads the integrated server's level (its chunks and entities), and its particles go to the
 * client's particle engine.
 */
public class ClientLevel extends Level {

    private final Minecraft minecraft;
    private final ServerLevel level;

    public ClientLevel(Minecraft minecraft, ServerLevel level) {
        super(level.dimension(), level.dimensionType(), true);
        this.minecraft = minecraft;
        this.level = level;
    }

    public ServerLevel serverLevel() { return level; }
    public Iterable<Entity> entitiesForRendering() { return List.copyOf(level.entities()); }
    @Override public RegistryAccess registryAccess() { return level.registryAccess(); }
    @Override public MinecraftServer getServer() { return null; }
    @Override public long getGameTime() { return level.getGameTime(); }
    @Override public ChunkAccess getChunk(int cx, int cz) { return level.getChunk(cx, cz); }
    /**
     * Writes the server level itself; Minecraft's client changes only its own copy of the block.
     */
    @Override public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) { return level.setBlock(pos, state, flags, recursionLeft); }
    @Override public int getBrightness(LightLayer layer, BlockPos pos) { return level.getBrightness(layer, pos); }
    @Override public List<? extends Entity> entities() { return level.entities(); }
    @Override public List<? extends Player> players() { return level.players(); }
    @Override public boolean addFreshEntity(Entity entity) { return level.addFreshEntity(entity); }

    /**
     * Always forwards to the engine; Minecraft's level renderer can drop particles by camera
     * distance or the particle setting.
     */
    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        minecraft.particleEngine.createParticle(particle, x, y, z, dx, dy, dz);
    }
}
