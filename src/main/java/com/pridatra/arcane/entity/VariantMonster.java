package com.pridatra.arcane.entity;

import com.pridatra.arcane.ArcaneMod;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.LootTable;

import org.jspecify.annotations.Nullable;

/**
 * Shared plumbing for the Library's variant entities: a synced variant index rolled from the
 * {@link VariantMobs.Zone} at spawn, stats applied per variant, and on death the variant's own loot table
 * {@code arcane:entities/<type>/<variant>} dropped on top of the base pool.
 */
public abstract class VariantMonster extends Monster implements LibraryDweller {

	/**
	 * Synced variant index into variantNames(); it starts at 0 until a spawn roll or a load sets
	 * it.
	 */
	private static final EntityDataAccessor<Integer> DATA_VARIANT =
			SynchedEntityData.defineId(VariantMonster.class, EntityDataSerializers.INT);

	protected VariantMonster(EntityType<? extends VariantMonster> type, Level level) {
		super(type, level);
	}

	// === Variant table (subclass hooks) =====================================================

	/** Variant ids in index order; the id doubles as the loot-table filename. */
	public abstract String[] variantNames();

	/** Rolls a variant index for the given zone. */
	protected abstract int chooseVariant(VariantMobs.Zone zone, RandomSource random);

	/**
	 * Public entry to the subclass roll, so other code can get a zone-based variant without
	 * spawning a mob.
	 */
	public final int pickVariantFor(VariantMobs.Zone zone, RandomSource random) {
		return chooseVariant(zone, random);
	}

	/** Stat block for {@code variant}. */
	protected abstract void applyVariantStats(int variant);

	/** Synced variant index, clamped to the table. */
	public final int variant() {
		// Clamping means an out-of-range synced value reads as the first or last entry;
		// variantNames() must hold at least one name.
		return Mth.clamp(entityData.get(DATA_VARIANT), 0, variantNames().length - 1);
	}

	public final String variantName() {
		return variantNames()[variant()];
	}

	public void setVariant(int variant) {
		// Stats use the clamped value, not the argument: with three names, setVariant(7) stores
		// and applies 2.
		entityData.set(DATA_VARIANT, Mth.clamp(variant, 0, variantNames().length - 1));
		applyVariantStats(variant());
		// Runs after the stats so a changed scale resizes the hitbox.
		refreshDimensions();
	}

	/**
	 * Use this for a new mob; setVariant alone keeps the current health.
	 */
	public void setVariantFresh(int variant) {
		setVariant(variant);
		setHealth(getMaxHealth()); // applyVariantStats raised/ set the cap; start each life full
	}

	/** Sets an attribute's base value if the mob has that attribute. */
	protected final void base(Holder<Attribute> attr, double value) {
		AttributeInstance inst = getAttribute(attr);
		if (inst != null)
			inst.setBaseValue(value);
	}

	/** Scale everything uniformly (null-safe wrapper over the scale attribute). */
	protected final void scale(double s) {
		base(Attributes.SCALE, s);
	}

	// === Data + persistence ==================================================================

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_VARIANT, 0);
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput out) {
		super.addAdditionalSaveData(out);
		// Saved by name rather than index, so reordering variantNames() keeps saved mobs on the
		// same variant.
		out.putString("Variant", variantName());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput in) {
		super.readAdditionalSaveData(in);
		String name = in.getStringOr("Variant", variantNames()[0]);
		// A missing or unmatched name leaves index 0.
		int index = 0;
		for (int i = 0; i < variantNames().length; i++) {
			if (variantNames()[i].equals(name)) index = i; // unknown name (renamed variant) -> base
		}
		// Not setVariantFresh, so the health read by super survives the load.
		setVariant(index);
	}

	// === Spawn + loot ========================================================================

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData data) {
		data = super.finalizeSpawn(level, difficulty, reason, data);
		// Rolled after super.finalizeSpawn, from the zone at the spawn block.
		setVariantFresh(chooseVariant(VariantMobs.zone(level, blockPosition()), getRandom()));
		return data;
	}

	/** Base pool first, then the variant's own table if one exists. */
	@Override
	protected void dropFromLootTable(ServerLevel level, DamageSource damageSource, boolean hitByPlayer) {
		super.dropFromLootTable(level, damageSource, hitByPlayer);
		ResourceKey<LootTable> own = ResourceKey.create(Registries.LOOT_TABLE,
				ArcaneMod.id("entities/" + typeName() + "/" + variantName()));
		// An absent table resolves to LootTable.EMPTY, so variants without a file drop only the
		// base pool; otherwise both roll.
		if (level.getServer().reloadableRegistries().getLootTable(own) != LootTable.EMPTY) {
			dropFromLootTable(level, damageSource, hitByPlayer, own);
		}
	}

	/** {@code arcane:brute} -> {@code brute} — the loot path for this kind. */
	public String typeName() {
		// Namespace is dropped: arcane:brute gives "brute", so the table is
		// arcane:entities/brute/<variant>.
		return BuiltInRegistries.ENTITY_TYPE.getKey(getType()).getPath();
	}

	/** Library dwellers never attack each other. */
	@Override
	public boolean canAttack(LivingEntity target) {
		// Only stops this mob targeting dwellers; whether a dweller can hit it is up to that
		// dweller's own check.
		return !(target instanceof LibraryDweller) && super.canAttack(target);
	}

	@Override
	public boolean canUsePortal(boolean ignorePassenger) {
		return false;
	}
}
