package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Stand-in for Minecraft's DamageSource: a damage type, the entity that dealt it directly (the
 * projectile, say) and the one that caused it (its shooter).
 */
public class DamageSource {

    private static final java.util.regex.Pattern WORD_BREAK = java.util.regex.Pattern.compile("_(.)");

    private final ResourceKey<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public ResourceKey<DamageType> typeKey() {
        return type;
    }

    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    public boolean isDirect() {
        return causingEntity == directEntity;
    }

    public @Nullable Vec3 getSourcePosition() {
        return directEntity != null ? directEntity.position() : null;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type == key;
    }

    public boolean is(TagKey<DamageType> tag) {
        return DamageTypeTags.contains(tag, type);
    }

    /** The type's path in camel case, as the game's damage types mostly name their messages. */
    public String getMsgId() {
        // The id is built here from the key's path, unlike Minecraft, which returns the msgId
        // stored in the damage type itself.
        return WORD_BREAK.matcher(type.identifier().getPath()).replaceAll(m -> m.group(1).toUpperCase(java.util.Locale.ROOT));
    }

    @Override
    public String toString() {
        return "DamageSource (" + getMsgId() + ")";
    }
}
