// Stand-in for Minecraft 1.12.2's BlockDoor (not the game's code): closed it blocks, open it lets through. A door is one
// block unless the host sets an upper half (HALF UPPER) above it: that half keeps no open flag of its own (it reads
// closed, as the game's raw state does), and a right-click on it toggles the lower half.
package net.minecraft.block;

import net.minecraft.block.properties.PropertyBool;
import net.minecraft.block.properties.PropertyEnum;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class BlockDoor extends BlockOpenable {
    public static final PropertyBool field_176519_b = PropertyBool.create("open");
    public static final PropertyEnum<EnumDoorHalf> field_176523_O = PropertyEnum.create("half", EnumDoorHalf.class);

    public BlockDoor(String name) {
        super(name, field_176519_b, FULL_BLOCK_AABB, field_176519_b, field_176523_O);
    }

    @Override
    public boolean onBlockActivated(World world, BlockPos pos, IBlockState state, EntityPlayer player) {
        if (state.func_177229_b(field_176523_O) == EnumDoorHalf.UPPER) {
            pos = pos.func_177977_b();
            state = world.func_180495_p(pos);
        }
        return super.onBlockActivated(world, pos, state, player);
    }

    /** LOWER first: the default state is a lower half. */
    public enum EnumDoorHalf {
        LOWER,
        UPPER
    }
}
