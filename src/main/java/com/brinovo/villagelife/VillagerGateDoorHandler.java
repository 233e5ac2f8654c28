package com.brinovo.villagelife;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.block.BlockPressurePlate;
import net.minecraft.block.state.IBlockState;
import net.minecraft.entity.ai.EntityAIBase;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.EntityJoinWorldEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

/**
 * Handles villager interactions with fence gates and doors.
 * Villagers open fence gates when needed and close gates/doors afterwards.
 */
public class VillagerGateDoorHandler {

    // Track which villagers we've already modified
    private static Map<Integer, Boolean> modifiedVillagers = new HashMap<>();

    // Track gates opened by villagers so we can close them
    // Key: BlockPos, Value: timestamp when opened
    private static Map<BlockPos, Long> villagerOpenedGates = new HashMap<>();

    // Keep gate open for 5 seconds
    private static final long VILLAGER_GATE_TIMEOUT = 5000; // 5 seconds

    // Track gates opened by players
    // These should NEVER be auto-closed by villagers
    private static Set<BlockPos> playerOpenedGates = new HashSet<>();

    // Track when villagers last did their gate check
    private static Map<Integer, Long> lastCheckTime = new HashMap<>();
    /**
     * Together with lastCheckTime, this limits the surrounding scan to one pass per villager id
     * every 1000 ms of wall-clock time, independent of the tick rate.
     */
    private static final long CHECK_INTERVAL = 1000; // Check every 1 second

    /**
     * Track when players interact with gates and doors
     */
    @SubscribeEvent
    public void onPlayerInteract(PlayerInteractEvent.RightClickBlock event) {
        if (event.getWorld().field_72995_K) {
            return;
        }

        BlockPos pos = event.getPos();
        IBlockState state = event.getWorld().func_180495_p(pos);

        if (state.func_177230_c() instanceof BlockFenceGate ||
                state.func_177230_c() instanceof BlockDoor) {

            // Get current open state
            boolean isCurrentlyOpen = false;
            // Gates and doors keep their open flag in different properties, so each block type is
            // read separately.
            if (state.func_177230_c() instanceof BlockFenceGate) {
                // This is the state before the click is applied, so "closed" here means the player
                // is about to open it.
                isCurrentlyOpen = state.func_177229_b(BlockFenceGate.field_176466_a);
            } else if (state.func_177230_c() instanceof BlockDoor) {
                // Only the lower half stores the open flag, so a click on the upper half is read
                // and tracked at the lower one.
                if (state.func_177229_b(BlockDoor.field_176523_O) == BlockDoor.EnumDoorHalf.UPPER) {
                    pos = pos.func_177977_b();
                    state = event.getWorld().func_180495_p(pos);
                }
                isCurrentlyOpen = state.func_177229_b(BlockDoor.field_176519_b);
            }

            // If player is opening it (was closed, now opening), mark as player-opened
            if (!isCurrentlyOpen) {
                playerOpenedGates.add(pos.func_185334_h());
            }
            // If player is closing it, remove from our tracking
            else {
                // Both maps are cleared so a later villager opening starts with a fresh timestamp
                // instead of an old one.
                playerOpenedGates.remove(pos);
                villagerOpenedGates.remove(pos);
            }
        }
    }

    /**
     * Give villagers the ability to open fence gates
     */
    @SubscribeEvent
    public void onVillagerSpawn(EntityJoinWorldEvent event) {
        // Early exit if feature disabled
        if (!VillageLifeConfig.enableGateOpening) {
            return;
        }

        if (event.getWorld().field_72995_K) {
            return;
        }

        if (!(event.getEntity() instanceof EntityVillager)) {
            return;
        }

        // modifiedVillagers is keyed by entity id, so the gate task is added at most once per id
        // even if the join event fires again.
        EntityVillager villager = (EntityVillager) event.getEntity();

        // Check if we've already modified this villager
        if (!modifiedVillagers.containsKey(villager.func_145782_y())) {
            // Add fence-gate-opening AI
            villager.field_70714_bg.func_75776_a(3, new EntityAIOpenFenceGate(villager, true));

            // Mark this villager as modified
            modifiedVillagers.put(villager.func_145782_y(), true);
        }
    }

    /**
     * Monitor villagers and close gates/doors they're using after a delay.
     */
    @SubscribeEvent
    public void onVillagerUpdate(LivingEvent.LivingUpdateEvent event) {
        // Early exit if feature disabled
        if (!VillageLifeConfig.enableSmartGateClosing) {
            return;
        }

        if (event.getEntity().field_70170_p.field_72995_K) {
            return;
        }

        if (!(event.getEntity() instanceof EntityVillager)) {
            return;
        }

        EntityVillager villager = (EntityVillager) event.getEntity();
        World world = villager.field_70170_p;
        int villagerId = villager.func_145782_y();

        // Throttle checks to once per second per villager
        long currentTime = System.currentTimeMillis();
        // A villager with no entry yet is checked right away.
        Long lastCheck = lastCheckTime.get(villagerId);
        if (lastCheck != null && (currentTime - lastCheck) < CHECK_INTERVAL) {
            return;
        }
        // The time is stored before the scan, so the next scan waits a full interval even if this
        // one closes nothing.
        lastCheckTime.put(villagerId, currentTime);

        // This is the block that contains the villager's feet, so standing "on" a gate means
        // occupying the gate block itself.
        BlockPos villagerPos = new BlockPos(villager.field_70165_t, villager.field_70163_u, villager.field_70161_v);

        // Check if villager is standing ON a gate - if so, move them out immediately
        IBlockState stateAtFeet = world.func_180495_p(villagerPos);
        if (stateAtFeet.func_177230_c() instanceof BlockFenceGate) {
            boolean isGateOpen = stateAtFeet.func_177229_b(BlockFenceGate.field_176466_a);
            if (isGateOpen) {
                // Villager is standing on an open gate! Force them to move off it
                moveVillagerOutOfGate(villager, villagerPos, world);

                // And close the gate unless a player opened it
                if (!playerOpenedGates.contains(villagerPos)) {
                    // The villager is moved out first, so the gate closes on an empty block rather
                    // than around the villager.
                    closeGate(world, villagerPos);
                }
            }
        }

        // Check surrounding area for OPEN gates/doors
        for (int x = -3; x <= 3; x++) {
            // The scan covers 7 x 3 x 7 = 147 blocks around the villager, one layer below and one
            // above the feet.
            for (int y = -1; y <= 1; y++) {
                for (int z = -3; z <= 3; z++) {
                    BlockPos checkPos = villagerPos.func_177982_a(x, y, z);
                    IBlockState checkState = world.func_180495_p(checkPos);

                    // Handle open fence gates
                    if (checkState.func_177230_c() instanceof BlockFenceGate) {
                        boolean isOpen = checkState.func_177229_b(BlockFenceGate.field_176466_a);
                        if (isOpen) {
                            handleOpenGate(villager, checkPos, world);
                        }
                    }

                    // Handle open doors
                    if (checkState.func_177230_c() instanceof BlockDoor) {
                        boolean isOpen = checkState.func_177229_b(BlockDoor.field_176519_b);
                        if (isOpen) {
                            handleOpenDoor(villager, checkPos, world);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle open gate logic with delay
     */
    private void handleOpenGate(EntityVillager villager, BlockPos gatePos, World world) {
        // RULE 1: Never close player-opened gates
        if (playerOpenedGates.contains(gatePos)) {
            // The player-opened check comes before the timeout rules, so a player's gate stays
            // open no matter how long it has been open.
            return;
        }

        // RULE 2: If still villagers using it, keep it open
        if (isAnyVillagerUsingGate(gatePos, world)) {
            // Update the timestamp so it doesn't close yet
            villagerOpenedGates.put(gatePos, System.currentTimeMillis());
            // Refreshing the timestamp makes the 5 s timeout count from the last time the gate was
            // in use, not from when it opened. For example, opened at t and last used at t+2000
            // ms, it closes at the first check after t+7000 ms.
            return;
        }

        // RULE 3: Check if gate has been open long enough
        Long lastOpenTime = villagerOpenedGates.get(gatePos);

        // With no timestamp, the gate was not opened through this handler and is not in use, so it
        // is closed at once.
        if (lastOpenTime != null) {
            long timeSinceOpen = System.currentTimeMillis() - lastOpenTime;

            // Not enough time yet - keep it open
            if (timeSinceOpen < VILLAGER_GATE_TIMEOUT) {
                return;
            }

            // Timeout expired
            villagerOpenedGates.remove(gatePos);
        }

        // closeGate also drops the position from both maps.
        closeGate(world, gatePos);
    }

    /**
     * Handle open door logic with delay
     */
    private void handleOpenDoor(EntityVillager villager, BlockPos doorPos, World world) {
        // RULE 1: Never close player-opened doors
        if (playerOpenedGates.contains(doorPos)) {
            // Doors share playerOpenedGates and villagerOpenedGates with fence gates and follow
            // the same three rules.
            return;
        }

        // RULE 2: If still villagers using it, keep it open
        if (isAnyVillagerUsingGate(doorPos, world)) {
            // Update the timestamp so it doesn't close yet
            villagerOpenedGates.put(doorPos, System.currentTimeMillis());
            return;
        }

        // RULE 3: Check if door has been open long enough
        Long lastOpenTime = villagerOpenedGates.get(doorPos);

        if (lastOpenTime != null) {
            long timeSinceOpen = System.currentTimeMillis() - lastOpenTime;

            // Not enough time yet - keep it open
            if (timeSinceOpen < VILLAGER_GATE_TIMEOUT) {
                return;
            }

            // Timeout expired
            villagerOpenedGates.remove(doorPos);
        }

        closeDoor(world, doorPos);
    }

    /**
     * Check if any villager is near the gate and moving toward or through it.
     */
    private boolean isAnyVillagerUsingGate(BlockPos gatePos, World world) {
        // Find villagers within 5 blocks
        AxisAlignedBB searchBox = new AxisAlignedBB(gatePos).func_186662_g(5.0);
        // The villager that triggered the check is also in this list and can keep the gate open
        // itself.
        List<EntityVillager> nearbyVillagers = world.func_72872_a(EntityVillager.class, searchBox);

        for (EntityVillager nearbyVillager : nearbyVillagers) {
            // Skip villagers on pressure plates
            BlockPos villagerFeet = new BlockPos(nearbyVillager.field_70165_t, nearbyVillager.field_70163_u, nearbyVillager.field_70161_v);
            IBlockState stateAtFeet = world.func_180495_p(villagerFeet);

            // Villagers on pressure plates never count as users, so they cannot hold a gate or
            // door open.
            if (stateAtFeet.func_177230_c() instanceof BlockPressurePlate) {
                continue;
            }

            // Check if villager has a path that goes near this gate
            if (isVillagerHeadingToGate(nearbyVillager, gatePos)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Check if a villager is pathing toward this gate position.
     */
    private boolean isVillagerHeadingToGate(EntityVillager villager, BlockPos gatePos) {
        // A villager with no path, or a path this test rejects, is never counted as heading to the
        // gate.
        if (villager.func_70661_as().func_75505_d() == null || villager.func_70661_as().func_75500_f()) {
            return false;
        }

        // Check if any upcoming path points are near the gate
        int pathLength = villager.func_70661_as().func_75505_d().func_75874_d();
        int currentIndex = villager.func_70661_as().func_75505_d().func_75873_e();

        // Only the current path point and up to four after it are checked, clamped to the path
        // length.
        for (int i = currentIndex; i < Math.min(currentIndex + 5, pathLength); i++) {
            int px = villager.func_70661_as().func_75505_d().func_75877_a(i).field_75839_a;
            int py = villager.func_70661_as().func_75505_d().func_75877_a(i).field_75837_b;
            int pz = villager.func_70661_as().func_75505_d().func_75877_a(i).field_75838_c;

            BlockPos pathPoint = new BlockPos(px, py, pz);
            // Squared distance
            double distToGate = pathPoint.func_177951_i(gatePos);

            // Block positions are integers, so a squared distance of 0, 1 or 2 means the gate
            // block itself, a face neighbour or an edge-diagonal neighbour.
            if (distToGate <= 2.0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Move villager out of the gate block
     */
    private void moveVillagerOutOfGate(EntityVillager villager, BlockPos gatePos, World world) {
        // Try to find a safe position adjacent to the gate
        BlockPos[] possiblePositions = {
                gatePos.func_177978_c(),
                gatePos.func_177968_d(),
                gatePos.func_177974_f(),
                gatePos.func_177976_e()
        };

        // The four side neighbours are tried nearest first to the end of the villager's path, so a
        // villager walking through is moved on, not back; without a path the order stays fixed.
        // The first one that qualifies is used.
        Path path = villager.func_70661_as().func_75505_d();
        if (path != null && !path.func_75879_b()) {
            PathPoint end = path.func_75877_a(path.func_75874_d() - 1);
            BlockPos endPos = new BlockPos(end.field_75839_a, end.field_75837_b, end.field_75838_c);
            Arrays.sort(possiblePositions, Comparator.comparingDouble(p -> p.func_177951_i(endPos)));
        }
        for (BlockPos movePos : possiblePositions) {
            IBlockState checkState = world.func_180495_p(movePos);
            IBlockState checkBelow = world.func_180495_p(movePos.func_177977_b());
            IBlockState checkAbove = world.func_180495_p(movePos.func_177984_a());

            // Check if this position is safe (full block below, passable here and above)
            boolean isSafe = checkState.func_177230_c().func_176205_b(world, movePos) &&
                    checkBelow.func_185913_b() &&
                    checkAbove.func_177230_c().func_176205_b(world, movePos.func_177984_a());

            // The villager is placed at the centre of the block on X and Z, at the block's bottom
            // Y.
            if (isSafe) {
                // Teleport villager to this safe position
                villager.func_70107_b(movePos.func_177958_n() + 0.5, movePos.func_177956_o(), movePos.func_177952_p() + 0.5);

                // Stop their movement
                villager.field_70159_w = 0;
                // Vertical motion is cleared only after a teleport. The fallback below leaves it
                // so the villager can still fall.
                villager.field_70181_x = 0;
                villager.field_70179_y = 0;
                return;
            }
        }

        // If no safe position found, at least stop their movement
        villager.field_70159_w = 0;
        villager.field_70179_y = 0;
    }

    /**
     * Close a fence gate and remove from tracking.
     */
    private void closeGate(World world, BlockPos gatePos) {
        // The state is read again here, so if the block was replaced or is already closed, nothing
        // changes and tracking is left as it is.
        IBlockState gateState = world.func_180495_p(gatePos);

        if (!(gateState.func_177230_c() instanceof BlockFenceGate)) {
            return;
        }

        boolean isOpen = gateState.func_177229_b(BlockFenceGate.field_176466_a);
        if (isOpen) {
            // Close the gate
            world.func_180501_a(gatePos, gateState.func_177226_a(BlockFenceGate.field_176466_a, false), 3);

            // Play close sound
            world.func_175718_b(1014, gatePos, 0);

            // Remove from all tracking sets (just in case)
            playerOpenedGates.remove(gatePos);
            // Tracking is cleared only when this call actually closed the gate.
            villagerOpenedGates.remove(gatePos);
        }
    }

    /**
     * Close a door and remove from tracking.
     */
    private void closeDoor(World world, BlockPos doorPos) {
        IBlockState doorState = world.func_180495_p(doorPos);

        if (!(doorState.func_177230_c() instanceof BlockDoor)) {
            return;
        }

        boolean isOpen = doorState.func_177229_b(BlockDoor.field_176519_b);
        if (isOpen) {
            // Close the door
            world.func_180501_a(doorPos, doorState.func_177226_a(BlockDoor.field_176519_b, false), 3);

            // Play close sound
            world.func_175718_b(1012, doorPos, 0);

            // Remove from all tracking sets (just in case)
            playerOpenedGates.remove(doorPos);
            villagerOpenedGates.remove(doorPos);
        }
    }

    /**
     * AI Task that allows villagers to open fence gates as they path.
     */
    public static class EntityAIOpenFenceGate extends EntityAIBase {

        private final EntityVillager villager;
        private final boolean shouldClose;
        private BlockPos gatePosition;
        /**
         * hasMovedAway becomes true once the villager has moved more than 2 blocks horizontally
         * since the task started. That ends the task.
         */
        private boolean hasMovedAway;
        private float entityPositionX;
        private float entityPositionZ;

        public EntityAIOpenFenceGate(EntityVillager villager, boolean shouldClose) {
            this.villager = villager;
            this.shouldClose = shouldClose;
        }

        @Override
        public boolean func_75250_a() {
            if (!this.villager.func_70089_S()) {
                return false;
            }

            PathNavigate navigator = this.villager.func_70661_as();
            Path path = navigator.func_75505_d();

            // Without a usable path there is nothing to look ahead on.
            if (path == null || path.func_75879_b()) {
                return false;
            }

            // Look ahead in the path for gates we need to open
            int currentIndex = path.func_75873_e();
            // The lookahead is at most five path points, starting from the current one.
            int maxCheck = Math.min(currentIndex + 5, path.func_75874_d());

            for (int i = currentIndex; i < maxCheck; i++) {
                PathPoint point = path.func_75877_a(i);
                BlockPos checkPos = new BlockPos(point.field_75839_a, point.field_75837_b, point.field_75838_c);

                // Check surrounding blocks for gates
                for (BlockPos pos : BlockPos.func_177975_b(
                        checkPos.func_177982_a(-1, 0, -1),
                        checkPos.func_177982_a(1, 1, 1))) {

                    // Around each path point the check covers a 3 x 2 x 3 box (x and z from -1 to
                    // 1, y from 0 to 1). That is 18 blocks per point and up to 90 per call.
                    IBlockState state = this.villager.field_70170_p.func_180495_p(pos);

                    // Check for fence gates
                    if (state.func_177230_c() instanceof BlockFenceGate) {
                        boolean isClosed = !state.func_177229_b(BlockFenceGate.field_176466_a);
                        // Squared distance
                        double distance = this.villager.func_174818_b(pos);

                        // Squared distance below 4.0 means the gate is less than 2 blocks from the
                        // villager. Farther closed gates are ignored until the villager gets
                        // closer.
                        if (isClosed && distance < 4.0) {
                            this.gatePosition = pos.func_185334_h();
                            return true;
                        }
                    }
                }
            }

            return false;
        }

        @Override
        public boolean func_75253_b() {
            // The task keeps running until the villager has walked far enough away from its
            // starting spot.
            return !this.hasMovedAway;
        }

        @Override
        public void func_75249_e() {
            // Only X and Z are recorded, so movement is measured horizontally.
            this.entityPositionX = (float) this.villager.field_70165_t;
            this.entityPositionZ = (float) this.villager.field_70161_v;

            this.openGate();
            // The flag is reset after opening, so every run has to wait for new movement before it
            // can end.
            this.hasMovedAway = false;
        }

        @Override
        public void func_75246_d() {
            float deltaX = (float) this.villager.field_70165_t - this.entityPositionX;
            float deltaZ = (float) this.villager.field_70161_v - this.entityPositionZ;
            float distanceMoved = deltaX * deltaX + deltaZ * deltaZ;

            // This is compared as a squared distance, so 4.0 means more than 2 blocks from the
            // start position.
            if (distanceMoved > 4.0F) {
                this.hasMovedAway = true;
            }
        }

        @Override
        public void func_75251_c() {
            // The gate is closed when the task ends, which happens after the villager has moved 2
            // blocks away.
            if (this.shouldClose) {
                this.closeGate();
            }
            // Clearing the position means a later closeGate call without a new target does
            // nothing.
            this.gatePosition = null;
        }

        private void openGate() {
            if (this.gatePosition == null) {
                return;
            }

            World world = this.villager.field_70170_p;
            IBlockState gateState = world.func_180495_p(this.gatePosition);

            if (!(gateState.func_177230_c() instanceof BlockFenceGate)) {
                return;
            }

            boolean isAlreadyOpen = gateState.func_177229_b(BlockFenceGate.field_176466_a);
            // A gate that is already open is not timestamped here, so it is not recorded as
            // villager-opened.
            if (!isAlreadyOpen) {
                world.func_180501_a(this.gatePosition, gateState.func_177226_a(BlockFenceGate.field_176466_a, true), 3);
                world.func_175718_b(1008, this.gatePosition, 0);

                // Track this gate as villager-opened
                villagerOpenedGates.put(this.gatePosition, System.currentTimeMillis());
            }
        }

        private void closeGate() {
            if (this.gatePosition == null) {
                return;
            }

            World world = this.villager.field_70170_p;
            IBlockState gateState = world.func_180495_p(this.gatePosition);

            if (!(gateState.func_177230_c() instanceof BlockFenceGate)) {
                return;
            }

            boolean isOpen = gateState.func_177229_b(BlockFenceGate.field_176466_a);
            // Player-opened gates stay open even when this task ends.
            if (isOpen && !playerOpenedGates.contains(this.gatePosition)) {
                world.func_180501_a(this.gatePosition, gateState.func_177226_a(BlockFenceGate.field_176466_a, false), 3);
                world.func_175718_b(1014, this.gatePosition, 0);

                // Remove from villager-opened tracking
                villagerOpenedGates.remove(this.gatePosition);
            }
        }
    }
}
