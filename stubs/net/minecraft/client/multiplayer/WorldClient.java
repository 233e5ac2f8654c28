// Stand-in for Minecraft 1.12.2's WorldClient (not the game's code): mirrors the integrated server's world as the game's entity tracker does.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.Entity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.registry.EntityRegistry;

public class WorldClient extends World {
    private final WorldServer server;
    private final Map<Integer, Entity> copies = new HashMap<>();

    public WorldClient(WorldServer server) {
        super(server.field_73011_w, true);
        this.server = server;
    }

    /** Blocks are read from the server world. */
    @Override
    public IBlockState func_180495_p(BlockPos pos) {
        return server.func_180495_p(pos);
    }

    /**
     * After a server tick: each server entity of a vanilla class or of a class registered through
     * EntityRegistry gets a client copy (made through its (World) constructor, same id), with its
     * position, last-tick position, motion, rotation, death and every data entry (health too);
     * copies of gone entities are removed. Copies do not tick.
     */
    public void updateFromServer() throws ReflectiveOperationException {
        Set<Integer> present = new HashSet<>();
        for (Entity source : server.field_72996_f) {
            Class<? extends Entity> type = source.getClass();
            if (!type.getName().startsWith("net.minecraft.") && !EntityRegistry.isRegistered(type)) {
                continue;
            }
            Entity copy = copies.get(source.func_145782_y());
            if (copy == null) {
                copy = type.getConstructor(World.class).newInstance(this);
                copy.setEntityId(source.func_145782_y());
                copies.put(source.func_145782_y(), copy);
                field_72996_f.add(copy);
            }
            copy.func_70107_b(source.field_70165_t, source.field_70163_u, source.field_70161_v);
            copy.field_70142_S = source.field_70142_S;
            copy.field_70137_T = source.field_70137_T;
            copy.field_70136_U = source.field_70136_U;
            copy.field_70159_w = source.field_70159_w;
            copy.field_70181_x = source.field_70181_x;
            copy.field_70179_y = source.field_70179_y;
            copy.field_70177_z = source.field_70177_z;
            copy.field_70125_A = source.field_70125_A;
            copy.field_70128_L = source.field_70128_L;
            copy.getDataManager().copyFrom(source.getDataManager());
            present.add(source.func_145782_y());
        }
        copies.keySet().retainAll(present);
        field_72996_f.removeIf(copy -> !present.contains(copy.func_145782_y()));
    }
}
