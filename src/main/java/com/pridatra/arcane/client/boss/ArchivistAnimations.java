/*
 * Builds the Archivist model's animation clips once, as static AnimationDefinition constants made
 * from flat float arrays. The helpers rot, pos and scale cut each array into fixed-width records
 * and turn each record into a Keyframe on one channel target. Each clip attaches those channels to
 * bone names through the builder, and a bone can take several channels, one per target, as tome
 * and page_ring do. IDLE is the only clip that calls looping(); the others run once for the length
 * given to withLength.
 */
package com.pridatra.arcane.client.boss;

import net.minecraft.client.animation.AnimationChannel;
import net.minecraft.client.animation.AnimationDefinition;
import net.minecraft.client.animation.Keyframe;
import net.minecraft.client.animation.KeyframeAnimations;

/**
 * Keyframed animation clips for the Archivist boss model, authored in code.
 */
final class ArchivistAnimations {
  /**
   * The class is never instantiated; it only holds static clips and helpers.
   */
  private ArchivistAnimations() {}

  /**
   * These constants sit above the clips because static fields initialise in textual order. A clip
   * declared before them would read null here, since these are object references and not
   * compile-time constants.
   */
  private static final AnimationChannel.Interpolation LINEAR =
      AnimationChannel.Interpolations.LINEAR;
  /**
   * Catmull-Rom blends along a smooth curve through neighbouring keyframes, where LINEAR moves in
   * straight lines between them; IDLE uses it on most of its bones.
   */
  private static final AnimationChannel.Interpolation CATMULL_ROM =
      AnimationChannel.Interpolations.CATMULLROM;

  // Rotation keyframes packed as (time, x, y, z) quads, in degrees.
  private static AnimationChannel rot(AnimationChannel.Interpolation interp, float... pts) {
    // The keyframe count uses integer division by four, so trailing floats that do not fill a
    // whole quad are dropped: 13 floats give 3 keyframes.
    Keyframe[] kfs = new Keyframe[pts.length / 4];
    // Keyframe i reads pts[4i] as its time in seconds and the next three floats as angles. For
    // IDLE's head, i = 1 reads 1.2, 3, 4, 0, giving a keyframe at 1.2 s with 3° about x and 4°
    // about y; degreeVec turns the degrees into radians.
    for (int i = 0; i < kfs.length; i++)
      kfs[i] = new Keyframe(pts[i * 4], KeyframeAnimations.degreeVec(pts[i * 4 + 1], pts[i * 4 + 2], pts[i * 4 + 3]), interp);
    // Keyframes keep the order of the arguments, and every clip here lists its times in ascending
    // order. One interpolation mode covers the whole channel.
    return new AnimationChannel(AnimationChannel.Targets.ROTATION, kfs);
  }

  /**
   * Defaults to linear blending. The one-shot clips use it for their sharp pose changes, and
   * IDLE's page ring spin uses it too, so 360° over 4 s turns at a steady 90° per second.
   */
  private static AnimationChannel rot(float... pts) { return rot(LINEAR, pts); }

  // Position keyframes packed as (time, x, y, z) quads.
  private static AnimationChannel pos(float... pts) {
    // Uses the same quad layout as rot, but position channels are always linear.
    Keyframe[] kfs = new Keyframe[pts.length / 4];
    for (int i = 0; i < kfs.length; i++)
      kfs[i] = new Keyframe(pts[i * 4], KeyframeAnimations.posVec(pts[i * 4 + 1], pts[i * 4 + 2], pts[i * 4 + 3]), LINEAR);
    return new AnimationChannel(AnimationChannel.Targets.POSITION, kfs);
  }

  // Uniform scale keyframes packed as (time, scale) pairs.
  private static AnimationChannel scale(float... pts) {
    // Reads pairs rather than quads: 11 floats give 5 keyframes and the last float is dropped.
    Keyframe[] kfs = new Keyframe[pts.length / 2];
    // The single value is copied to x, y and z, so the part scales evenly. Each clip starts its
    // scale channels at 1.
    for (int i = 0; i < kfs.length; i++)
      kfs[i] = new Keyframe(pts[i * 2], KeyframeAnimations.scaleVec(pts[i * 2 + 1], pts[i * 2 + 1], pts[i * 2 + 1]), LINEAR);
    return new AnimationChannel(AnimationChannel.Targets.SCALE, kfs);
  }

  /** Looping idle sway. */
  static final AnimationDefinition IDLE = AnimationDefinition.Builder
      .withLength(4.0f).looping()
      .addAnimation("body", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, 2.5f, 0f, 0f,     4f, 0f, 0f, 0f))
      .addAnimation("head", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     1.2f, 3f, 4f, 0f,     2.6f, -2f, -3f, 0f,   4f, 0f, 0f, 0f))
      .addAnimation("tome", pos(
          0f, 0f, 0f, 0f,     1f, 0f, 0.8f, 0f,     2f, 0f, 0f, 0f,       3f, 0f, -0.6f, 0f,   4f, 0f, 0f, 0f))
      .addAnimation("tome", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, 4f, 6f, 0f,       4f, 0f, 0f, 0f))
      .addAnimation("cover_left", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, 0f, -5f, 0f,      4f, 0f, 0f, 0f))
      .addAnimation("cover_right", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, 0f, 5f, 0f,       4f, 0f, 0f, 0f))
      // One full revolution of the page ring per loop.
      .addAnimation("page_ring", rot(
          0f, 0f, 0f, 0f,     4f, 0f, 360f, 0f))
      .addAnimation("page_ring", pos(
          0f, 0f, 0f, 0f,     2f, 0f, 1f, 0f,       4f, 0f, 0f, 0f))
      .addAnimation("back_books", pos(
          0f, 0f, 0f, 0f,     1.5f, 0f, 0.6f, 0f,   3f, 0f, -0.3f, 0f,   4f, 0f, 0f, 0f))
      .addAnimation("right_arm", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, -3f, 0f, 2f,      4f, 0f, 0f, 0f))
      .addAnimation("left_arm", rot(CATMULL_ROM,
          0f, 0f, 0f, 0f,     2f, 4f, 0f, 0f,       4f, 0f, 0f, 0f))
      .build();

  /**
   * Runs once over 2.1 s. The arms rise to about -165° and -120° by 0.35 s and waver there until
   * 1.40 s. Within 0.10 s they drop to -95° and -50°, hold until 1.70 s, and ease back to rest by
   * 2.10 s. The page ring spins 900° in the first 1.50 s (600° per second), then turns 100° more.
   * It ends 280° away from its start angle and grows to 1.9 times its size at the drop.
   */
  static final AnimationDefinition STORM = AnimationDefinition.Builder
      .withLength(2.1f)
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.35f, -165, 0, 22,
          0.90f, -160, 0, 26, 1.40f, -168, 0, 20,
          1.50f, -95, 0, 6,  1.70f, -95, 0, 6,   2.10f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.35f, -120, 14, -22,
          0.90f, -115, 14, -26, 1.40f, -123, 14, -20,
          1.50f, -50, 14, -6,   1.70f, -50, 14, -6,  2.10f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,    0.35f, -4, 11, 3,
          1.40f, -4, 12, 3,  1.50f, -4, 3, -7,
          1.70f, -4, 3, -7,  2.10f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,    0.35f, -41, -203, 0,
          1.40f, -41, -203, 0, 1.50f, 49, -203, 0,
          1.70f, 49, -203, 0, 2.10f, 0, 0, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,    0.35f, 0, 17, 0,
          1.70f, 0, 17, 0,   2.10f, 0, 0, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,    0.35f, 0, -17, 0,
          1.70f, 0, -17, 0,  2.10f, 0, 0, 0))
      .addAnimation("page_ring", rot(
          0.00f, 0, 0, 0,    1.50f, 0, 900, 0,
          2.10f, 0, 1000, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,    0.35f, 1.5f,
          1.40f, 1.6f, 1.50f, 1.9f,
          2.10f, 1.0f))
      .addAnimation("page_ring", pos(
          0.00f, 0, 0, 0,    0.35f, 0, 6, 0,
          1.40f, 0, 7, 0,    1.50f, 0, 2, 0,
          2.10f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.35f, -22, 0, 0,
          1.40f, -24, 0, 0, 1.50f, 12, 0, 0,
          2.10f, 0, 0, 0))
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.35f, -9, 0, 0,
          1.40f, -10, 0, 0, 1.50f, 14, 0, 0,
          1.70f, 14, 0, 0,  2.10f, 0, 0, 0))
      .build();

  /**
   * Runs for 2.6 s. From 0.50 s to 1.95 s the right arm stays overhead between -168° and -175° on
   * x, and the alternating steps of 3° to 7° give a jitter. It then cuts down to -28° within 0.15
   * s while body and head turn the other way. The tome holds its offset from 0.50 s until 2.30 s
   * and is back at rest by 2.60 s.
   */
  static final AnimationDefinition ERASURE = AnimationDefinition.Builder
      .withLength(2.6f)
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.50f, -172, 0, 10,
          0.80f, -168, 0, 12, 1.10f, -174, 0, 9,
          1.40f, -168, 0, 12, 1.70f, -175, 0, 8,
          1.95f, -172, 0, 10, 2.10f, -28, 0, -30,
          2.30f, -28, 0, -30, 2.60f, 0, 0, 0))
      .addAnimation("quill", rot(
          0.00f, 0, 0, 0,   0.50f, -15, 0, 0,
          1.95f, -15, 0, 0, 2.10f, 20, 0, 0,   2.60f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.50f, 30, 0, -45,
          1.95f, 30, 0, -45, 2.10f, 15, 0, -20, 2.60f, 0, 0, 0))
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.50f, -7, 16, 0,
          1.95f, -8, 18, 0, 2.10f, 24, -22, 0,
          2.30f, 24, -22, 0, 2.60f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.50f, -10, -10, 0,
          1.95f, -10, -12, 0, 2.10f, 18, 10, 0, 2.60f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.50f, 4, 2, 5,
          2.30f, 4, 2, 5,   2.60f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.50f, 0, 30, 0,
          2.30f, 0, 30, 0,  2.60f, 0, 0, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,   0.50f, 1.2f,
          1.95f, 1.25f, 2.10f, 0.8f, 2.60f, 1))
      .build();

  /**
   * Unlike the other one-shot clips, no channel comes back to zero at 1.9 s. Every part ends on
   * the pose it reached at 1.60 s, or one eased slightly from it, for example covers at ±50° and
   * the page ring at 1.2 times size. The covers flip from ±22° to ∓55° in only 0.10 s, between
   * 1.45 s and 1.55 s.
   */
  static final AnimationDefinition RECALL = AnimationDefinition.Builder
      .withLength(1.9f)
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -48, 16, 0,
          1.45f, -50, 16, 0, 1.60f, 32, 10, -20, 1.90f, 30, 10, -20))
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -55, -10, 0,
          1.45f, -58, -10, 0, 1.60f, -20, 0, 10, 1.90f, -20, 0, 10))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.40f, 0, 3, -6,
          1.45f, 0, 3, -7,  1.60f, -3, 0, 1,  1.90f, -3, 0, 1))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.40f, 49, -203, 0,
          1.45f, 49, -203, 0, 1.60f, 0, -23, 0, 1.90f, 0, -23, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,   0.40f, 0, 22, 0,
          1.45f, 0, 22, 0,  1.55f, 0, -55, 0, 1.90f, 0, -50, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,   0.40f, 0, -22, 0,
          1.45f, 0, -22, 0, 1.55f, 0, 55, 0,  1.90f, 0, 50, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,   0.40f, 0.8f, 1.45f, 0.75f,
          1.60f, 1.4f, 1.90f, 1.2f))
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.40f, -6, -8, 0,
          1.45f, -7, -8, 0, 1.60f, -16, 6, 0, 1.90f, -12, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.40f, 6, 0, 0,
          1.45f, 6, 0, 0,   1.60f, -10, 0, 0, 1.90f, -6, 0, 0))
      .build();

  /**
   * The wind-up lasts until 1.15 s, then a strike takes 0.15 s, to 1.30 s. In that time the right
   * arm swings from -176° to -40° on x, the body from -15° to 30°, and the page ring drops 19
   * units (from 5 to -14) while scaling to 1.8. The skirt holds zero at both 0 s and 1.15 s, so it
   * moves only with the strike. The covers open by 0.30 s, before the other parts reach their 0.40
   * s poses.
   */
  static final AnimationDefinition SLAM = AnimationDefinition.Builder
      .withLength(2.0f)
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -172, 0, -12,
          1.15f, -176, 0, -10, 1.30f, -40, 0, -4, 1.60f, -40, 0, -4,
          2.00f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -130, 14, 12,
          1.15f, -134, 14, 10, 1.30f, 2, 14, 4, 1.60f, 2, 14, 4,
          2.00f, 0, 0, 0))
      .addAnimation("quill", rot(
          0.00f, 0, 0, 0,   0.40f, 0, 0, 40,   1.60f, 0, 0, 40,
          2.00f, 0, 0, 0))
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.40f, -13, 0, 0,
          1.15f, -15, 0, 0, 1.30f, 30, 0, 0,  1.60f, 28, 0, 0,
          2.00f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.40f, -20, 0, 0,
          1.15f, -22, 0, 0, 1.30f, 22, 0, 0,  2.00f, 0, 0, 0))
      .addAnimation("skirt", rot(
          0.00f, 0, 0, 0,   1.15f, 0, 0, 0,   1.30f, 8, 0, 0,
          2.00f, 0, 0, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,   1.15f, 1,   1.30f, 1.8f,
          1.60f, 1.8f, 2.00f, 1))
      .addAnimation("page_ring", pos(
          0.00f, 0, 0, 0,   0.40f, 0, 4, 0,   1.15f, 0, 5, 0,
          1.30f, 0, -14, 0, 1.60f, 0, -14, 0, 2.00f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.40f, -4, 17, 5, 1.15f, -4, 18, 5,
          1.30f, -4, -5, -10, 1.60f, -4, -5, -10, 2.00f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.40f, -25, -23, 0, 1.15f, -25, -23, 0,
          1.30f, 95, -23, 0, 1.60f, 95, -23, 0, 2.00f, 0, 0, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,   0.30f, 0, -52, 0, 1.60f, 0, -52, 0,
          2.00f, 0, 0, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,   0.30f, 0, 52, 0,  1.60f, 0, 52, 0,
          2.00f, 0, 0, 0))
      .build();

  /**
   * The arms spread to about ±82° on z by 0.50 s and hold there until 1.95 s. The page ring spins
   * 720° in 2.00 s (360° per second), then 40° more in the last 0.5 s, so it ends 40° off its
   * start angle. The tome rotation (-41, -203, 0) and the covers at ±17° repeat the raised pose
   * from STORM.
   */
  static final AnimationDefinition INDEX = AnimationDefinition.Builder
      .withLength(2.5f)
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.50f, -8, 0, 82,
          1.95f, -12, 0, 86, 2.15f, -70, 0, 20, 2.50f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.50f, 35, 14, -82,
          1.95f, 33, 14, -86, 2.15f, -25, 14, -20, 2.50f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.50f, -28, 0, 0,  1.95f, -30, 0, 0,
          2.15f, 10, 0, 0, 2.50f, 0, 0, 0))
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.50f, -7, 0, 0,   1.95f, -8, 0, 0,
          2.15f, 8, 0, 0,   2.50f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.50f, -4, 12, 2, 1.95f, -4, 13, 2,
          2.50f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.50f, -41, -203, 0, 1.95f, -41, -203, 0,
          2.50f, 0, 0, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,   0.50f, 0, 17, 0,   1.95f, 0, 17, 0,
          2.50f, 0, 0, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,   0.50f, 0, -17, 0,  1.95f, 0, -17, 0,
          2.50f, 0, 0, 0))
      .addAnimation("page_ring", rot(
          0.00f, 0, 0, 0,   2.00f, 0, 720, 0,   2.50f, 0, 760, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,   0.50f, 1.9f,
          1.95f, 2,   2.15f, 1.2f, 2.50f, 1))
      .build();

  /**
   * The body leans forward 30° and rocks between 5° and -5° on z every 0.2 s, from 0.60 s to 1.20
   * s. At 1.70 s the rig switches to a raised pose that uses the same tome rotation and ±17°
   * covers as STORM and INDEX. The page ring shrinks to 0.55 until 1.40 s and turns back 60°. It
   * then spins 660° in 1.1 s (600° per second) while doubling in size.
   */
  static final AnimationDefinition TRANSITION = AnimationDefinition.Builder
      .withLength(2.5f)
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.40f, 30, 0, 0,  0.60f, 31, 0, 5,
          0.80f, 30, 0, -5, 1.00f, 31, 0, 5,  1.20f, 30, 0, -5,
          1.40f, 30, 0, 0,  1.70f, -16, 0, 0, 2.10f, -14, 0, 0,
          2.50f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.40f, 25, 0, 0,  1.40f, 25, 0, 0,
          1.70f, -32, 0, 0, 2.10f, -30, 0, 0, 2.50f, 0, 0, 0))
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -150, 0, -32, 1.40f, -150, 0, -32,
          1.70f, -30, 0, 72, 2.10f, -30, 0, 70, 2.50f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.40f, -108, 14, 32, 1.40f, -108, 14, 32,
          1.70f, 13, 14, -72, 2.10f, 13, 14, -70, 2.50f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.40f, -4, -7, -2, 1.40f, -4, -7, -2,
          1.70f, -4, 13, 0, 2.10f, -4, 13, 0, 2.50f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.40f, 65, -23, 0, 1.40f, 65, -23, 0,
          1.70f, -41, -203, 0, 2.10f, -41, -203, 0, 2.50f, 0, 0, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,   0.40f, 0, -52, 0, 1.40f, 0, -52, 0,
          1.70f, 0, 17, 0,   2.50f, 0, 0, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,   0.40f, 0, 52, 0,  1.40f, 0, 52, 0,
          1.70f, 0, -17, 0,  2.50f, 0, 0, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,    0.40f, 0.55f,
          1.40f, 0.55f, 1.70f, 2, 2.10f, 2, 2.50f, 1))
      .addAnimation("page_ring", rot(
          0.00f, 0, 0, 0,    1.40f, 0, -60, 0, 2.50f, 0, 600, 0))
      .build();

  /**
   * Every channel reaches its pose by 0.30 s and holds it until 2.20 s, except body and head,
   * which sway on z around that pose; the body alternates ±6° every 0.5 s. All parts return to
   * rest over the last 0.30 s. During the hold the covers sit at ∓50°, and the page ring drops 12
   * units and shrinks to 0.6.
   */
  static final AnimationDefinition STAGGER = AnimationDefinition.Builder
      .withLength(2.5f)
      .addAnimation("body", rot(
          0.00f, 0, 0, 0,   0.30f, 34, 0, 6,  0.80f, 36, 0, -6,
          1.30f, 34, 0, 6,  1.80f, 36, 0, -6, 2.20f, 34, 0, 0,
          2.50f, 0, 0, 0))
      .addAnimation("head", rot(
          0.00f, 0, 0, 0,   0.30f, 30, 0, 15, 1.30f, 28, 0, -12,
          2.20f, 30, 0, 10, 2.50f, 0, 0, 0))
      .addAnimation("right_arm", rot(
          0.00f, 0, 0, 0,   0.30f, 12, 0, -6, 2.20f, 12, 0, -6,
          2.50f, 0, 0, 0))
      .addAnimation("left_arm", rot(
          0.00f, 0, 0, 0,   0.30f, 45, 14, 6, 2.20f, 45, 14, 6,
          2.50f, 0, 0, 0))
      .addAnimation("tome", pos(
          0.00f, 0, 0, 0,   0.30f, 0, -9, -1, 2.20f, 0, -9, -1,
          2.50f, 0, 0, 0))
      .addAnimation("tome", rot(
          0.00f, 0, 0, 0,   0.30f, 60, 0, 20, 2.20f, 60, 0, 20,
          2.50f, 0, 0, 0))
      .addAnimation("cover_left", rot(
          0.00f, 0, 0, 0,   0.30f, 0, -50, 0, 2.20f, 0, -50, 0,
          2.50f, 0, 0, 0))
      .addAnimation("cover_right", rot(
          0.00f, 0, 0, 0,   0.30f, 0, 50, 0, 2.20f, 0, 50, 0,
          2.50f, 0, 0, 0))
      .addAnimation("page_ring", pos(
          0.00f, 0, 0, 0,   0.30f, 0, -12, 0, 2.20f, 0, -12, 0,
          2.50f, 0, 0, 0))
      .addAnimation("page_ring", scale(
          0.00f, 1,   0.30f, 0.6f, 2.20f, 0.6f,
          2.50f, 1))
      .build();
}
