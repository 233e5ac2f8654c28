// Stand-in for Minecraft 1.12.2's BlockDoor (not the game's code): one block, no halves; closed it blocks, open it lets through.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class BlockDoor extends Block {
    public static final PropertyBool field_176519_b = PropertyBool.create("open");

    public BlockDoor(String name) {
        super(name, Material.WOOD, new AxisAlignedBB(0, 0, 0, 1, 1, 1), field_176519_b);
    }

    @Override
    public boolean func_149730_j(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_176205_b(IBlockAccess world, BlockPos pos) {
        return world.func_180495_p(pos).func_177229_b(field_176519_b);
    }

    @Override
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_177229_b(field_176519_b) ? null : getBoundingBox(state, world, pos);
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        world.func_180501_a(pos, state.func_177226_a(field_176519_b, !state.func_177229_b(field_176519_b)), 3);
        return true;
    }
}
