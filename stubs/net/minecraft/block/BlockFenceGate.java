// Stand-in for Minecraft 1.12.2's BlockFenceGate (not the game's code): closed it blocks up to 1.5 high, open it lets through.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockFenceGate extends Block {
    public static final PropertyBool field_176466_a = PropertyBool.create("open");
    private static final AxisAlignedBB CLOSED_COLLISION = new AxisAlignedBB(0, 0, 0, 1, 1.5, 1);

    public BlockFenceGate(String name) {
        super(name, Material.WOOD, new AxisAlignedBB(0, 0, 0, 1, 1, 1), field_176466_a);
    }

    @Override
    public boolean func_149730_j(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_176205_b(IBlockAccess world, BlockPos pos) {
        return world.func_180495_p(pos).func_177229_b(field_176466_a);
    }

    @Override
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_177229_b(field_176466_a) ? null : CLOSED_COLLISION;
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        world.func_180501_a(pos, state.func_177226_a(field_176466_a, !state.func_177229_b(field_176466_a)), 3);
        return true;
    }
}
