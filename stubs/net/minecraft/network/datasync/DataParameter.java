// Stand-in for Minecraft 1.12.2's DataParameter (not the game's code): a key into an entity's synced data.
package net.minecraft.network.datasync;

public class DataParameter<T> {
    private final int id;

    public DataParameter(int id, DataSerializer<T> serializer) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
