package net.minecraft.world.entity.projectile;

import java.util.List;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Projectile: flies by its motion each tick and hits the first entity it
 * can hit along the way (never its owner), or a block with collision.
 */
public abstract class Projectile extends Entity {

    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public @Nullable Entity getOwner() { return owner; }
    public void setOwner(@Nullable Entity owner) { this.owner = owner; }

    /** Sets the motion along (x, y, z) at the given speed, with some spread. */
    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(dir);
        setYRot((float) (Math.atan2(dir.x, dir.z) * 180 / Math.PI));
    }

    protected boolean canHitEntity(Entity entity) {
        // Never hits the owner; in Minecraft a projectile that has flown clear of its owner can
        // hit it.
        return entity != owner && entity.isAlive() && entity.isPickable() && !entity.isSpectator();
    }

    /** Moves one step, hitting what lies on the way. */
    protected void moveAndHit() {
        Vec3 from = position();
        Vec3 motion = getDeltaMovement();
        Vec3 to = from.add(motion);
        HitResult hit = null;
        AABB swept = getBoundingBox().expandTowards(motion).inflate(1.0);
        List<Entity> candidates = level().getEntities(this, swept, this::canHitEntity);
        double best = Double.MAX_VALUE;
        int steps = Math.max(1, (int) Math.ceil(motion.length() * 4));
        for (int i = 1; i <= steps && hit == null; i++) {
            Vec3 at = from.lerp(to, i / (double) steps);
            AABB box = getBoundingBox().move(at.subtract(from));
            for (Entity e : candidates) {
                if (e.getBoundingBox().inflate(0.3).intersects(box) && e.distanceToSqr(at) < best) {
                    best = e.distanceToSqr(at);
                    hit = new EntityHitResult(e, at);
                }
            }
            // Tests only whether the block at each sample point is solid; Minecraft clips the
            // exact path against block collision shapes.
            if (hit == null && level().getBlockState(net.minecraft.core.BlockPos.containing(at)).isSolid()) {
                hit = new BlockHitResult(at, net.minecraft.core.Direction.UP, net.minecraft.core.BlockPos.containing(at), false);
            }
        }
        if (hit != null) {
            setPos(hit.getLocation());
            onHit(hit);
        } else {
            setPos(to);
        }
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }

    protected void onHitEntity(EntityHitResult hit) {
    }

    protected void onHitBlock(BlockHitResult hit) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    /**
     * Saves nothing; Minecraft's projectile stores its owner.
     */
    @Override
    protected void readAdditionalSaveData(ValueInput input) {
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
    }
}
