package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityTypes;

/**
 * Stand-in for Minecraft's Bootstrap: fills the built-in registries with the stand-in's vanilla
 * content, before any mod registers its own.
 */
public final class Bootstrap {

    private static boolean done;

    private Bootstrap() {}

    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        // Only initialises these classes; the game's bootstrap also freezes and validates the
        // built-in registries.
        for (Class<?> c : new Class<?>[] {DataComponents.class, Blocks.class, Items.class, BlockEntityTypes.class, Attributes.class,
                MobEffects.class, EntityTypes.class, SoundEvents.class, ParticleTypes.class}) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
