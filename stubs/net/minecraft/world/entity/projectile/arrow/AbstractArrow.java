package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's AbstractArrow: falls under gravity; a hit deals its base damage times
 * its speed (rounded up) and the arrow is gone. A hit the target refuses leaves the arrow: unless
 * the target sent it elsewhere itself, it bounces back off the target, reversed and slowed, and
 * cannot hit that target again. In a block it stops and stays a minute.
 */
public abstract class AbstractArrow extends Projectile {

    public Pickup pickup = Pickup.DISALLOWED;
    private double baseDamage = 2.0;
    private boolean inGround;
    private int life;
    private final ItemStack pickupItem;
    private @Nullable Entity bouncedOff;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
        this.pickupItem = ItemStack.EMPTY;
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity owner, Level level, ItemStack pickupItem,
                            @Nullable ItemStack weapon) {
        super(type, level);
        this.pickupItem = pickupItem.copy();
        setOwner(owner);
        setPos(owner.getX(), owner.getEyeY() - 0.1, owner.getZ());
        pickup = Pickup.ALLOWED;
    }

    public void setBaseDamage(double damage) { baseDamage = damage; }
    public double getBaseDamage() { return baseDamage; }
    public boolean isInGround() { return inGround; }

    @Override
    public void tick() {
        super.tick();
        // The arrow lies in the block until it despawns, and nothing here lets a player pick it
        // up; in Minecraft, touching an arrow in the ground collects it according to its pickup
        // rule.
        if (inGround) {
            if (++life >= 1200) discard();
            return;
        }
        moveAndHit();
        if (!isRemoved() && !inGround) setDeltaMovement(getDeltaMovement().scale(0.99).add(0, -0.05, 0));
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        if (!(level() instanceof ServerLevel level)) return;
        Vec3 motion = getDeltaMovement();
        int damage = (int) Math.ceil(Math.clamp(motion.length() * baseDamage, 0.0, 2.147483647E9));
        if (hit.getEntity().hurtServer(level, damageSources().arrow(this, getOwner()), damage)) {
            discard();
            return;
        }
        bouncedOff = hit.getEntity();
        if (getDeltaMovement() == motion) setDeltaMovement(motion.scale(-0.2));
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        return entity != bouncedOff && super.canHitEntity(entity);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        inGround = true;
        setDeltaMovement(0, 0, 0);
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}
