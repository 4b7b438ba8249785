package net.minecraft.world.entity;

/**
 * Stand-in for Minecraft's WalkAnimationState: how far and how fast the legs have swung.
 */
public class WalkAnimationState {

    private float speed;
    private float position;

    /**
     * Factor fixed at 0.4 here, while the game's update takes it as an argument.
     */
    public void update(float targetSpeed) {
        speed += (Math.min(targetSpeed, 1.0F) - speed) * 0.4F;
        position += speed;
    }

    public float speed() { return speed; }
    public float position() { return position; }
}
