package com.pridatra.arcane.entity;

/**
 * Pure logic of the Archivist boss encounter: phase gating, move timings, erasure geometry.
 * Uses no Minecraft types.
 */
public final class ArchivistPattern {
	private ArchivistPattern() {}

	/** Health fractions that open Phase 2 and Phase 3. */
	public static final float PHASE_2_AT = 0.66f;
	public static final float PHASE_3_AT = 0.33f;

	/** Erasure band: half-width, length along the cast, travel speed (blocks/tick). */
	public static final double ERASE_HALF_WIDTH = 1.1;
	public static final double ERASE_LENGTH = 17.0;
	public static final double ERASE_SPEED = 2.2;

	/** Slam radius. */
	public static final double SLAM_RADIUS = 5.0;

	/** Recall Shift range. */
	public static final double RECALL_RANGE = 20.0;
	/** Ticks the Recall pull lasts. */
	public static final int PULL_TICKS = 6;

	/** Ticks before a Lexical Storm fires that the boss locks onto a player. */
	public static final int STORM_LOCK_BEFORE = 10;

	/** Number of bolts in a ring. */
	public static final int RING_BOLTS = 20;

	public enum Move {
		/**
		 * byId decodes by ordinal, so reordering or inserting constants changes what stored ids
		 * mean. Add new moves at the end.
		 */
		NONE, STORM, ERASURE, RECALL, SLAM, INDEX, TRANSITION, STAGGER;

		/** Ids outside the range of moves decode to {@link #NONE}. */
		public static Move byId(int id) {
			Move[] all = values();
			// Negative ids, or ids of 8 and above, decode to NONE.
			return id >= 0 && id < all.length ? all[id] : NONE;
		}
	}

	/** The phase a boss at {@code healthFraction} should be in, given its current phase — phases only advance. */
	public static int phaseFor(float healthFraction, int current) {
		// The phase never drops and never goes below 1. For example, fraction 0.5 with current 3
		// stays 3, and fraction 0.9 with current 0 gives 1. A fraction exactly at 0.33 already
		// counts as Phase 3.
		int want = healthFraction <= PHASE_3_AT ? 3 : healthFraction <= PHASE_2_AT ? 2 : 1;
		return Math.max(Math.max(1, current), want);
	}

	/** The wind-up before a move's damage phase begins, in ticks (phase number shortens the warning). */
	public static int windup(Move move, int phase) {
		return switch (move) {
			case NONE -> 0;
			case STORM -> 30;
			// Only Erasure and Recall wind up faster in Phase 3.
			case ERASURE -> phase >= 3 ? 34 : 40;
			case RECALL -> phase >= 3 ? 26 : 30;
			case SLAM -> 24;
			case INDEX -> 40;
			case TRANSITION -> 50;
			case STAGGER -> 50;
		};
	}

	/** How long a move's damage/effect window stays active once it fires. */
	public static int active(Move move, int phase) {
		return switch (move) {
			// Phase 1 fires a single tick, Phase 2 stays active for 12 ticks and Phase 3 for 40.
			case STORM -> phase >= 3 ? 40 : phase == 2 ? 12 : 1;
			// Time for the band to cover its length, plus one tick: ceil(17.0 / 2.2) + 1 = 8 + 1 =
			// 9 ticks.
			case ERASURE -> (int) Math.ceil(ERASE_LENGTH / ERASE_SPEED) + 1;
			case RECALL -> PULL_TICKS;
			case SLAM -> 1;
			case INDEX -> 1;
			default -> 0;
		};
	}

	/** Post-move recovery before the next selection, in ticks. */
	public static int recover(Move move, int phase) {
		return switch (move) {
			case STORM -> 14;
			case ERASURE -> 12;
			case RECALL -> 0;
			case SLAM -> phase >= 3 ? 14 : 22;
			case INDEX -> 10;
			default -> 0;
		};
	}

	/** Ticks after any attack before another may start — the boss's breathing room. */
	public static int globalCooldown(int phase) {
		// Phase 1 waits 44 ticks, Phase 2 waits 32 and Phase 3 waits 22. Any phase of 1 or lower
		// gets 44.
		return phase >= 3 ? 22 : phase == 2 ? 32 : 44;
	}

	/** Per-move cooldown in ticks once it has fired. */
	public static int cooldown(Move move, int phase) {
		return switch (move) {
			case STORM -> phase >= 3 ? 110 : 120;
			case ERASURE -> phase >= 3 ? 120 : 150;
			case RECALL -> phase >= 3 ? 170 : 210;
			case SLAM -> phase >= 3 ? 90 : 120;
			// The Index is the only move whose cooldown grows in Phase 3.
			case INDEX -> phase >= 3 ? 560 : 480;
			default -> 0;
		};
	}

	/** Book wards the Index summons: two before Phase 3, three in Phase 3. */
	public static int wardsFor(int phase) {
		return phase >= 3 ? 3 : 2;
	}

	/** Erasure beam bearings (yaw degrees) fired in a given phase, fanned around the player bearing. */
	public static float[] erasureYaws(int phase, float aimYaw) {
		if (phase >= 3) {
			// Four beams 90 degrees apart in Phase 3, and two beams 48 degrees apart in Phase 2.
			// Yaws are not wrapped, so values can exceed 360 or go below 0.
			return new float[]{aimYaw, aimYaw + 90f, aimYaw + 180f, aimYaw + 270f};
		} else if (phase == 2) {
			return new float[]{aimYaw - 24f, aimYaw + 24f};
		}
		return new float[]{aimYaw};
	}

	/** Yaw offsets (degrees) of one Lexical Storm fan volley in a given phase. */
	public static float[] fanOffsets(int phase) {
		return phase >= 2 ? new float[]{-16f, 0f, 16f} : new float[]{-11f, 0f, 11f};
	}

	// --- Geometry helpers -------------------------------------------------------------------

	/**
	 * Distance from point {@code (px,pz)} to the beam leaving {@code (ox,oz)} at yaw {@code yawDeg},
	 * and the point's progress along it. Used for the Erasure corridor test.
	 * @return {@code [perpendicularDistance, alongDistance]}
	 */
	public static double[] toLine(double ox, double oz, float yawDeg, double length, double px, double pz) {
		double rad = Math.toRadians(yawDeg);
		// Unit direction for the yaw: 0 gives +Z (0, 1) and 90 gives -X (-1, 0). It matches yawTo.
		double dx = -Math.sin(rad), dz = Math.cos(rad);
		double rx = px - ox, rz = pz - oz;
		// Signed projection onto the beam, negative for points behind the origin.
		double along = rx * dx + rz * dz;
		// The distance is measured to the nearest point of the segment, so past either end it
		// becomes the distance to that endpoint. The returned progress value stays unclamped.
		double clamped = Math.max(0, Math.min(length, along));
		double cx = ox + dx * clamped - px, cz = oz + dz * clamped - pz;
		return new double[]{Math.sqrt(cx * cx + cz * cz), along};
	}

	/** Whether a point is inside the Erasure band (corridor plus a small margin behind its start). */
	public static boolean inBand(double ox, double oz, float yawDeg, double px, double pz) {
		double[] l = toLine(ox, oz, yawDeg, ERASE_LENGTH, px, pz);
		// Because the nearest point clamps to the origin, the 0.5 margin behind the start is a
		// rounded cap. A point 0.4 behind on the axis has distance 0.4 and is inside.
		return l[1] >= -0.5 && l[1] <= ERASE_LENGTH && l[0] <= ERASE_HALF_WIDTH;
	}

	/** The yaw (MC convention: 0 = +Z, 90 = -X) from point a to point b on the XZ plane. */
	public static float yawTo(double ax, double az, double bx, double bz) {
		// A target one block toward +X gives atan2(-1, 0) = -90 degrees. Results fall between -180
		// and 180.
		return (float) Math.toDegrees(Math.atan2(-(bx - ax), bz - az));
	}
}
