// Stand-in for Minecraft 1.12.2's Minecraft client (not the game's code): the client world, the player, the font, the open screen and one rendered frame.
package net.minecraft.client;

import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.GuiScreen;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderGlobal;
import net.minecraft.client.renderer.entity.RenderManager;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.common.MinecraftForge;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    public WorldClient field_71441_e;
    public EntityPlayerSP field_71439_g;
    public FontRenderer field_71466_p = new FontRenderer();
    public GuiScreen currentScreen;
    private final RenderManager renderManager = new RenderManager();
    private final RenderGlobal renderGlobal = new RenderGlobal();

    public static Minecraft func_71410_x() {
        return INSTANCE;
    }

    public RenderManager func_175598_ae() {
        return renderManager;
    }

    /** Closes the open screen through its onGuiClosed, then shows the new one (null: none). */
    public void displayGuiScreen(GuiScreen screen) {
        if (currentScreen != null) {
            currentScreen.func_146281_b();
        }
        currentScreen = screen;
    }

    /** One frame: after the world, RenderWorldLastEvent with the partial tick. */
    public void renderFrame(float partialTicks) {
        MinecraftForge.EVENT_BUS.post(new RenderWorldLastEvent(renderGlobal, partialTicks));
    }
}
