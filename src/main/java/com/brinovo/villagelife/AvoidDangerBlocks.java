package com.brinovo.villagelife;

import net.minecraft.block.Block;
import net.minecraft.block.BlockPressurePlate;
import net.minecraft.block.BlockPressurePlateWeighted;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Forge event handler that runs on every living entity's update tick. The cheap config and side
 * checks come first so that most calls return before any world lookup.
 */
public class AvoidDangerBlocks {

    @SubscribeEvent
    public void onVillagerUpdate(LivingEvent.LivingUpdateEvent event) {
        // Check if pressure plate avoidance is enabled
        if (!VillageLifeConfig.avoidPressurePlates) {
            return;
        }

        // Only run on server side
        if (event.getEntity().field_70170_p.field_72995_K) {
            return;
        }

        // Only affect villagers
        if (!(event.getEntity() instanceof EntityVillager)) {
            return;
        }

        EntityVillager villager = (EntityVillager) event.getEntity();
        World world = villager.field_70170_p;

        // Check if villager has an active navigation goal
        boolean hasActiveGoal = villager.func_70661_as().func_75505_d() != null &&
                !villager.func_70661_as().func_75500_f();
        // Building a BlockPos from double coordinates floors them, so this is the block the feet
        // occupy. Pressure plates sit in that block, not in the block below.
        BlockPos villagerPos = new BlockPos(villager.field_70165_t, villager.field_70163_u, villager.field_70161_v);
        Block blockAtFeet = world.func_180495_p(villagerPos).func_177230_c();

        // If standing on a pressure plate, prioritize stepping off
        if (isPressurePlate(blockAtFeet)) {
            // A villager crossing a plate on the way to a destination is not pulled off it. Only
            // idle villagers are moved.
            if (hasActiveGoal) {
                return; // Leave villagers with an active goal alone
            }
            moveToSafeAdjacentBlock(villager, villagerPos, world);
            return;
        }

        if (hasActiveGoal) {
            return; // Skip avoidance if villager has an active goal
        }

        // Check nearby positions to prevent walking onto pressure plates
        for (int dx = -2; dx <= 2; dx++) {
            for (int dz = -2; dz <= 2; dz++) {
                BlockPos checkPos = villagerPos.func_177982_a(dx, 0, dz);
                Block checkBlock = world.func_180495_p(checkPos).func_177230_c();

                if (isPressurePlate(checkBlock)) {
                    // Calculate direction from villager to pressure plate
                    double targetX = checkPos.func_177958_n() + 0.5;
                    double targetZ = checkPos.func_177952_p() + 0.5;
                    double directionX = targetX - villager.field_70165_t;
                    double directionZ = targetZ - villager.field_70161_v;

                    // Check if villager is moving toward the pressure plate
                    double motionDot = villager.field_70159_w * directionX + villager.field_70179_y * directionZ;
                    if (motionDot > 0) {
                        // Stop horizontal movement and clear path
                        villager.field_70159_w = 0;
                        villager.field_70179_y = 0;
                        villager.func_70661_as().func_75499_g();
                        // The first matching plate in dx-then-dz order wins, and the rest of the
                        // scan is skipped.
                        return; // Handle one pressure plate at a time
                    }
                }
            }
        }
    }

    private boolean isPressurePlate(Block block) {
        return block instanceof BlockPressurePlate ||
                block instanceof BlockPressurePlateWeighted;

    }

    /**
     * Tries the eight neighbours in a fixed order, cardinals first, and teleports to the first
     * that passes. If none passes, the villager is only halted.
     */
    private void moveToSafeAdjacentBlock(EntityVillager villager, BlockPos currentPos, World world) {
        // Check all adjacent positions (cardinal and diagonal)
        BlockPos[] adjacentPositions = {
                currentPos.func_177978_c(),
                currentPos.func_177968_d(),
                currentPos.func_177974_f(),
                currentPos.func_177976_e(),
                currentPos.func_177978_c().func_177974_f(),
                currentPos.func_177978_c().func_177976_e(),
                currentPos.func_177968_d().func_177974_f(),
                currentPos.func_177968_d().func_177976_e()
        };

        for (BlockPos pos : adjacentPositions) {
            Block blockAtFeet = world.func_180495_p(pos).func_177230_c();
            Block blockBelow = world.func_180495_p(pos.func_177977_b()).func_177230_c();
            Block blockAbove = world.func_180495_p(pos.func_177984_a()).func_177230_c();
            boolean isSafeFloor = !isPressurePlate(blockAtFeet);
            boolean hasSolidGround = blockBelow.func_149730_j(world.func_180495_p(pos.func_177977_b()));
            boolean hasHeadroom = blockAtFeet.func_176205_b(world, pos)
                    && blockAbove.func_176205_b(world, pos.func_177984_a());

            if (isSafeFloor && hasSolidGround && hasHeadroom) {
                // Move villager to the center of the safe block
                double newX = pos.func_177958_n() + 0.5;
                // Y is the bottom of the target block, so the villager ends up standing on the
                // solid block below it.
                double newY = pos.func_177956_o(); // Ensure villager is on the floor
                double newZ = pos.func_177952_p() + 0.5;

                // Teleport villager immediately
                villager.func_70107_b(newX, newY, newZ);

                // Stop movement to prevent unwanted motion
                villager.field_70159_w = 0;
                // Vertical motion is cleared here too, so leftover velocity does not carry the
                // villager off the new spot.
                villager.field_70181_x = 0;
                villager.field_70179_y = 0;
                villager.func_70661_as().func_75499_g();

                return;
            }
        }

        // Fallback: stop movement if no safe block is found
        villager.field_70159_w = 0;
        villager.field_70179_y = 0;
        villager.func_70661_as().func_75499_g();

    }
}
