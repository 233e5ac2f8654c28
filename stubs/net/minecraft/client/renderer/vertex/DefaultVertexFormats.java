// Stand-in for Minecraft 1.12.2's DefaultVertexFormats (not the game's code): the one format the mod names.
package net.minecraft.client.renderer.vertex;

public class DefaultVertexFormats {

    /** POSITION_COLOR */
    public static final VertexFormat field_181706_f = new VertexFormat();
}
