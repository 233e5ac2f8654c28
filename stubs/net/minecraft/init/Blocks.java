// Stand-in for Minecraft 1.12.2's Blocks (not the game's code): the mod's two blocks and the few the host builds with.
package net.minecraft.init;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.block.BlockPressurePlate;
import net.minecraft.block.BlockPressurePlateWeighted;
import net.minecraft.block.BlockStaticLiquid;
import net.minecraft.block.material.Material;
import net.minecraft.util.math.AxisAlignedBB;

public class Blocks {
    public static final Block field_150350_a = new Block("air", Material.AIR);
    public static final BlockStaticLiquid field_150353_l = new BlockStaticLiquid("lava", Material.field_151587_i);

    public static final Block STONE = new Block("stone", Material.ROCK);
    /**
     * Grass is a plain rock-material block here, unlike the game's own grass block type with grass
     * material.
     */
    public static final Block GRASS = new Block("grass", Material.ROCK);
    public static final BlockBush TALLGRASS = new BlockBush("tallgrass");
    public static final Block STONE_SLAB = new Block("stone_slab", Material.ROCK, new AxisAlignedBB(0, 0, 0, 1, 0.5, 1));
    public static final BlockFenceGate OAK_FENCE_GATE = new BlockFenceGate("oak_fence_gate");
    public static final BlockDoor OAK_DOOR = new BlockDoor("oak_door");
    public static final BlockPressurePlate WOODEN_PRESSURE_PLATE = new BlockPressurePlate("wooden_pressure_plate");
    public static final BlockPressurePlateWeighted LIGHT_WEIGHTED_PRESSURE_PLATE = new BlockPressurePlateWeighted("light_weighted_pressure_plate");
}
