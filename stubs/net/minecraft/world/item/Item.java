package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.Enchantable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's Item: an item type, its default components and the hooks the game
 * calls when a stack of it is used. A spawn egg is a plain item whose properties name an entity
 * type: using it on a block spawns that entity above the block.
 */
public class Item implements ItemLike, MappedRegistry.Bindable {

    private final Map<DataComponentType<?>, Object> components;
    private final EntityType<?> spawnEgg;
    private final ResourceKey<Item> id;
    private final double attackDamage;
    private Holder.Reference<Item> holder;

    public Item(Properties properties) {
        this.components = Map.copyOf(properties.components);
        this.spawnEgg = properties.spawnEgg;
        // A missing id is accepted here, where Minecraft's constructor throws.
        this.id = properties.id;
        this.attackDamage = properties.attackDamage;
    }

    public Map<DataComponentType<?>, Object> components() {
        return components;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Holder.Reference<?> registered) {
        this.holder = (Holder.Reference<Item>) registered;
    }

    public Holder.Reference<Item> builtInRegistryHolder() {
        return holder;
    }

    public double attackDamage() {
        return attackDamage;
    }

    @Override
    public Item asItem() {
        return this;
    }

    public EntityType<?> spawnEggType() {
        return spawnEgg;
    }

    public String getDescriptionId() {
        return (holder != null ? holder.key() : id).identifier().toLanguageKey("item");
    }

    public Component getName(ItemStack stack) {
        // Always the translated description id; Minecraft reads the stack's item name component.
        return Component.translatable(getDescriptionId());
    }

    public InteractionResult useOn(UseOnContext context) {
        if (spawnEgg == null || !(context.getLevel() instanceof ServerLevel level)) {
            return spawnEgg == null ? InteractionResult.PASS : InteractionResult.SUCCESS;
        }
        // Always the block beside the clicked face; Minecraft spawns inside a clicked block with
        // no collision shape and sets a clicked spawner's entity instead.
        BlockPos at = context.getClickedPos().relative(context.getClickedFace());
        Entity spawned = spawnEgg.spawn(level, at, EntitySpawnReason.SPAWN_ITEM_USE);
        if (spawned != null) context.getItemInHand().consume(1, context.getPlayer());
        return InteractionResult.SUCCESS;
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Always passes, unlike Minecraft, which starts eating a consumable item or equips a
        // swappable one.
        return InteractionResult.PASS;
    }

    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int ticksRemaining) {
    }

    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int ticksRemaining) {
        return false;
    }

    public int getUseDuration(ItemStack stack, LivingEntity user) {
        // Zero for every item, where Minecraft takes it from a consumable component.
        return 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> lines,
                                TooltipFlag flag) {
    }

    @Override
    public String toString() {
        return holder != null ? holder.key().identifier().toString() : "Item";
    }

    /** What a tooltip is built against. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public static class Properties {
        private final Map<DataComponentType<?>, Object> components = new HashMap<>();
        private EntityType<?> spawnEgg;
        private ResourceKey<Item> id;
        private double attackDamage;

        public Properties() {
            // Only three defaults; Minecraft also sets lore, repair cost and attribute modifiers.
            components.put(DataComponents.MAX_STACK_SIZE, 64);
            components.put(DataComponents.RARITY, Rarity.COMMON);
            components.put(DataComponents.ENCHANTMENTS, net.minecraft.world.item.enchantment.ItemEnchantments.EMPTY);
        }

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            return component(DataComponents.MAX_STACK_SIZE, size);
        }

        /** Durability also caps the stack at 1. */
        public Properties durability(int max) {
            component(DataComponents.MAX_DAMAGE, max);
            component(DataComponents.DAMAGE, 0);
            return stacksTo(1);
        }

        public Properties rarity(Rarity rarity) {
            return component(DataComponents.RARITY, rarity);
        }

        public Properties enchantable(int value) {
            return component(DataComponents.ENCHANTABLE, new Enchantable(value));
        }

        /** A weapon's damage, added to its holder's attack damage (the game's attribute modifiers). */
        public Properties attackDamage(double bonus) {
            this.attackDamage = bonus;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEgg = type;
            return this;
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            components.put(type, value);
            return this;
        }
    }
}
