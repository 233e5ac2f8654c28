// Stand-in for Minecraft 1.12.2's RenderGlobal (not the game's code): only a type, the context of RenderWorldLastEvent.
package net.minecraft.client.renderer;

public class RenderGlobal {
}
