package net.minecraft.world.item;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.mojang.serialization.Codec;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Stand-in for Minecraft's ItemStack: an item, a count and its components (the item's defaults
 * plus what was set on the stack).
 */
public final class ItemStack {

    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Written as {"id", "count", "components": {component id: value}}; transient components are dropped. */
    public static final Codec<ItemStack> CODEC = Codec.of(ItemStack::write, ItemStack::read);

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = this.item == null ? new HashMap<>() : new HashMap<>(this.item.components());
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    private ItemStack(Item item, int count, Map<DataComponentType<?>, Object> components) {
        this.item = item;
        this.count = count;
        this.components = new HashMap<>(components);
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public Holder<Item> getItemHolder() {
        return getItem().builtInRegistryHolder();
    }

    public int getCount() { return isEmpty() ? 0 : count; }
    public void setCount(int count) { this.count = count; }
    public void grow(int n) { count += n; }
    public void shrink(int n) { count -= n; }

    public void consume(int n, LivingEntity user) {
        if (!(user instanceof Player p && p.hasInfiniteMaterials())) shrink(n);
    }

    public ItemStack split(int n) {
        int taken = Math.min(n, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public ItemStack copy() {
        return isEmpty() ? EMPTY : new ItemStack(item, count, components);
    }

    public ItemStack copyWithCount(int n) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = copy();
        copy.setCount(n);
        return copy;
    }

    /** A copy that is another item, keeping this stack's count and its non-default components. */
    public ItemStack transmuteCopy(ItemLike other) {
        ItemStack out = new ItemStack(other, getCount());
        components.forEach((type, value) -> {
            if (!Objects.equals(item.components().get(type), value)) out.components.put(type, value);
        });
        // This book step is the stub's own; Minecraft's transmuteCopy keeps the component changes
        // as they are, with no move to stored enchantments.
        if (other.asItem() == Items.ENCHANTED_BOOK && out.components.containsKey(DataComponents.ENCHANTMENTS)) {
            out.components.put(DataComponents.STORED_ENCHANTMENTS, out.components.remove(DataComponents.ENCHANTMENTS));
        }
        return out;
    }

    public boolean is(Item other) { return getItem() == other; }
    public boolean is(TagKey<Item> tag) { return getItem().builtInRegistryHolder().is(tag); }
    public boolean is(Holder<Item> holder) { return getItem() == holder.value(); }

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public int getMaxStackSize() { return getOrDefault(DataComponents.MAX_STACK_SIZE, 1); }
    /**
     * A damageable item never stacks here, unlike Minecraft, which lets one stack while it is
     * undamaged.
     */
    public boolean isStackable() { return getMaxStackSize() > 1 && !isDamageableItem(); }
    public int getMaxDamage() { return getOrDefault(DataComponents.MAX_DAMAGE, 0); }
    /**
     * The unbreakable component is not checked, unlike Minecraft, where it makes the stack not
     * damageable.
     */
    public boolean isDamageableItem() { return has(DataComponents.MAX_DAMAGE) && has(DataComponents.DAMAGE); }
    public boolean isDamaged() { return isDamageableItem() && getDamageValue() > 0; }
    public int getDamageValue() { return Math.clamp(getOrDefault(DataComponents.DAMAGE, 0), 0, getMaxDamage()); }
    public void setDamageValue(int damage) { set(DataComponents.DAMAGE, Math.clamp(damage, 0, getMaxDamage())); }

    /**
     * Enchantments do not raise the rarity here, unlike Minecraft, where an enchanted common or
     * uncommon stack is shown as rare and a rare one as epic.
     */
    public Rarity getRarity() { return getOrDefault(DataComponents.RARITY, Rarity.COMMON); }

    public boolean isEnchanted() {
        return !getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY).isEmpty();
    }

    public ItemEnchantments getEnchantments() {
        return getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
    }

    public void enchant(Holder<net.minecraft.world.item.enchantment.Enchantment> enchantment, int level) {
        ItemEnchantments.Mutable m = new ItemEnchantments.Mutable(getEnchantments());
        m.upgrade(enchantment, level);
        set(DataComponents.ENCHANTMENTS, m.toImmutable());
    }

    /** Wears the stack by {@code amount}; breaks it (shrinks by one) at its maximum damage. */
    public void hurtAndBreak(int amount, ServerLevel level, LivingEntity user, Consumer<Item> onBreak) {
        // Unbreaking and other durability effects do not change the amount here, unlike Minecraft.
        if (!isDamageableItem() || user instanceof Player p && p.hasInfiniteMaterials()) return;
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            Item broken = getItem();
            shrink(1);
            setDamageValue(0);
            onBreak.accept(broken);
        }
    }

    public Component getHoverName() {
        Component custom = get(DataComponents.CUSTOM_NAME);
        return custom != null ? custom : getItem().getName(this);
    }

    /** The name, the item's own lines, then whatever tooltip listeners add. */
    public java.util.List<Component> getTooltipLines(Item.TooltipContext context, @org.jspecify.annotations.Nullable Player player,
                                                     TooltipFlag flag) {
        // Only the name and the item's lines are added, unlike Minecraft, which also lists
        // enchantments, attributes and lore, and more for advanced tooltips.
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, net.minecraft.world.item.component.TooltipDisplay.DEFAULT, lines::add, flag);
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(this, context, flag, lines);
        return lines;
    }

    public InteractionResult useOn(UseOnContext context) {
        return getItem().useOn(context);
    }

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity user) {
        return getItem().getUseDuration(this, user);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) return a.isEmpty() && b.isEmpty();
        return a.getItem() == b.getItem() && a.components.equals(b.components);
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    @SuppressWarnings("unchecked")
    private static JsonElement write(ItemStack stack) {
        JsonObject out = new JsonObject();
        out.addProperty("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        out.addProperty("count", stack.getCount());
        JsonObject components = new JsonObject();
        stack.components.forEach((type, value) -> {
            // A component removed from the stack is not written, unlike Minecraft, which records
            // it with a leading '!', so reading it back here restores the item's default.
            if (!type.isTransient() && !Objects.equals(stack.item.components().get(type), value)) {
                components.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(),
                        ((Codec<Object>) type.codec()).encode(value));
            }
        });
        out.add("components", components);
        return out;
    }

    @SuppressWarnings("unchecked")
    private static ItemStack read(JsonElement json) {
        JsonObject in = json.getAsJsonObject();
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(in.get("id").getAsString()));
        if (item == null) throw new JsonParseException("Unknown item " + in.get("id"));
        // Any count is read, unlike Minecraft's codec, which takes only 1 to 99.
        ItemStack stack = new ItemStack(item, in.has("count") ? in.get("count").getAsInt() : 1);
        if (in.has("components")) {
            in.getAsJsonObject("components").entrySet().forEach(e -> {
                DataComponentType<Object> type = (DataComponentType<Object>) BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(e.getKey()));
                if (type == null || type.isTransient()) throw new JsonParseException("Unknown component " + e.getKey());
                stack.components.put(type, type.codec().decode(e.getValue()));
            });
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
