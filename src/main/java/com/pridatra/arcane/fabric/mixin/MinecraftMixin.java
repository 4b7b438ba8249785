/*
 * Lets the Archivist boss override background music: before Minecraft picks situational music, the
 * Archivist client is asked for a track.
 */
package com.pridatra.arcane.fabric.mixin;

import com.pridatra.arcane.client.boss.ArchivistClient;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.Music;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Minecraft.class)
abstract class MinecraftMixin {
    /** Swap in the Archivist's fight music whenever it supplies one. */
    @Inject(method = "getSituationalMusic", at = @At("HEAD"), cancellable = true)
    private void arcane$fightMusic(CallbackInfoReturnable<Music> cir) {
        Music fight = ArchivistClient.music();
        // A null result leaves the call uncancelled, so vanilla music selection runs.
        if (fight != null) {
            cir.setReturnValue(fight);
        }
    }
}
