/*
 * Registers the mod's twelve entity types under the "arcane" namespace. Two hooks take a
 * caller-provided sink: attributes supplies attribute sets for the eleven living types, and
 * spawnRules installs natural-spawn placement for four of them. Both hooks call get() on the type
 * suppliers, so they must run after those entity types can be resolved. The spawn predicate
 * combines a dimension check with ArcaneEvents.spawnAllowed, so spawn policy is shared with that
 * event code.
 */
package com.pridatra.arcane.registry;

import com.pridatra.arcane.entity.ArcaneBolt;
import com.pridatra.arcane.entity.Archivist;
import com.pridatra.arcane.entity.BookendGargoyle;
import com.pridatra.arcane.entity.Bookwyrm;
import com.pridatra.arcane.entity.InkGolem;
import com.pridatra.arcane.entity.Inkling;
import com.pridatra.arcane.entity.LumenMoth;
import com.pridatra.arcane.entity.PageWraith;
import com.pridatra.arcane.entity.QuillStalker;
import com.pridatra.arcane.entity.SilentLibrarian;
import com.pridatra.arcane.entity.TomeMimic;
import com.pridatra.arcane.entity.VaultWard;
import com.pridatra.arcane.event.ArcaneEvents;
import com.pridatra.arcane.platform.registry.DeferredRegister;
import com.pridatra.arcane.portal.PortalTravel;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementType;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ModEntities {

	private ModEntities() {
	}

	/**
	 * Private register behind every registerEntityType call below. Each call takes an id, a
	 * constructor reference, a mob category and a builder lambda that sets the size, eye height
	 * and tracking range.
	 */
	private static final DeferredRegister.Entities ENTITIES = DeferredRegister.createEntities("arcane");

	/**
	 * Ambient mob, 0.6 wide by 0.5 tall with eyes at 0.25. Its tracking range of 8 is shared only
	 * by INKLING and is the smallest among the mobs.
	 */
	public static final Supplier<EntityType<LumenMoth>> LUMEN_MOTH = ENTITIES.registerEntityType("lumen_moth",
			LumenMoth::new, MobCategory.AMBIENT, b -> b.sized(0.6F, 0.5F).eyeHeight(0.25F).clientTrackingRange(8));

	/**
	 * Same 0.6 by 1.95 hitbox and 1.7 eye height as ARCHIVIST, but with a tracking range of 10.
	 */
	public static final Supplier<EntityType<SilentLibrarian>> SILENT_LIBRARIAN = ENTITIES.registerEntityType(
			"silent_librarian", SilentLibrarian::new, MobCategory.MONSTER,
			b -> b.sized(0.6F, 1.95F).eyeHeight(1.7F).clientTrackingRange(10));

	/**
	 * Largest hitbox in this class: 1.4 wide by 2.7 tall, with eyes at 2.2.
	 */
	public static final Supplier<EntityType<InkGolem>> INK_GOLEM = ENTITIES.registerEntityType("ink_golem",
			InkGolem::new, MobCategory.MONSTER, b -> b.sized(1.4F, 2.7F).eyeHeight(2.2F).clientTrackingRange(10));

	public static final Supplier<EntityType<VaultWard>> VAULT_WARD = ENTITIES.registerEntityType("vault_ward",
			VaultWard::new, MobCategory.MONSTER, b -> b.sized(0.7F, 1.4F).eyeHeight(1.0F).clientTrackingRange(10));

	/**
	 * The only type marked fireImmune. It also has the widest tracking range here, 12.
	 */
	public static final Supplier<EntityType<Archivist>> ARCHIVIST = ENTITIES.registerEntityType("archivist",
			Archivist::new, MobCategory.MONSTER,
			b -> b.sized(0.6F, 1.95F).eyeHeight(1.7F).fireImmune().clientTrackingRange(12));

	/**
	 * Projectile, not a mob: MISC category and no eye height set. Its tracking range is 4, and
	 * updateInterval 2 sends its position every 2 ticks. It appears in neither attributes nor
	 * spawnRules.
	 */
	public static final Supplier<EntityType<ArcaneBolt>> ARCANE_BOLT = ENTITIES.registerEntityType("arcane_bolt",
			ArcaneBolt::new, MobCategory.MISC, b -> b.sized(0.4F, 0.4F).clientTrackingRange(4).updateInterval(2));

	public static final Supplier<EntityType<Inkling>> INKLING = ENTITIES.registerEntityType("inkling", Inkling::new,
			MobCategory.MONSTER, b -> b.sized(0.55F, 0.6F).eyeHeight(0.4F).clientTrackingRange(8));

	public static final Supplier<EntityType<PageWraith>> PAGE_WRAITH = ENTITIES.registerEntityType("page_wraith",
			PageWraith::new, MobCategory.MONSTER,
			b -> b.sized(0.7F, 1.6F).eyeHeight(1.25F).clientTrackingRange(10));

	public static final Supplier<EntityType<TomeMimic>> TOME_MIMIC = ENTITIES.registerEntityType("tome_mimic",
			TomeMimic::new, MobCategory.MONSTER,
			b -> b.sized(0.8F, 0.6F).eyeHeight(0.4F).clientTrackingRange(10));

	public static final Supplier<EntityType<Bookwyrm>> BOOKWYRM = ENTITIES.registerEntityType("bookwyrm", Bookwyrm::new,
			MobCategory.MONSTER, b -> b.sized(0.9F, 0.8F).eyeHeight(0.55F).clientTrackingRange(10));

	public static final Supplier<EntityType<QuillStalker>> QUILL_STALKER = ENTITIES.registerEntityType("quill_stalker",
			QuillStalker::new, MobCategory.MONSTER,
			b -> b.sized(1.1F, 0.75F).eyeHeight(0.5F).clientTrackingRange(10));

	public static final Supplier<EntityType<BookendGargoyle>> BOOKEND_GARGOYLE = ENTITIES.registerEntityType(
			"bookend_gargoyle", BookendGargoyle::new, MobCategory.MONSTER,
			b -> b.sized(0.85F, 1.6F).eyeHeight(1.35F).clientTrackingRange(10));

	/**
	 * Hands the sink one built AttributeSupplier for every registered type except ARCANE_BOLT.
	 * Each entity class provides its own createAttributes builder, and build() turns it into the
	 * supplier on each call.
	 */
	public static void attributes(BiConsumer<EntityType<? extends LivingEntity>, AttributeSupplier> sink) {
		sink.accept(LUMEN_MOTH.get(), LumenMoth.createAttributes().build());
		sink.accept(SILENT_LIBRARIAN.get(), SilentLibrarian.createAttributes().build());
		sink.accept(INK_GOLEM.get(), InkGolem.createAttributes().build());
		sink.accept(VAULT_WARD.get(), VaultWard.createAttributes().build());
		sink.accept(ARCHIVIST.get(), Archivist.createAttributes().build());
		sink.accept(INKLING.get(), Inkling.createAttributes().build());
		sink.accept(PAGE_WRAITH.get(), PageWraith.createAttributes().build());
		sink.accept(TOME_MIMIC.get(), TomeMimic.createAttributes().build());
		sink.accept(BOOKWYRM.get(), Bookwyrm.createAttributes().build());
		sink.accept(QUILL_STALKER.get(), QuillStalker.createAttributes().build());
		sink.accept(BOOKEND_GARGOYLE.get(), BookendGargoyle.createAttributes().build());
	}

	/** The mobs registered here may only spawn naturally in the Library dimension. */
	public static void spawnRules(SpawnRules rules) {
		// Only SILENT_LIBRARIAN, INK_GOLEM, LUMEN_MOTH and INKLING get placement rules here. All
		// four use the same heightmap and the inLibrary predicate.
		rules.set(SILENT_LIBRARIAN.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ModEntities::inLibrary);
		rules.set(INK_GOLEM.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ModEntities::inLibrary);
		// The moth uses NO_RESTRICTIONS instead of ON_GROUND, so its spawn spot does not have to
		// be on solid ground.
		rules.set(LUMEN_MOTH.get(), SpawnPlacementTypes.NO_RESTRICTIONS,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ModEntities::inLibrary);
		rules.set(INKLING.get(), SpawnPlacementTypes.ON_GROUND,
				Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, ModEntities::inLibrary);
	}

	/**
	 * Type and random are ignored. The check passes in the Library, whatever the light or block,
	 * except above y 64, where ArcaneEvents.spawnAllowed refuses all but spawner and spawn-item spawns.
	 */
	private static <T extends Mob> boolean inLibrary(EntityType<T> type, ServerLevelAccessor level,
			EntitySpawnReason reason, BlockPos pos, RandomSource random) {
		// The dimension is compared first, so ArcaneEvents.spawnAllowed is consulted only for
		// positions in the Library. Anywhere else the result is false for any spawn reason passed
		// in.
		return level.getLevel().dimension().equals(PortalTravel.LIBRARY) && ArcaneEvents.spawnAllowed(level, pos, reason);
	}

	/** Sink that receives the spawn placement registrations. */
	public interface SpawnRules {
		<T extends Mob> void set(EntityType<T> type,
				SpawnPlacementType placement,
				Heightmap.Types heightmap, SpawnPlacements.SpawnPredicate<T> predicate);
	}
}
