// Stand-in for Minecraft 1.12.2's RenderManager (not the game's code): only the camera angles the mod reads.
package net.minecraft.client.renderer.entity;

public class RenderManager {

    /** playerViewY: camera yaw, degrees */
    public float field_78735_i;

    /** playerViewX: camera pitch, degrees */
    public float field_78732_j;
}
