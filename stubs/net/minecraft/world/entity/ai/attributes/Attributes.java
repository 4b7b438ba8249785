package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Stand-in for Minecraft's Attributes: the vanilla attributes, as registered holders.
 */
public final class Attributes {

    private Attributes() {}

    /**
     * Only these sixteen attributes are registered here, whereas Minecraft registers more, luck
     * among them, and marks some as synced to clients, which this stub does not.
     */
    public static final Holder<Attribute> MAX_HEALTH = register("max_health", 20.0, 1.0, 1024.0);
    public static final Holder<Attribute> MOVEMENT_SPEED = register("movement_speed", 0.7, 0.0, 1024.0);
    public static final Holder<Attribute> FLYING_SPEED = register("flying_speed", 0.4, 0.0, 1024.0);
    public static final Holder<Attribute> ATTACK_DAMAGE = register("attack_damage", 2.0, 0.0, 2048.0);
    public static final Holder<Attribute> ATTACK_KNOCKBACK = register("attack_knockback", 0.0, 0.0, 5.0);
    public static final Holder<Attribute> ATTACK_SPEED = register("attack_speed", 4.0, 0.0, 1024.0);
    public static final Holder<Attribute> FOLLOW_RANGE = register("follow_range", 32.0, 0.0, 2048.0);
    public static final Holder<Attribute> ARMOR = register("armor", 0.0, 0.0, 30.0);
    public static final Holder<Attribute> ARMOR_TOUGHNESS = register("armor_toughness", 0.0, 0.0, 20.0);
    public static final Holder<Attribute> KNOCKBACK_RESISTANCE = register("knockback_resistance", 0.0, 0.0, 1.0);
    public static final Holder<Attribute> SCALE = register("scale", 1.0, 0.0625, 16.0);
    public static final Holder<Attribute> STEP_HEIGHT = register("step_height", 0.6, 0.0, 10.0);
    public static final Holder<Attribute> GRAVITY = register("gravity", 0.08, -1.0, 1.0);
    public static final Holder<Attribute> SAFE_FALL_DISTANCE = register("safe_fall_distance", 3.0, -1024.0, 1024.0);
    public static final Holder<Attribute> FALL_DAMAGE_MULTIPLIER = register("fall_damage_multiplier", 1.0, 0.0, 100.0);
    public static final Holder<Attribute> MAX_ABSORPTION = register("max_absorption", 0.0, 0.0, 2048.0);

    private static Holder<Attribute> register(String name, double base, double min, double max) {
        return Registry.registerForHolder(BuiltInRegistries.ATTRIBUTE,
                ResourceKey.create(Registries.ATTRIBUTE, Identifier.withDefaultNamespace(name)),
                new Attribute("attribute.name." + name, base, min, max));
    }
}
