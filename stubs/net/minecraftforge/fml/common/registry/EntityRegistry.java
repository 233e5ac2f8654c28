// Stand-in for Forge 1.12.2's EntityRegistry (not Forge's code): records the mod's entity classes.
package net.minecraftforge.fml.common.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.entity.Entity;
import net.minecraft.util.ResourceLocation;

/**
 * Keeps only a label per class; Forge builds and registers a full entity entry.
 */
public class EntityRegistry {
    private static final Map<Class<? extends Entity>, String> REGISTERED = new LinkedHashMap<>();

    public static void registerModEntity(ResourceLocation registryName, Class<? extends Entity> entityClass, String entityName,
                                         int id, Object mod, int trackingRange, int updateFrequency, boolean sendsVelocityUpdates) {
        REGISTERED.put(entityClass, registryName + " (id " + id + ", tracked to " + trackingRange + " blocks)");
    }

    public static boolean isRegistered(Class<? extends Entity> entityClass) {
        return REGISTERED.containsKey(entityClass);
    }
}
