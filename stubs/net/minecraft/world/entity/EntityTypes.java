/*
 * Registers a few vanilla entity types with their sizes and default attributes.
 */
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.cow.Cow;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.arrow.Arrow;

/**
 * Stand-in for Minecraft's EntityTypes: the vanilla types the stand-in and the harness use.
 */
public final class EntityTypes {

    private EntityTypes() {}

    public static final EntityType<Player> PLAYER = register("player",
            EntityType.Builder.<Player>of((type, level) -> null, MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<ItemEntity> ITEM = register("item",
            EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<Arrow> ARROW = register("arrow",
            EntityType.Builder.<Arrow>of(Arrow::new, MobCategory.MISC).sized(0.5F, 0.5F));
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD = register("area_effect_cloud",
            EntityType.Builder.<AreaEffectCloud>of(AreaEffectCloud::new, MobCategory.MISC).sized(6.0F, 0.5F));
    /**
     * No eye height is set, so it defaults to 0.85 × 1.4 = 1.19, where Minecraft's cow uses 1.3.
     */
    public static final EntityType<Cow> COW = register("cow",
            EntityType.Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 1.4F));
    /** The harness's target animal: a plain animal like the cow, pig-sized. */
    public static final EntityType<Cow> PIG = register("pig",
            EntityType.Builder.<Cow>of(Cow::new, MobCategory.CREATURE).sized(0.9F, 0.9F));

    public static final EntityType<ArmorStand> ARMOR_STAND = register("armor_stand",
            EntityType.Builder.<ArmorStand>of(ArmorStand::new, MobCategory.MISC).sized(0.5F, 1.975F));
    public static final EntityType<Snowball> SNOWBALL = register("snowball",
            EntityType.Builder.<Snowball>of(Snowball::new, MobCategory.MISC).sized(0.25F, 0.25F));

    static {
        DefaultAttributes.put(ARMOR_STAND, LivingEntity.createLivingAttributes().build());
        DefaultAttributes.put(PLAYER, Player.createAttributes().build());
        DefaultAttributes.put(COW, Cow.createAttributes().build());
        // The pig gets the cow's attributes and, by its factory, is a Cow, where Minecraft's pig
        // type makes Pig entities with their own attributes.
        DefaultAttributes.put(PIG, Cow.createAttributes().build());
    }

    private static <T extends Entity> EntityType<T> register(String name, EntityType.Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }
}
