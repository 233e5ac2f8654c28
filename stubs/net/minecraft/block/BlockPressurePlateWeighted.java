// Stand-in for Minecraft 1.12.2's BlockPressurePlateWeighted (not the game's code): a weighted plate, no collision box.
package net.minecraft.block;

public class BlockPressurePlateWeighted extends BlockBasePressurePlate {
    public BlockPressurePlateWeighted(String name) {
        super(name);
    }
}
