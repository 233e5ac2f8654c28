// Stand-in for Forge 1.12.2's PlayerInteractEvent (not Forge's code): a player's interaction with a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.Cancelable;

public class PlayerInteractEvent extends LivingEvent {
    private final BlockPos pos;

    public PlayerInteractEvent(EntityPlayer player, BlockPos pos) {
        super(player);
        this.pos = pos;
    }

    public World getWorld() {
        return getEntity().field_70170_p;
    }

    public BlockPos getPos() {
        return pos;
    }

    /** Posted when a player right-clicks a block, before the block reacts. */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(EntityPlayer player, BlockPos pos) {
            super(player, pos);
        }
    }
}
