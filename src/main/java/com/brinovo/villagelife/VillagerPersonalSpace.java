package com.brinovo.villagelife;

import java.util.List;

import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Villager Personal Space System
 *
 * - Villagers keep personal space from each other, limited by nearby walls
 * - Stationary villagers give right-of-way to moving ones
 * - Gentle, capped push forces
 */
public class VillagerPersonalSpace {

    // Maximum height difference to consider (villagers on different heights don't interact)
    private static final double MAX_HEIGHT_DIFF = 0.5;

    // Hard minimum distance - physical collision prevention
    private static final double HARD_MIN_DISTANCE = 0.65;

    // Wall clearance - keep this distance from walls
    private static final double WALL_CLEARANCE = 0.35;

    // Minimum velocity to be considered "actively moving"
    private static final double MOTION_THRESHOLD = 0.01;

    // Velocity damping when reversing direction
    private static final double DAMPING = 0.6;

    // Number of directions to scan for walls
    private static final int SCAN_DIRECTIONS = 8;

    @SubscribeEvent
    public void onVillagerUpdate(LivingEvent.LivingUpdateEvent event) {
        if (event.getEntity().field_70170_p.field_72995_K) {
            return;
        }

        if (!(event.getEntity() instanceof EntityVillager)) {
            return;
        }

        EntityVillager villager = (EntityVillager) event.getEntity();
        World world = villager.field_70170_p;

        double personalSpace = VillageLifeConfig.villagerPersonalSpace;

        // Scan all directions for walls and calculate maximum safe push without collision
        double[] availableSpace = scanAvailableSpace(villager, world, personalSpace);
        // The array order is +X, -X, +Z, -Z, as filled in by scanAvailableSpace.
        double maxPushPosX = availableSpace[0];
        double maxPushNegX = availableSpace[1];
        double maxPushPosZ = availableSpace[2];
        double maxPushNegZ = availableSpace[3];

        // Check if this villager is actively moving
        boolean isMoving = isActivelyMoving(villager);

        // Build search area - grown bounding box (wall scanning handles direction safety)
        AxisAlignedBB searchBox = villager.func_174813_aQ().func_72314_b(
                personalSpace + 0.5, // Slightly larger than personal space for early detection
                1.0,
                personalSpace + 0.5
        );

        // The search box also contains this villager, which is skipped by id below.
        List<EntityVillager> nearbyVillagers = world.func_72872_a(EntityVillager.class, searchBox);

        double pushX = 0.0;
        double pushZ = 0.0;

        for (EntityVillager other : nearbyVillagers) {
            if (other.func_145782_y() == villager.func_145782_y()) {
                continue;
            }

            // Check height difference first
            double dx = villager.field_70165_t - other.field_70165_t;
            double dy = villager.field_70163_u - other.field_70163_u;
            double dz = villager.field_70161_v - other.field_70161_v;
            // Distance is measured only horizontally. Height is handled by the dy check below.
            double distance = Math.sqrt(dx * dx + dz * dz);

            // Skip if villagers are on different heights
            if (Math.abs(dy) > MAX_HEIGHT_DIFF) {
                continue;
            }

            // If within personal space
            if (distance < personalSpace) {
                boolean otherIsMoving = isActivelyMoving(other);
                double pushStrength = 0.0;

                // If centered on other villager, push in deterministic direction based on entity ID
                if (distance < 0.05) {
                    // Deterministic push direction based on villager ID to prevent stacking
                    double angle = (villager.func_145782_y() * 0.1) % (2 * Math.PI);
                    // This branch also prevents division by a near-zero distance below. For
                    // example, id 7 gives an angle of 0.7 rad and a push of 0.15. The final
                    // velocity clamp limits it to 0.12.
                    pushX += Math.cos(angle) * 0.15;
                    pushZ += Math.sin(angle) * 0.15;
                    continue;
                }

                // Normalize direction components
                double dirX = dx / distance;
                // dx and dz point from the other villager to this one, so a positive strength
                // pushes this villager away.
                double dirZ = dz / distance;

                // Calculate push strength based on scenario
                if (distance < HARD_MIN_DISTANCE) {
                    // Very close - always push hard regardless of who's moving
                    pushStrength = 0.12;
                } else {
                    // Moderate distance - use scenario logic
                    if (otherIsMoving && !isMoving) {
                        // I'm stopped, other is walking - need to get out of way
                        double urgency = 1.0 - (distance / personalSpace);
                        // Urgency rises linearly as the gap closes. For example, with personal
                        // space 1.5 and distance 1.0, urgency is 0.333 and the push is 0.033.
                        pushStrength = 0.10 * urgency;
                    } else if (isMoving && !otherIsMoving) {
                        // I'm walking, other is stopped - they need to yield
                        // Don't push, they'll handle it
                        pushStrength = 0.0;
                    } else if (!isMoving && !otherIsMoving) {
                        // Both stopped - gentle separation
                        double urgency = 1.0 - (distance / personalSpace);
                        // Squaring makes the push fade quickly with distance. For example, urgency
                        // 0.333 gives 0.03 x 0.111 = 0.0033.
                        pushStrength = 0.03 * (urgency * urgency);
                    } else {
                        // Both moving - moderate push to maintain spacing
                        double urgency = 1.0 - (distance / personalSpace);
                        pushStrength = 0.04 * urgency;
                    }
                }

                // Apply push force
                pushX += dirX * pushStrength;
                pushZ += dirZ * pushStrength;
            }
        }

        // Clamp push to available space in each direction (prevent wall collision)
        if (pushX > 0) {
            // Only half of the free space is used. For example, a wall limit of 0.4 caps the push
            // at 0.2.
            pushX = Math.min(pushX, maxPushPosX * 0.5);
        } else if (pushX < 0) {
            pushX = Math.max(pushX, -maxPushNegX * 0.5);
        }
        if (pushZ > 0) {
            pushZ = Math.min(pushZ, maxPushPosZ * 0.5);
        } else if (pushZ < 0) {
            pushZ = Math.max(pushZ, -maxPushNegZ * 0.5);
        }

        // Apply the calculated push with damping on reversal
        if (Math.abs(pushX) > 0.001 || Math.abs(pushZ) > 0.001) {
            // Apply directional damping if changing direction
            if (pushX != 0 && Math.signum(villager.field_70159_w) != Math.signum(pushX) && Math.abs(villager.field_70159_w) > 0.001) {
                // Damping is applied before the push is added, so an opposing velocity is shrunk
                // first and the push then turns it around sooner.
                villager.field_70159_w *= DAMPING;
            }
            if (pushZ != 0 && Math.signum(villager.field_70179_y) != Math.signum(pushZ) && Math.abs(villager.field_70179_y) > 0.001) {
                villager.field_70179_y *= DAMPING;
            }

            villager.field_70159_w += pushX;
            villager.field_70179_y += pushZ;

            // Clamp max velocity to prevent launching
            double maxVel = 0.12;
            // Both axes are clamped to plus or minus 0.12 after the push, whatever the sum of
            // pushes was.
            villager.field_70159_w = Math.max(-maxVel, Math.min(maxVel, villager.field_70159_w));
            villager.field_70179_y = Math.max(-maxVel, Math.min(maxVel, villager.field_70179_y));
        }
    }

    /**
     * Scan all directions for walls and return maximum safe push distance in each direction
     * @return array of [posX, negX, posZ, negZ] representing maximum push per direction
     */
    private double[] scanAvailableSpace(EntityVillager villager, World world, double maxRange) {
        double[] available = new double[4]; // [posX, negX, posZ, negZ]
        // Each direction starts at the full range and can only shrink.
        available[0] = maxRange; // +X (East)
        available[1] = maxRange; // -X (West)
        available[2] = maxRange; // +Z (South)
        available[3] = maxRange; // -Z (North)

        double vx = villager.field_70165_t;
        double vz = villager.field_70161_v;

        // Scan in a wider area than just cardinal directions for better wall detection
        int baseY = (int) Math.floor(villager.field_70163_u);
        // For example, a range of 1.5 gives ceil 2 plus 1 = 3. That is a 7 x 7 grid without the
        // centre, 48 columns at 2 heights, or 96 block reads.
        int scanRange = (int) Math.ceil(maxRange) + 1;

        // Scan in a grid pattern for more thorough obstacle detection
        for (int dx = -scanRange; dx <= scanRange; dx++) {
            for (int dz = -scanRange; dz <= scanRange; dz++) {
                // Skip the center column (where the villager is)
                if (dx == 0 && dz == 0) {
                    continue;
                }

                // Check at multiple heights (feet and body level)
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos checkPos = new BlockPos(
                            Math.floor(vx) + dx,
                            baseY + dy,
                            Math.floor(vz) + dz
                    );

                    IBlockState state = world.func_180495_p(checkPos);
                    // Only blocks that pass this material test limit movement.
                    if (state.func_185904_a().func_76230_c()) {
                        double blockMinX = checkPos.func_177958_n();
                        double blockMaxX = checkPos.func_177958_n() + 1.0;
                        double blockMinZ = checkPos.func_177952_p();
                        double blockMaxZ = checkPos.func_177952_p() + 1.0;

                        // Block is in +X direction (east)
                        if (blockMinX > vx) {
                            // A block closer than the clearance gives a negative distance, which
                            // sets the limit to 0.
                            double dist = blockMinX - vx - WALL_CLEARANCE;
                            // Check if this wall is closer than the current limit
                            if (dist < available[0]) {
                                // Check if wall is roughly aligned (within villager's Z bounds)
                                double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                // Only blocks roughly in line with the villager count. For
                                // example, with vz = 10.3, block z = 10 (centre 10.5, offset 0.2)
                                // counts, while block z = 11 (centre 11.5, offset 1.2) does not.
                                if (Math.abs(blockCenterZ - vz) < 0.8) {
                                    available[0] = Math.max(0, dist);
                                }
                            }
                        }

                        // Block is in -X direction (west)
                        if (blockMaxX < vx) {
                            double dist = vx - blockMaxX - WALL_CLEARANCE;
                            if (dist < available[1]) {
                                double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                if (Math.abs(blockCenterZ - vz) < 0.8) {
                                    available[1] = Math.max(0, dist);
                                }
                            }
                        }

                        // Block is in +Z direction (south)
                        if (blockMinZ > vz) {
                            double dist = blockMinZ - vz - WALL_CLEARANCE;
                            if (dist < available[2]) {
                                double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                if (Math.abs(blockCenterX - vx) < 0.8) {
                                    available[2] = Math.max(0, dist);
                                }
                            }
                        }

                        // Block is in -Z direction (north)
                        if (blockMaxZ < vz) {
                            double dist = vz - blockMaxZ - WALL_CLEARANCE;
                            if (dist < available[3]) {
                                double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                if (Math.abs(blockCenterX - vx) < 0.8) {
                                    available[3] = Math.max(0, dist);
                                }
                            }
                        }
                    }
                }
            }
        }

        return available;
    }

    /**
     * Check if villager is actively moving or has a navigation path
     */
    private boolean isActivelyMoving(EntityVillager villager) {
        // Has a valid path
        boolean hasPath = villager.func_70661_as().func_75505_d() != null
                && !villager.func_70661_as().func_75500_f();

        // Has significant velocity
        double motionMag = Math.sqrt(villager.field_70159_w * villager.field_70159_w
                + villager.field_70179_y * villager.field_70179_y);
        boolean hasMotion = motionMag > MOTION_THRESHOLD;

        // A villager with a path counts as moving even while standing still. Without a path, it
        // counts only if its horizontal speed is above 0.01.
        return hasPath || hasMotion;
    }
}
