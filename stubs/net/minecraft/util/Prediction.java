package net.minecraft.util;

/**
 * Stand-in for Minecraft's Prediction: whether an inventory change is also predicted by the client.
 */
public enum Prediction {
    SERVER_ONLY, CLIENT_AND_SERVER
}
