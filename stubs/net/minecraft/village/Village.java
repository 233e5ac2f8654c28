// Stand-in for Minecraft 1.12.2's Village (not the game's code): a center, a radius and door positions that the host gives.
package net.minecraft.village;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockDoor;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class Village {
    private final World world;
    private final BlockPos center;
    private final int radius;
    private final List<BlockPos> doors;

    public Village(World world, BlockPos center, int radius, List<BlockPos> doors) {
        this.world = world;
        this.center = center;
        this.radius = radius;
        this.doors = new ArrayList<>(doors);
    }

    public BlockPos func_180608_a() {
        return center;
    }

    public int func_75568_b() {
        return radius;
    }

    /** Live villagers within the radius of the center on x and z, and 4 blocks on y. */
    public int func_75562_e() {
        AxisAlignedBB box = new AxisAlignedBB(
                center.func_177958_n() - radius, center.func_177956_o() - 4, center.func_177952_p() - radius,
                center.func_177958_n() + radius, center.func_177956_o() + 4, center.func_177952_p() + radius);
        return world.func_72872_a(EntityVillager.class, box).size();
    }

    /** The door positions that still hold a door. */
    public int func_75567_c() {
        int count = 0;
        for (BlockPos door : doors) {
            if (world.func_180495_p(door).func_177230_c() instanceof BlockDoor) {
                count++;
            }
        }
        return count;
    }
}
