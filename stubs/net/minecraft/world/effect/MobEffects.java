package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Stand-in for Minecraft's MobEffects: the vanilla effects the mod uses. Speed, slowness,
 * weakness and mining fatigue change attributes; poison hurts over time; resistance, absorption
 * and invisibility are read by LivingEntity; the others are only kept.
 */
public final class MobEffects {

    private MobEffects() {}

    /**
     * Only these effects are registered here; Minecraft's MobEffects declares many more.
     */
    public static final Holder<MobEffect> SPEED = register("speed", new MobEffect(MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.speed"), 0.2, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> SLOWNESS = register("slowness", new MobEffect(MobEffectCategory.HARMFUL, 0x8BAFE0)
            .addAttributeModifier(Attributes.MOVEMENT_SPEED, id("effect.slowness"), -0.15, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", new MobEffect(MobEffectCategory.HARMFUL, 0x4A4217)
            .addAttributeModifier(Attributes.ATTACK_SPEED, id("effect.mining_fatigue"), -0.1, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    public static final Holder<MobEffect> WEAKNESS = register("weakness", new MobEffect(MobEffectCategory.HARMFUL, 0x484D48)
            .addAttributeModifier(Attributes.ATTACK_DAMAGE, id("effect.weakness"), -4.0, AttributeModifier.Operation.ADD_VALUE));
    public static final Holder<MobEffect> RESISTANCE = register("resistance", new MobEffect(MobEffectCategory.BENEFICIAL, 0x9146F0));
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", new MobEffect(MobEffectCategory.BENEFICIAL, 0xF6F6F6));
    public static final Holder<MobEffect> BLINDNESS = register("blindness", new MobEffect(MobEffectCategory.HARMFUL, 0x1F1F23));
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", new MobEffect(MobEffectCategory.BENEFICIAL, 0xC2FF66));
    public static final Holder<MobEffect> POISON = register("poison", new MobEffect(MobEffectCategory.HARMFUL, 0x87A363) {
        @Override
        public boolean shouldApplyEffectTickThisTick(int remaining, int amplifier) {
            int interval = 25 >> amplifier;
            return interval == 0 || remaining % interval == 0;
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) entity.hurtServer(level, entity.damageSources().magic(), 1.0F);
            return true;
        }
    });
    /**
     * Absorption carries no attribute modifier or start hook here, whereas Minecraft's raises the
     * maximum absorption per level and fills the absorption amount when the effect starts.
     */
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new MobEffect(MobEffectCategory.BENEFICIAL, 0x2552A5));
    public static final Holder<MobEffect> GLOWING = register("glowing", new MobEffect(MobEffectCategory.NEUTRAL, 0x94A061));
    public static final Holder<MobEffect> LEVITATION = register("levitation", new MobEffect(MobEffectCategory.HARMFUL, 0xCEFFFF));
    public static final Holder<MobEffect> DARKNESS = register("darkness", new MobEffect(MobEffectCategory.HARMFUL, 0x292721));

    private static Identifier id(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    private static Holder<MobEffect> register(String name, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, ResourceKey.create(Registries.MOB_EFFECT, id(name)), effect);
    }
}
