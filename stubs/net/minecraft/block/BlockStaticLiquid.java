// Stand-in for Minecraft 1.12.2's BlockStaticLiquid (not the game's code): still water or lava.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockStaticLiquid extends Block {
    public BlockStaticLiquid(String name, Material material) {
        super(name, material);
    }
}
