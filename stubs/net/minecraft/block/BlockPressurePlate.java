// Stand-in for Minecraft 1.12.2's BlockPressurePlate (not the game's code): a wooden or stone plate.
package net.minecraft.block;

public class BlockPressurePlate extends BlockBasePressurePlate {
    public BlockPressurePlate(String name) {
        super(name);
    }
}
