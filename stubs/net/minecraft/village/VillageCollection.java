// Stand-in for Minecraft 1.12.2's VillageCollection (not the game's code): the world's list of villages.
package net.minecraft.village;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.math.BlockPos;

public class VillageCollection {
    private final List<Village> villages = new ArrayList<>();

    public List<Village> func_75540_b() {
        return villages;
    }

    /** The nearest village whose center lies within radius plus its own radius of pos, or null. */
    public Village func_176056_a(BlockPos pos, int radius) {
        Village nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (Village village : villages) {
            double distance = Math.sqrt(village.func_180608_a().func_177951_i(pos));
            if (distance <= radius + village.func_75568_b() && distance < nearestDistance) {
                nearest = village;
                nearestDistance = distance;
            }
        }
        return nearest;
    }
}
