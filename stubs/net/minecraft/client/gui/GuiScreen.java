// Stand-in for Minecraft 1.12.2's GuiScreen (not the game's code): a screen that can be closed.
package net.minecraft.client.gui;

/** A screen; the game calls onGuiClosed when another screen replaces it. */
public class GuiScreen {

    /** onGuiClosed: called when the screen closes. Does nothing here. */
    public void func_146281_b() {
    }
}
