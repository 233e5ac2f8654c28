// Stand-in helper (not a game class): what the stand-in's fence gate and door share. Closed, the block
// blocks with its collision box; open, it lets entities through; a right-click toggles it.
package net.minecraft.block;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public abstract class BlockOpenable extends Block {
    private final PropertyBool open;
    private final AxisAlignedBB closedCollision;

    /** properties: all of the block's, open among them. */
    protected BlockOpenable(String name, PropertyBool open, AxisAlignedBB closedCollision, IProperty<?>... properties) {
        super(name, Material.WOOD, FULL_BLOCK_AABB, properties);
        this.open = open;
        this.closedCollision = closedCollision;
    }

    @Override
    public boolean func_149730_j(IBlockState state) {
        return false;
    }

    @Override
    public boolean func_176205_b(IBlockAccess world, BlockPos pos) {
        return world.func_180495_p(pos).func_177229_b(open);
    }

    @Override
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return state.func_177229_b(open) ? null : closedCollision;
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        world.func_180501_a(pos, state.func_177226_a(open, !state.func_177229_b(open)), 3);
        return true;
    }
}
