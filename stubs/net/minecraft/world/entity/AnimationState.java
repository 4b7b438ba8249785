package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's AnimationState: when a client-side animation started, if it runs.
 */
public class AnimationState {

    private int startTick = Integer.MIN_VALUE;

    public void start(int tick) {
        startTick = tick;
    }

    public void startIfStopped(int tick) {
        if (!isStarted()) start(tick);
    }

    public void animateWhen(boolean condition, int tick) {
        if (condition) startIfStopped(tick);
        else stop();
    }

    public void stop() {
        startTick = Integer.MIN_VALUE;
    }

    public boolean isStarted() {
        return startTick != Integer.MIN_VALUE;
    }

    public void copyFrom(AnimationState other) {
        startTick = other.startTick;
    }

    public int startTick() {
        return startTick;
    }
}
