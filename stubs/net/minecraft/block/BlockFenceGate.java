// Stand-in for Minecraft 1.12.2's BlockFenceGate (not the game's code): closed it blocks up to 1.5 high, open it lets through.
package net.minecraft.block;

import net.minecraft.block.properties.PropertyBool;
import net.minecraft.util.math.AxisAlignedBB;

public class BlockFenceGate extends BlockOpenable {
    public static final PropertyBool field_176466_a = PropertyBool.create("open");

    public BlockFenceGate(String name) {
        super(name, field_176466_a, new AxisAlignedBB(0, 0, 0, 1, 1.5, 1), field_176466_a);
    }
}
