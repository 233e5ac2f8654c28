// Stand-in for Minecraft 1.12.2's block states (not the game's code): a block with its property values.
package net.minecraft.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.material.Material;
import net.minecraft.block.properties.IProperty;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.IBlockAccess;

public class BlockStateContainer {

    public static class StateImplementation implements IBlockState {
        private final Block block;
        private final Map<IProperty<?>, Comparable<?>> values;

        public StateImplementation(Block block, Map<IProperty<?>, Comparable<?>> values) {
            this.block = block;
            this.values = values;
        }

        @Override
        public Block func_177230_c() {
            return block;
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T func_177229_b(IProperty<T> property) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot get property " + property.getName() + " of " + block);
            }
            return (T) values.get(property);
        }

        @Override
        public <T extends Comparable<T>, V extends T> IBlockState func_177226_a(IProperty<T> property, V value) {
            if (!values.containsKey(property)) {
                throw new IllegalArgumentException("Cannot set property " + property.getName() + " of " + block);
            }
            // The game checks the value against the property's allowed values and hands back a
            // shared, precomputed state, or this one when the value is unchanged; here each call
            // builds a fresh state, so equal states are not the same object.
            Map<IProperty<?>, Comparable<?>> changed = new HashMap<>(values);
            changed.put(property, value);
            return new StateImplementation(block, changed);
        }

        @Override
        public Material func_185904_a() {
            return block.func_149688_o(this);
        }

        @Override
        public boolean func_185913_b() {
            return block.func_149730_j(this);
        }

        @Override
        public AxisAlignedBB func_185890_d(IBlockAccess world, BlockPos pos) {
            return block.getCollisionBoundingBox(this, world, pos);
        }

        @Override
        public AxisAlignedBB func_185900_c(IBlockAccess world, BlockPos pos) {
            return block.getBoundingBox(this, world, pos);
        }
    }
}
