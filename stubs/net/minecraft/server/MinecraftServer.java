// Stand-in for Minecraft 1.12.2's MinecraftServer (not the game's code): its worlds and the server tick.
package net.minecraft.server;

import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.gameevent.TickEvent;

public class MinecraftServer {
    public WorldServer[] field_71305_c;

    /** Starts a server over the given worlds; FMLCommonHandler reports it from now on. */
    public MinecraftServer(WorldServer... worlds) {
        this.field_71305_c = worlds;
        FMLCommonHandler.instance().handleServerStarting(this);
    }

    /** ServerTickEvent START, a tick of each world, ServerTickEvent END. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        for (WorldServer world : field_71305_c) {
            world.tick();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
    }
}
