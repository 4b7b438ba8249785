/*
 * An item whose use runs ArcaneMod.openCodex on the client only and returns success on both sides;
 * the server does nothing else.
 */
package com.pridatra.arcane.item;

import com.pridatra.arcane.ArcaneMod;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * The Codex: using it opens the codex screen on the client.
 */
public class CodexItem extends Item {

    public CodexItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (level.isClientSide()) {
            ArcaneMod.openCodex.run();
        }
        // SUCCESS on both sides, so client and server agree the use was handled.
        return InteractionResult.SUCCESS;
    }
}
