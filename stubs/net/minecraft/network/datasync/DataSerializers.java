// Stand-in for Minecraft 1.12.2's DataSerializers (not the game's code).
package net.minecraft.network.datasync;

public class DataSerializers {
    public static final DataSerializer<Integer> field_187192_b = new DataSerializer<Integer>() { };
    public static final DataSerializer<String> field_187194_d = new DataSerializer<String>() { };
    public static final DataSerializer<Float> FLOAT = new DataSerializer<Float>() { };
}
