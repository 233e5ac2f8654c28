// Stand-in for Minecraft 1.12.2's IBlockProperties (not the game's code).
package net.minecraft.block.state;

import net.minecraft.block.material.Material;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public interface IBlockProperties {
    Material func_185904_a();

    boolean func_185913_b();

    /** Block-local collision box, or null when nothing blocks. */
    AxisAlignedBB func_185890_d(IBlockAccess world, BlockPos pos);

    /** Block-local shape box, never null. */
    AxisAlignedBB func_185900_c(IBlockAccess world, BlockPos pos);
}
