// Stand-in for Minecraft 1.12.2's BlockBasePressurePlate (not the game's code): a thin plate with no collision box.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public abstract class BlockBasePressurePlate extends Block {
    public BlockBasePressurePlate(String name) {
        super(name, Material.WOOD, new AxisAlignedBB(0.0625, 0, 0.0625, 0.9375, 0.0625, 0.9375));
    }

    @Override
    public boolean func_176205_b(IBlockAccess world, BlockPos pos) {
        return true;
    }

    @Override
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return null;
    }
}
