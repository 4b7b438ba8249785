package net.minecraft.world.inventory;

/**
 * Stand-in for Minecraft's DataSlot: an int a menu keeps in step between server and client.
 */
public abstract class DataSlot {

    public abstract int get();

    public abstract void set(int value);

    public static DataSlot standalone() {
        return new DataSlot() {
            private int value;

            @Override public int get() { return value; }
            @Override public void set(int v) { value = v; }
        };
    }
}
