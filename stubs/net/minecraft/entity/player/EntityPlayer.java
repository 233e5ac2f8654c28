// Stand-in for Minecraft 1.12.2's EntityPlayer (not the game's code): a player that can right-click a block.
package net.minecraft.entity.player;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class EntityPlayer extends EntityLivingBase {

    public EntityPlayer(World world) {
        super(world);
    }

    /** Posts RightClickBlock, then, unless cancelled, lets the block react (a gate or door toggles). */
    public boolean rightClickBlock(BlockPos pos) {
        if (MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(this, pos))) {
            return false;
        }
        IBlockState state = field_70170_p.func_180495_p(pos);
        return state.func_177230_c().onBlockActivated(field_70170_p, pos, state, this);
    }
}
