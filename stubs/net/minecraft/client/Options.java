package net.minecraft.client;

import net.minecraft.client.tutorial.TutorialSteps;

/**
 * Stand-in for Minecraft's Options: the settings the mod and the stand-in read.
 */
public class Options {

    /** The inventory key (E). */
    public int keyInventory = 69;
    public final KeyMapping keyUse = new KeyMapping("key.use", -1);
    public TutorialSteps tutorialStep = TutorialSteps.NONE;
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** 0 is the largest scale that fits the window. */
    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public CameraType getCameraType() { return cameraType; }
    public void setCameraType(CameraType type) { cameraType = type; }
}
