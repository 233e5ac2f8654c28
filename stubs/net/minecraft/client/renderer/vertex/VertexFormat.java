// Stand-in for Minecraft 1.12.2's VertexFormat (not the game's code): only a type; the stand-in renderer records position and colour whatever the format.
package net.minecraft.client.renderer.vertex;

public class VertexFormat {
}
