package net.minecraft.client;

/**
 * Stand-in for Minecraft's DeltaTracker: how far between two ticks a frame is.
 */
public interface DeltaTracker {

    DeltaTracker ONE = realtime -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean realtime);
}
