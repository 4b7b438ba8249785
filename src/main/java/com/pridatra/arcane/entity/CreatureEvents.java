/*
 * A use guard for blocks. When the used block has a Container block entity and VaultWard reports
 * its position locked, the use is refused. On the server, the player also gets an overlay message,
 * a locked-chest sound and wax particles. Blocks that are unlocked or are not containers return
 * PASS, so normal handling goes on.
 */
package com.pridatra.arcane.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Server-side glue for creature features: Vault Ward locks on containers
 * refuse the interaction.
 */
public final class CreatureEvents {

    private CreatureEvents() {}

    /**
     * Block-use hook: a Vault Ward lock on a container rejects every use.
     * Returns {@link InteractionResult#PASS} to defer to vanilla handling.
     */
    public static InteractionResult onUseBlock(Player user, Level level, BlockPos pos) {
        // Only blocks whose block entity is a Container are guarded; every other block passes
        // straight through.
        if (!(level.getBlockEntity(pos) instanceof Container)) return InteractionResult.PASS;
        // This check runs only after the container check, so VaultWard.isLocked is asked only
        // about container positions.
        if (!VaultWard.isLocked(level, pos)) return InteractionResult.PASS;
        // Feedback is sent only on the server side, but both sides return FAIL, so neither side
        // opens the container.
        if (user instanceof ServerPlayer sp && level instanceof ServerLevel sl) {
            sp.sendOverlayMessage(Component.translatable("message.arcane.vault_ward.locked"));
            // A null player sends the sound to everyone nearby, the user included. Pitch 0.8 plays
            // it lower than normal.
            sl.playSound(null, pos, SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 1F, 0.8F);
            // Eight particles centred above the middle of the block, spread 0.3 by 0.2 by 0.3,
            // with speed 0.
            sl.sendParticles(ParticleTypes.WAX_ON, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                    8, 0.3, 0.2, 0.3, 0);
        }
        return InteractionResult.FAIL;
    }
}
