package net.minecraft.core.particles;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Stand-in for Minecraft's BlockParticleOption: block-textured particles.
 */
public record BlockParticleOption(ParticleType<BlockParticleOption> type, BlockState state) implements ParticleOptions {

    @Override
    public ParticleType<BlockParticleOption> getType() {
        return type;
    }
}
