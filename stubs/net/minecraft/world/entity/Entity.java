package net.minecraft.world.entity;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.fabricmc.fabric.api.attachment.v1.AttachmentTarget;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Portal;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's Entity: position, motion, rotation and box; synced data, attachments and
 * saved fields; the portal countdown; plain movement that stops at solid blocks.
 */
public abstract class Entity implements AttachmentTarget {

    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private final int id = ENTITY_COUNTER.incrementAndGet();
    private final UUID uuid = UUID.randomUUID();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private final java.util.Set<String> tags = new java.util.HashSet<>();
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    private double x, y, z;
    public double xo, yo, zo;
    public double xOld, yOld, zOld;
    private Vec3 deltaMovement = Vec3.ZERO;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public int tickCount;
    public boolean noPhysics;
    /** Set when the motion must be sent to clients at once (nothing to send to, here). */
    public boolean needsSync;
    public double fallDistance;
    private RemovalReason removalReason;
    private boolean noGravity;
    private boolean invisible;
    private boolean shiftKeyDown;
    private boolean invulnerable;
    private int remainingFireTicks;
    private Component customName;
    private Portal insidePortal;
    private BlockPos portalEntrance;
    private int portalTime;
    private int portalCooldown;
    private Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this::onSyncedDataUpdated);
        defineSynchedData(builder);
        this.entityData = builder.build();
        setPos(0, 0, 0);
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    @Override
    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }

    // ---- identity -------------------------------------------------------------------------

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public String getStringUUID() { return uuid.toString(); }
    public Level level() { return level; }
    public RandomSource getRandom() { return random; }

    public void setLevel(Level level) {
        this.level = level;
    }

    public DamageSources damageSources() {
        return level.damageSources();
    }

    protected Component getTypeName() {
        return type.getDescription();
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getDisplayName() {
        return getName();
    }

    public void setCustomName(@Nullable Component name) {
        this.customName = name;
    }

    public @Nullable Component getCustomName() {
        return customName;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    // ---- position and motion --------------------------------------------------------------

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getX(double scale) { return x + getBbWidth() * scale; }
    public double getZ(double scale) { return z + getBbWidth() * scale; }
    public double getY(double scale) { return y + getBbHeight() * scale; }
    public double getRandomX(double scale) { return getX((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomZ(double scale) { return getZ((2.0 * random.nextDouble() - 1.0) * scale); }
    public double getRandomY() { return getY(random.nextDouble()); }
    public int getBlockX() { return Mth.floor(x); }
    public int getBlockY() { return Mth.floor(y); }
    public int getBlockZ() { return Mth.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public BlockPos getOnPos() { return BlockPos.containing(x, y - 0.2, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = dimensions.width() / 2;
        this.bb = new AABB(x - w, y, z - w, x + w, y + dimensions.height(), z + w);
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setOldPosAndRot() {
        xo = x;
        yo = y;
        zo = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void moveTo(double x, double y, double z, float yRot, float xRot) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public Vec3 getDeltaMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double dx, double dy, double dz) { setDeltaMovement(new Vec3(dx, dy, dz)); }
    public void addDeltaMovement(Vec3 add) { setDeltaMovement(deltaMovement.add(add)); }

    public void push(double dx, double dy, double dz) {
        // This leaves needsSync unset; Minecraft's sets it so that the push reaches clients at
        // once.
        addDeltaMovement(new Vec3(dx, dy, dz));
    }

    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float rot) { }
    public void setYBodyRot(float rot) { }

    /** The unit vector this entity looks along. */
    public Vec3 getViewVector(float partialTick) {
        return Vec3.directionFromRotation(xRot, yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }

    /**
     * This gives 0.08 even when no gravity is set, unlike Minecraft's Entity, which gives zero
     * then and otherwise the entity's default gravity.
     */
    public double getGravity() {
        return 0.08;
    }

    public void resetFallDistance() {
        fallDistance = 0;
    }

    public void makeStuckInBlock(BlockState state, Vec3 speedMultiplier) {
        resetFallDistance();
        this.stuckSpeedMultiplier = speedMultiplier;
    }

    /**
     * Moves by {@code motion}, axis by axis (y, x, z), stopping at blocks with collision; landing
     * sets onGround and applies fall damage.
     */
    public void move(MoverType mover, Vec3 motion) {
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            motion = motion.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        AABB box = getBoundingBox();
        double dy = clip(box, motion.y, 1);
        box = box.move(0, dy, 0);
        double dx = clip(box, motion.x, 0);
        box = box.move(dx, 0, 0);
        double dz = clip(box, motion.z, 2);
        horizontalCollision = dx != motion.x || dz != motion.z;
        verticalCollision = dy != motion.y;
        boolean landed = verticalCollision && motion.y < 0;
        setPos(x + dx, y + dy, z + dz);
        if (landed) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0F, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        onGround = landed;
        if (horizontalCollision) {
            setDeltaMovement(dx != motion.x ? 0 : deltaMovement.x, deltaMovement.y, dz != motion.z ? 0 : deltaMovement.z);
        }
        if (verticalCollision) setDeltaMovement(deltaMovement.x, 0, deltaMovement.z);
    }

    /** How far the box can go along one axis before it meets a block with collision. */
    private double clip(AABB box, double d, int axis) {
        if (d == 0 || noPhysics) return d;
        // The probe moves in steps of at most 0.25 and stops after the last free step, so an
        // entity can halt up to 0.25 short of a block and never steps up a ledge, whereas
        // Minecraft's computes the exact distance from collision shapes and uses the step height.
        double step = Math.signum(d) * Math.min(Math.abs(d), 0.25);
        double moved = 0;
        while (Math.abs(moved) < Math.abs(d)) {
            double next = Math.abs(moved + step) > Math.abs(d) ? d - moved : step;
            AABB probe = box.move(axis == 0 ? moved + next : 0, axis == 1 ? moved + next : 0, axis == 2 ? moved + next : 0);
            if (!level.noBlockCollision(probe)) return moved;
            moved += next;
        }
        return d;
    }

    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    // ---- box and size ---------------------------------------------------------------------

    public AABB getBoundingBox() { return bb; }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public double getEyeY() { return y + dimensions.eyeHeight(); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    /**
     * partialTick is ignored here; Minecraft's interpolates between the old and the current
     * position.
     */
    public Vec3 getEyePosition(float partialTick) { return getEyePosition(); }
    /**
     * The pose is always standing here, whereas Minecraft's returns the pose held in synced data;
     * as a result, refreshDimensions never picks another pose's size.
     */
    public Pose getPose() { return Pose.STANDING; }

    public EntityDimensions getDimensions(Pose pose) {
        return type.getDimensions();
    }

    public void refreshDimensions() {
        this.dimensions = getDimensions(getPose());
        setPos(x, y, z);
    }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- ticking --------------------------------------------------------------------------

    public void tick() {
        baseTick();
    }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Fire burns down one tick at a time even for fire-immune entities, and water never puts
        // it out, whereas Minecraft's takes four ticks off for fire-immune entities and clears
        // fire on contact with water.
        if (remainingFireTicks > 0) {
            if (remainingFireTicks % 20 == 0 && level instanceof ServerLevel server && !fireImmune()) {
                hurtServer(server, damageSources().onFire(), 1.0F);
            }
            remainingFireTicks--;
        }
        if (level instanceof ServerLevel server) handlePortal(server);
    }

    /** Counts the ticks spent in a portal; at the portal's delay the entity goes to its destination. */
    private void handlePortal(ServerLevel server) {
        if (portalCooldown > 0) {
            portalCooldown--;
            insidePortal = null;
            return;
        }
        if (insidePortal == null) {
            portalTime = 0;
            return;
        }
        Portal portal = insidePortal;
        insidePortal = null;
        if (!canUsePortal(false)) return;
        if (++portalTime >= portal.getPortalTransitionTime(server, this)) {
            portalTime = 0;
            portalCooldown = getDimensionChangingDelay();
            TeleportTransition transition = portal.getPortalDestination(server, this, portalEntrance);
            if (transition != null) teleport(transition);
        }
    }

    /** Called by a portal block while the entity stands in it. */
    public void setAsInsidePortal(Portal portal, BlockPos pos) {
        if (portalCooldown > 0) {
            // This keeps at least 2 ticks of cooldown, whereas Minecraft's resets the cooldown to
            // the full dimension-changing delay while the entity stays in a portal.
            portalCooldown = Math.max(portalCooldown, 2);
            return;
        }
        insidePortal = portal;
        portalEntrance = pos.immutable();
    }

    /** Ticks after travelling before a portal takes the entity again. */
    public int getDimensionChangingDelay() {
        return 300;
    }

    public boolean isOnPortalCooldown() {
        return portalCooldown > 0;
    }

    public void setPortalCooldown(int ticks) {
        portalCooldown = ticks;
    }

    public boolean canUsePortal(boolean ignorePassenger) {
        return isAlive();
    }

    /** Moves this entity to the transition's level and position (the same object, in the stand-in). */
    public Entity teleport(TeleportTransition transition) {
        ServerLevel to = transition.newLevel();
        if (to != level && level instanceof ServerLevel from) {
            from.removeEntity(this);
            this.level = to;
            to.addDuringTeleport(this);
        }
        snapTo(transition.position(), transition.relatives().contains(Relative.Y_ROT) ? yRot + transition.yRot() : transition.yRot(),
                transition.relatives().contains(Relative.X_ROT) ? xRot + transition.xRot() : transition.xRot());
        if (!transition.relatives().contains(Relative.DELTA_X)) setDeltaMovement(transition.deltaMovement());
        resetFallDistance();
        transition.postTeleportTransition().onTransition(this);
        return this;
    }

    // ---- life -----------------------------------------------------------------------------

    public boolean isAlive() {
        return !isRemoved();
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public @Nullable RemovalReason getRemovalReason() {
        return removalReason;
    }

    public void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // Minecraft's other cases are left out here: creative-mode players, fire damage to
        // fire-immune entities and fall damage to types that are immune to it.
        return isRemoved() || invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public void igniteForSeconds(float seconds) {
        remainingFireTicks = Math.max(remainingFireTicks, Mth.floor(seconds * 20));
    }

    public void setRemainingFireTicks(int ticks) {
        remainingFireTicks = ticks;
    }

    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0 && !fireImmune();
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public java.util.Set<String> getTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }

    public boolean isInvisible() { return invisible; }
    public void setInvisible(boolean invisible) { this.invisible = invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    /**
     * This reads the shift key, whereas Minecraft's checks for the crouching pose.
     */
    public boolean isCrouching() { return shiftKeyDown; }
    public boolean isSpectator() { return false; }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public boolean isAttackable() { return true; }

    public boolean isInWater() {
        // Only the water block at the entity's feet is checked here, whereas Minecraft's tracks
        // contact with any water fluid, waterlogged blocks included, across the whole box.
        return level.getBlockState(blockPosition()).is(net.minecraft.world.level.block.Blocks.WATER);
    }

    public void handleEntityEvent(byte event) {
    }

    public SoundSource getSoundSource() {
        return SoundSource.NEUTRAL;
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
        // The sound plays even for silent entities; Minecraft's skips it when the entity is
        // silent.
        level.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
    }

    public void playSound(SoundEvent sound) {
        playSound(sound, 1.0F, 1.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public @Nullable ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        // No pickup delay is set here, whereas Minecraft's gives the dropped item its default
        // delay before it can be picked up.
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /** The blocks this entity's box touches, each told that the entity is inside. */
    public void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (isRemoved()) return;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.entityInside(level, pos, this);
        }
    }

    // ---- saving ---------------------------------------------------------------------------

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    /** Position, rotation and fire, then the entity's own fields. */
    public void saveWithoutId(ValueOutput output) {
        // This writes separate X, Y, Z, YRot and XRot keys and leaves out motion, the UUID, fall
        // distance and tags, unlike Minecraft's, which writes Pos, Motion and Rotation lists and
        // much more.
        output.putDouble("X", x);
        output.putDouble("Y", y);
        output.putDouble("Z", z);
        output.putFloat("YRot", yRot);
        output.putFloat("XRot", xRot);
        output.putBoolean("NoGravity", noGravity);
        output.putInt("Fire", remainingFireTicks);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        snapTo(input.getDoubleOr("X", x), input.getDoubleOr("Y", y), input.getDoubleOr("Z", z),
                input.getFloatOr("YRot", yRot), input.getFloatOr("XRot", xRot));
        noGravity = input.getBooleanOr("NoGravity", false);
        remainingFireTicks = input.getIntOr("Fire", 0);
        readAdditionalSaveData(input);
    }

    public static JsonObject save(Entity entity) {
        JsonObject json = new JsonObject();
        entity.saveWithoutId(new ValueOutput(json));
        return json;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getId() + " at " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        public boolean shouldDestroy() {
            return destroy;
        }
    }
}
