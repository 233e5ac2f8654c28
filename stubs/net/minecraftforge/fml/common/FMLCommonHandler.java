// Stand-in for Forge 1.12.2's FMLCommonHandler (not Forge's code): knows the running server.
package net.minecraftforge.fml.common;

import net.minecraft.server.MinecraftServer;

public class FMLCommonHandler {
    private static final FMLCommonHandler INSTANCE = new FMLCommonHandler();

    private MinecraftServer server;

    public static FMLCommonHandler instance() {
        return INSTANCE;
    }

    public void handleServerStarting(MinecraftServer server) {
        this.server = server;
    }

    /** The running server, null before one runs. */
    public MinecraftServer getMinecraftServerInstance() {
        return server;
    }
}
