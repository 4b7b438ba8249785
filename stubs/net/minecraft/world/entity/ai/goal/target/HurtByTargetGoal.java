package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;

/**
 * Stand-in for Minecraft's HurtByTargetGoal: targets whoever last hurt the mob, and with
 * setAlertOthers, calls nearby mobs of its kind (or of the given classes) to the same target.
 */
public class HurtByTargetGoal extends TargetGoal {

    private final Class<?>[] toIgnoreDamage;
    private int timestamp;
    private boolean alertSameType;
    private Class<?>[] toIgnoreAlert = new Class<?>[0];

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp || !mob.canAttack(attacker)) return false;
        for (Class<?> c : toIgnoreDamage) {
            if (c.isInstance(attacker)) return false;
        }
        return true;
    }

    /** With no classes, alerts mobs of the same class; the classes given are left out. */
    public HurtByTargetGoal setAlertOthers(Class<?>... toIgnoreAlert) {
        this.alertSameType = true;
        this.toIgnoreAlert = toIgnoreAlert;
        return this;
    }

    @Override
    public void start() {
        LivingEntity attacker = mob.getLastHurtByMob();
        mob.setTarget(attacker);
        targetMob = attacker;
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) alertOthers(attacker);
    }

    protected void alertOthers(LivingEntity attacker) {
        double range = getFollowDistance();
        List<? extends Mob> others = mob.level().getEntitiesOfClass(mob.getClass(), mob.getBoundingBox().inflate(range, 10.0, range));
        for (Mob other : others) {
            // Vanilla also skips mobs allied to the attacker and, for tamed mobs, those with
            // another owner; this stub does not.
            if (other == mob || other.getTarget() != null) continue;
            boolean ignored = false;
            for (Class<?> c : toIgnoreAlert) ignored |= c == other.getClass();
            if (!ignored) other.setTarget(attacker);
        }
    }
}
