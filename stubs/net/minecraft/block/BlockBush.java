// Stand-in for Minecraft 1.12.2's BlockBush (not the game's code): a plant that entities walk through.
package net.minecraft.block;

import net.minecraft.block.material.Material;

public class BlockBush extends Block {
    public BlockBush(String name) {
        super(name, Material.PLANTS);
    }
}
