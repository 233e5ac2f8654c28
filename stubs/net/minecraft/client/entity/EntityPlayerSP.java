// Stand-in for Minecraft 1.12.2's EntityPlayerSP (not the game's code): the client's own player, which is the camera.
package net.minecraft.client.entity;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.world.World;

public class EntityPlayerSP extends EntityPlayer {
    public EntityPlayerSP(World world) {
        super(world);
    }
}
