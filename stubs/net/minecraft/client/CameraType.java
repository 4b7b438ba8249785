package net.minecraft.client;

/**
 * Stand-in for Minecraft's CameraType.
 */
public enum CameraType {
    FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT
}
