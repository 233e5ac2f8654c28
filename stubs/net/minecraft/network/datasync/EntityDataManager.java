// Stand-in for Minecraft 1.12.2's EntityDataManager (not the game's code): the entity's synced values, copied to the client copy by the host.
package net.minecraft.network.datasync;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.Entity;

public class EntityDataManager {
    private static int nextId;

    private final Map<DataParameter<?>, Object> entries = new LinkedHashMap<>();

    /** A new key; keys are told apart by identity, the id only names them. */
    public static <T> DataParameter<T> func_187226_a(Class<? extends Entity> clazz, DataSerializer<T> serializer) {
        return new DataParameter<>(nextId++, serializer);
    }

    public <T> void func_187214_a(DataParameter<T> key, T value) {
        if (entries.containsKey(key)) {
            throw new IllegalArgumentException("Duplicate id value for " + key.getId());
        }
        entries.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T func_187225_a(DataParameter<T> key) {
        if (!entries.containsKey(key)) {
            throw new IllegalArgumentException("Unregistered data parameter " + key.getId());
        }
        return (T) entries.get(key);
    }

    public <T> void func_187227_b(DataParameter<T> key, T value) {
        func_187225_a(key);
        entries.put(key, value);
    }

    /** Copies every entry of the server entity's data, as the game's sync does. */
    public void copyFrom(EntityDataManager source) {
        entries.putAll(source.entries);
    }
}
