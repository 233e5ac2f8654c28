// Stand-in for Minecraft 1.12.2's BlockDoor (not the game's code): one block, no halves; closed it blocks, open it lets through.
package net.minecraft.block;

import net.minecraft.block.properties.PropertyBool;

public class BlockDoor extends BlockOpenable {
    public static final PropertyBool field_176519_b = PropertyBool.create("open");

    public BlockDoor(String name) {
        super(name, field_176519_b, FULL_BLOCK_AABB);
    }
}
