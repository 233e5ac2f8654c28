// Stand-in for Minecraft 1.12.2's WorldServer (not the game's code): a server world that ticks its entities.
package net.minecraft.world;

import java.util.ArrayList;

import net.minecraft.entity.Entity;

public class WorldServer extends World {

    public WorldServer(int dimension) {
        super(new WorldProvider(dimension), false);
    }

    /** One tick: the time advances, every loaded entity updates, dead ones are dropped. */
    public void tick() {
        totalWorldTime++;
        for (Entity entity : new ArrayList<>(field_72996_f)) {
            if (!entity.field_70128_L) {
                entity.func_70071_h_();
            }
        }
        field_72996_f.removeIf(entity -> entity.field_70128_L);
    }
}
