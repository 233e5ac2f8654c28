// Stand-in for Minecraft 1.12.2's FontRenderer (not the game's code): 6 pixels a character; each drawn string is recorded in RenderLog.
package net.minecraft.client.gui;

import net.minecraft.client.renderer.RenderLog;

public class FontRenderer {

    /** getStringWidth */
    public int func_78256_a(String text) {
        return text == null ? 0 : 6 * text.length();
    }

    /** drawString without shadow; returns the end x */
    public int func_78276_b(String text, int x, int y, int color) {
        RenderLog.addText(text, x, y, color);
        return x + func_78256_a(text);
    }
}
