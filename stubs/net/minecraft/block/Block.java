// Stand-in for Minecraft 1.12.2's Block (not the game's code): a block type with a material and a shape.
package net.minecraft.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.BlockStateContainer;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;
import net.minecraft.world.World;

public class Block {
    public static final AxisAlignedBB FULL_BLOCK_AABB = new AxisAlignedBB(0, 0, 0, 1, 1, 1);

    private final String name;
    protected final Material material;
    /** Block-local shape; the collision box too, unless the material lets entities through. */
    private final AxisAlignedBB shape;
    private final IBlockState defaultState;

    public Block(String name, Material material) {
        this(name, material, FULL_BLOCK_AABB);
    }

    public Block(String name, Material material, AxisAlignedBB shape, IProperty<?>... properties) {
        this.name = name;
        this.material = material;
        this.shape = shape;
        Map<IProperty<?>, Comparable<?>> values = new HashMap<>();
        for (IProperty<?> property : properties) {
            values.put(property, property instanceof PropertyEnum
                    ? ((PropertyEnum<?>) property).getAllowedValues().iterator().next() : Boolean.FALSE);
        }
        this.defaultState = new BlockStateContainer.StateImplementation(this, values);
    }

    public IBlockState getDefaultState() {
        return defaultState;
    }

    @Deprecated
    public Material func_149688_o(IBlockState state) {
        return material;
    }

    /** An opaque full cube: solid material and a full shape. */
    public boolean func_149730_j(IBlockState state) {
        return material.func_76220_a() && shape == FULL_BLOCK_AABB;
    }

    public boolean func_176200_f(IBlockAccess world, BlockPos pos) {
        return world.func_180495_p(pos).func_185904_a().isReplaceable();
    }

    public boolean func_176205_b(IBlockAccess world, BlockPos pos) {
        return !material.func_76230_c();
    }

    /**
     * The game's base Block returns the shape box whatever the material, and only subclasses such
     * as plants, liquids and air return none; here every non-blocking material gives null.
     */
    public AxisAlignedBB getCollisionBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return material.func_76230_c() ? shape : null;
    }

    public AxisAlignedBB getBoundingBox(IBlockState state, IBlockAccess world, BlockPos pos) {
        return shape;
    }

    /** A player's right-click on the block; true when the block reacted. */
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
