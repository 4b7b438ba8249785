package net.minecraft.network.syncher;

/**
 * Stand-in for Minecraft's EntityDataSerializers: the synced field types the mod uses.
 */
public final class EntityDataSerializers {

    private EntityDataSerializers() {}

    /**
     * Each holds only a class here, no stream codec.
     */
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>(Integer.class);
    public static final EntityDataSerializer<Byte> BYTE = new EntityDataSerializer<>(Byte.class);
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>(Boolean.class);
    public static final EntityDataSerializer<Float> FLOAT = new EntityDataSerializer<>(Float.class);
}
