package com.pridatra.arcane.client.boss;

import com.pridatra.arcane.ArcaneMod;

import net.minecraft.client.animation.KeyframeAnimation;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;

/**
 * Hand-built rig; the baked keyframe animations are applied on top of the walk and hover motion.
 */
public class ArchivistModel extends EntityModel<ArchivistRenderState> {
    /**
     * This id must match the layer registered in ArchivistClient.registerLayers and baked by the
     * renderer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ArcaneMod.id("archivist"), "main");
    /**
     * Number of page_N parts built in the ring. With 6 they sit 60 degrees apart.
     */
    public static final int PAGES = 6;

    private final ModelPart head;
    private final ModelPart skirt;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart body;
    private final KeyframeAnimation idle;
    private final KeyframeAnimation storm;
    private final KeyframeAnimation erasure;
    private final KeyframeAnimation recall;
    private final KeyframeAnimation slam;
    private final KeyframeAnimation index;
    private final KeyframeAnimation transition;
    private final KeyframeAnimation stagger;

    /**
     * Part names here must match those created in createLayer. Head and both arms are children of
     * body, so they follow its yaw.
     */
    public ArchivistModel(ModelPart root) {
        super(root);
        ModelPart main = root.getChild("root");
        this.body = main.getChild("body");
        this.head = body.getChild("head");
        this.skirt = main.getChild("skirt");
        this.rightArm = body.getChild("right_arm");
        this.leftArm = body.getChild("left_arm");
        // Each model instance bakes its own clips against its own root, so the renderer's main and
        // emissive models animate independently.
        this.idle = ArchivistAnimations.IDLE.bake(root);
        this.storm = ArchivistAnimations.STORM.bake(root);
        this.erasure = ArchivistAnimations.ERASURE.bake(root);
        this.recall = ArchivistAnimations.RECALL.bake(root);
        this.slam = ArchivistAnimations.SLAM.bake(root);
        this.index = ArchivistAnimations.INDEX.bake(root);
        this.transition = ArchivistAnimations.TRANSITION.bake(root);
        this.stagger = ArchivistAnimations.STAGGER.bake(root);
    }

    // The Archivist model: a hooded scholar with a skirt, a quill in the right hand, an open
    // tome across the chest, books on the back and a ring of pages above the head.
    public static LayerDefinition createLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // All parts hang off this origin, placed at the feet.
        PartDefinition base = root.addOrReplaceChild("root", CubeListBuilder.create(),
                PartPose.offset(0, 24, 0));

        // Skirt with a wider hem at its bottom.
        PartDefinition skirt = base.addOrReplaceChild("skirt",
                CubeListBuilder.create().texOffs(0, 36).addBox(-6, 0, -4, 12, 11, 8),
                PartPose.offset(0, -12, 0));
        // The ZERO pose ties the hem to the skirt, so it sways with it.
        skirt.addOrReplaceChild("hem",
                CubeListBuilder.create().texOffs(40, 36).addBox(-7, 8, -5, 14, 4, 10),
                PartPose.ZERO);

        // Body: the upper half; head, arms, tome and books are its children.
        PartDefinition body = base.addOrReplaceChild("body",
                CubeListBuilder.create().texOffs(0, 16).addBox(-5, -12, -3, 10, 12, 6),
                PartPose.offset(0, -12, 0));
        // Mantle across the shoulders.
        body.addOrReplaceChild("mantle",
                CubeListBuilder.create().texOffs(32, 16).addBox(-7, -12.5F, -4, 14, 5, 8),
                PartPose.ZERO);

        // Head: face plus an inflated hood layer over it.
        PartDefinition head = body.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(0, 0).addBox(-4, -8, -4, 8, 8, 8)
                        .texOffs(32, 0).addBox(-4, -8, -4, 8, 8, 8, new CubeDeformation(0.6F)),
                PartPose.offset(0, -12, 0));
        // hood_tip: a small tilted point on top of the hood.
        head.addOrReplaceChild("hood_tip",
                CubeListBuilder.create().texOffs(64, 0).addBox(-1.5F, -4, -1.5F, 3, 4, 3),
                PartPose.offsetAndRotation(0, -8.2F, 2.6F, -0.6F, 0, 0));

        // Arms, each with a cuff and a hand.
        PartDefinition rightArm = body.addOrReplaceChild("right_arm",
                CubeListBuilder.create().texOffs(80, 16).addBox(-2, -1, -2, 4, 13, 4),
                PartPose.offsetAndRotation(-7, -11, 0, -0.10F, 0, 0.12F));
        // Cuffs and hands have no pose of their own and follow the arm swing.
        rightArm.addOrReplaceChild("right_cuff",
                CubeListBuilder.create().texOffs(88, 36).addBox(-2.5F, 8, -2.5F, 5, 5, 5),
                PartPose.ZERO);
        rightArm.addOrReplaceChild("right_hand",
                CubeListBuilder.create().texOffs(112, 16).addBox(-1.5F, 12, -1.5F, 3, 3, 3),
                PartPose.ZERO);
        // The quill: a long thin shaft held in the right hand, with its vane at the top.
        PartDefinition quill = rightArm.addOrReplaceChild("quill",
                CubeListBuilder.create().texOffs(52, 56).addBox(-0.5F, -21, -0.5F, 1, 25, 1,
                        new CubeDeformation(0.2F)),
                PartPose.offsetAndRotation(0, 13.5F, -0.5F, 0, 0, -0.12F));
        // The quill's zRot of -0.12 cancels the right arm's 0.12, so quill and vane stay upright
        // relative to the body. Its pivot at y 13.5 sits at the hand.
        quill.addOrReplaceChild("vane",
                CubeListBuilder.create().texOffs(56, 56).addBox(-3, -21, -0.5F, 6, 14, 1),
                PartPose.ZERO);
        PartDefinition leftArm = body.addOrReplaceChild("left_arm",
                CubeListBuilder.create().texOffs(96, 16).addBox(-2, -1, -2, 4, 13, 4),
                PartPose.offsetAndRotation(7, -11, 0, -0.75F, -0.25F, -0.10F));
        leftArm.addOrReplaceChild("left_cuff",
                CubeListBuilder.create().texOffs(108, 36).addBox(-2.5F, 8, -2.5F, 5, 5, 5),
                PartPose.ZERO);
        leftArm.addOrReplaceChild("left_hand",
                CubeListBuilder.create().texOffs(112, 24).addBox(-1.5F, 12, -1.5F, 3, 3, 3),
                PartPose.ZERO);

        // Tome: an open book in front of the chest; a spine with two covers, each carrying pages.
        PartDefinition tome = body.addOrReplaceChild("tome",
                CubeListBuilder.create().texOffs(80, 0).addBox(-1, -4.5F, -0.5F, 2, 9, 1),
                PartPose.offsetAndRotation(4, -4.5F, -7.5F, -0.85F, 3.5415928F, 0));
        // The tome is turned by 3.5415928 rad, half a turn plus 0.4. The covers open by 0.30 rad
        // on each side of the spine.
        PartDefinition coverL = tome.addOrReplaceChild("cover_left",
                CubeListBuilder.create().texOffs(0, 56).addBox(-6, -4.5F, -0.5F, 6, 9, 1),
                PartPose.offsetAndRotation(-1, 0, 0, 0, -0.30F, 0));
        coverL.addOrReplaceChild("pages_left",
                CubeListBuilder.create().texOffs(28, 56).addBox(-5.5F, -4, -1.5F, 5, 8, 1),
                PartPose.ZERO);
        PartDefinition coverR = tome.addOrReplaceChild("cover_right",
                CubeListBuilder.create().texOffs(14, 56).addBox(0, -4.5F, -0.5F, 6, 9, 1),
                PartPose.offsetAndRotation(1, 0, 0, 0, 0.30F, 0));
        coverR.addOrReplaceChild("pages_right",
                CubeListBuilder.create().texOffs(40, 56).addBox(0.5F, -4, -1.5F, 5, 8, 1),
                PartPose.ZERO);

        // Three differently-sized books on the upper back, slightly tilted.
        PartDefinition books = body.addOrReplaceChild("back_books", CubeListBuilder.create(),
                PartPose.offset(0, -16, 4.5F));
        books.addOrReplaceChild("book_a",
                CubeListBuilder.create().texOffs(80, 56).addBox(-1.5F, -4.5F, 0, 3, 9, 6),
                PartPose.offsetAndRotation(-3, 0, 0, 0, 0, 0.10F));
        books.addOrReplaceChild("book_b",
                CubeListBuilder.create().texOffs(98, 56).addBox(-1.5F, -3.5F, 0.5F, 3, 7, 5),
                PartPose.offsetAndRotation(0.3F, 0.6F, 0, 0, 0, -0.04F));
        books.addOrReplaceChild("book_c",
                CubeListBuilder.create().texOffs(80, 72).addBox(-1, -4, 0, 2, 8, 5),
                PartPose.offsetAndRotation(3.2F, 0, 0.2F, 0, 0, -0.14F));

        // Page ring above the head: PAGES sheets evenly spaced on a circle of radius 7.5,
        // each turned to face outward, alternating slightly up and down.
        PartDefinition ring = base.addOrReplaceChild("page_ring", CubeListBuilder.create(),
                PartPose.offset(0, -37, 0));
        // The angle steps by 2π / PAGES. With 6, page 1 sits at x 6.5, y 0.8, z 3.75. Height
        // alternates between -0.8 and +0.8, which stays even around the ring only when PAGES is
        // even.
        for (int i = 0; i < PAGES; i++) {
            // A y rotation equal to this angle turns each sheet's face outward.
            float a = i * Mth.TWO_PI / PAGES;
            ring.addOrReplaceChild("page_" + i,
                    CubeListBuilder.create().texOffs(70, 56).addBox(-2, -2.5F, -0.5F, 4, 5, 1),
                    PartPose.offsetAndRotation(Mth.sin(a) * 7.5F, (i % 2) * 1.6F - 0.8F,
                            Mth.cos(a) * 7.5F, -0.35F, a, 0.12F));
        }

        // The 128 by 128 sheet must match the texture size, and every texOffs above must fit
        // inside it.
        return LayerDefinition.create(mesh, 128, 128);
    }

    @Override
    public void setupAnim(ArchivistRenderState state) {
        // super resets every part to its default pose, so the += below starts from rest each frame
        // instead of building up.
        super.setupAnim(state);
        float age = state.ageInTicks;

        // Walking and hovering are exclusive; the keyframe animations are applied on top.
        if (!state.hovering) {
            // walk drive: scaled by stride amount so standing still returns to rest; the arms
            // only swing while not casting.
            float swing = state.walkAnimationPos * 0.55F;
            // Capped at 1 so fast movement doesn't exaggerate the sway. Zero speed gives the rest
            // pose.
            float amount = Math.min(1.0F, state.walkAnimationSpeed);
            this.skirt.zRot += Mth.sin(swing) * 0.07F * amount;
            // abs keeps this tilt on one side only, peaking twice per stride.
            this.skirt.xRot += Math.abs(Mth.cos(swing)) * 0.05F * amount;
            this.body.yRot += Mth.sin(swing) * 0.06F * amount;
            if (!state.casting) {
                this.rightArm.xRot += Mth.cos(swing) * 0.35F * amount;
                // The left arm swings opposite to the right arm, at less than half its size.
                this.leftArm.xRot -= Mth.cos(swing) * 0.15F * amount;
            }
        } else {
            // hover drive: the skirt billows slowly.
            this.skirt.xRot += 0.12F + Mth.sin(age * 0.21F) * 0.06F;
            // The line above keeps skirt xRot between 0.06 and 0.18 rad, so it never crosses zero
            // while hovering.
            this.skirt.zRot += Mth.cos(age * 0.17F) * 0.05F;
        }

        // Clips are applied after the procedural motion, and each runs only while its
        // AnimationState is started. Their poses add to what is already set.
        this.idle.apply(state.idle, age);
        this.storm.apply(state.storm, age);
        this.erasure.apply(state.erasure, age);
        this.recall.apply(state.recall, age);
        this.slam.apply(state.slam, age);
        this.index.apply(state.index, age);
        this.transition.apply(state.transition, age);
        this.stagger.apply(state.stagger, age);

        // The head follows the look direction, damped while casting.
        float look = state.casting ? 0.4F : 1;
        // yRot and xRot arrive in degrees. While casting they are scaled to 0.4, so a 50 degree
        // turn shows as 20. Applied last, this adds to any clip pose on the head.
        this.head.yRot += state.yRot * Mth.DEG_TO_RAD * look;
        this.head.xRot += state.xRot * Mth.DEG_TO_RAD * look;
    }
}
