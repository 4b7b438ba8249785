package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Fireball (with AbstractHurtingProjectile): flies straight without
 * gravity, speeding up along its motion by {@code accelerationPower} each tick, slowed by drag;
 * it can show an item, and burns what it hits if {@link #shouldBurn()}.
 */
public abstract class Fireball extends Projectile {

    public double accelerationPower = 0.1;
    private ItemStack item = ItemStack.EMPTY;

    protected Fireball(EntityType<? extends Fireball> type, Level level) {
        super(type, level);
    }

    protected Fireball(EntityType<? extends Fireball> type, LivingEntity owner, Vec3 direction, Level level) {
        super(type, level);
        setOwner(owner);
        snapTo(owner.getX(), owner.getEyeY() - 0.1, owner.getZ(), owner.getYRot(), owner.getXRot());
        setDeltaMovement(direction.normalize().scale(accelerationPower));
    }

    public void setItem(ItemStack stack) { item = stack; }
    public ItemStack getItem() { return item; }

    protected boolean shouldBurn() {
        return true;
    }

    protected @Nullable ParticleOptions getTrailParticle() {
        return ParticleTypes.SMOKE;
    }

    @Override
    public void tick() {
        super.tick();
        moveAndHit();
        if (isRemoved()) return;
        Vec3 m = getDeltaMovement();
        // Drag is always 0.95, unlike Minecraft, which uses 0.8 in water; this tick also spawns no
        // trail particle and never sets itself alight.
        setDeltaMovement(m.add(m.normalize().scale(accelerationPower)).scale(0.95));
    }
}
