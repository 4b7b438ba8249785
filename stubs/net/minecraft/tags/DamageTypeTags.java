package net.minecraft.tags;

import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;

/**
 * Stand-in for Minecraft's DamageTypeTags: the damage type tags the mod tests, with their vanilla
 * members among the stand-in's damage types.
 */
public final class DamageTypeTags {

    private DamageTypeTags() {}

    public static final TagKey<DamageType> IS_PROJECTILE = create("is_projectile");
    public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
    public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
    public static final TagKey<DamageType> IS_FIRE = create("is_fire");
    public static final TagKey<DamageType> IS_FALL = create("is_fall");

    /**
     * Fixed members here, unlike Minecraft, where data packs fill these tags and they hold more
     * damage types.
     */
    private static final Map<TagKey<DamageType>, Set<ResourceKey<DamageType>>> MEMBERS = Map.of(
            IS_PROJECTILE, Set.of(DamageTypes.ARROW, DamageTypes.MOB_PROJECTILE, DamageTypes.FIREBALL),
            BYPASSES_ARMOR, Set.of(DamageTypes.MAGIC, DamageTypes.INDIRECT_MAGIC, DamageTypes.WITHER, DamageTypes.FALL,
                    DamageTypes.ON_FIRE, DamageTypes.GENERIC_KILL),
            BYPASSES_INVULNERABILITY, Set.of(DamageTypes.GENERIC_KILL),
            IS_FIRE, Set.of(DamageTypes.ON_FIRE, DamageTypes.FIREBALL),
            IS_FALL, Set.of(DamageTypes.FALL));

    /**
     * Not in Minecraft's DamageTypeTags; a tag absent from the map holds nothing.
     */
    public static boolean contains(TagKey<DamageType> tag, ResourceKey<DamageType> type) {
        return MEMBERS.getOrDefault(tag, Set.of()).contains(type);
    }

    private static TagKey<DamageType> create(String name) {
        return TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace(name));
    }
}
