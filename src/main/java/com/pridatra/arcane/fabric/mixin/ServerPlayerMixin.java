/*
 * Reports each menu a server player initializes to ArcaneEvents.onContainerOpen, passing the
 * player and the menu after the vanilla initMenu body has finished.
 */
package com.pridatra.arcane.fabric.mixin;

import com.pridatra.arcane.event.ArcaneEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
abstract class ServerPlayerMixin {
    @Inject(method = "initMenu", at = @At("TAIL"))
    private void arcane$onContainerOpen(AbstractContainerMenu menu, CallbackInfo ci) {
        // The double cast turns the mixin instance into the target player.
        ArcaneEvents.onContainerOpen((ServerPlayer) (Object) this, menu);
    }
}
