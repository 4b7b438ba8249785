package com.pridatra.arcane.fabric.mixin;

import com.pridatra.arcane.event.ShelfFeedback;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Runs the ShelfFeedback spawn hook at the RETURN of addFreshEntity, for entities that were actually
 * added to the level.
 */
@Mixin(ServerLevel.class)
abstract class ServerLevelMixin {
    @Inject(method = "addFreshEntity", at = @At("RETURN"))
    private void arcane$onSpawn(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        // A false return means the level did not add the entity, so ShelfFeedback never sees
        // refused spawns.
        if (cir.getReturnValueZ()) {
            // The cast goes through Object because the mixin class is not a ServerLevel at compile
            // time; at runtime this is the target.
            ShelfFeedback.onSpawn(entity, (ServerLevel) (Object) this);
        }
    }
}
