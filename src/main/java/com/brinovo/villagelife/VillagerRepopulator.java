package com.brinovo.villagelife;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.block.material.Material;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraft.village.VillageCollection;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * Villager Repopulator - spawns wandering villagers to help villages repopulate
 * 
 * - Villagers spawn just outside village centers
 * - Spawns happen when a village drops below the population threshold
 * - Long-term memory for villages that disappear from the village list
 */
public class VillagerRepopulator {
    /**
     * At 20 ticks per second, 400 ticks is one scan every 20 seconds. The scan runs when
     * tickCounter is a multiple of this value.
     */
    private static final int CHECK_INTERVAL_TICKS = 400;  // Check every 20 seconds
    /**
     * Only populations 0 and 1 trigger a spawn. A population of 0 takes the emergency path, which
     * ignores the cooldown.
     */
    private static final int MIN_VILLAGERS_THRESHOLD = 2;  // Only spawn if village has less than 2 villagers
    private static final int SPAWN_DISTANCE_MIN = 8;  // Minimum distance from center to spawn (just outside)
    private static final int SPAWN_DISTANCE_MAX = 16;  // Maximum distance from center to spawn (just outside)
    private static final int MAX_SPAWN_ATTEMPTS = 20;  // Try up to 20 times to find a valid spawn location
    /**
     * 6000 ticks is 15 scans at the 400-tick interval.
     */
    private static final int SPAWN_COOLDOWN_TICKS = 6000;  // 5 minutes - prevent spamming the same village
    private static final int VILLAGE_MATCH_RADIUS = 64;  // Radius to consider villages as the same (handles small movements)
    /**
     * The test is strictly greater than. If world time keeps pace with the scans, a village last
     * seen at T is first revived on the scan at T+1200, because T+800 does not yet exceed the
     * grace period.
     */
    private static final int VILLAGE_GRACE_TICKS = 800;  // 40 seconds - if village disappears for this long, spawn someone
    
    private Random random = new Random();
    private int tickCounter = 0;
    /**
     * Keys are the center first recorded. Any later center within 64 blocks of a key shares that
     * key's entry.
     */
    private Map<BlockPos, Long> villageCooldowns = new HashMap<>();  // Track when we last repopulated each village
    /**
     * Keyed like villageCooldowns. The map key keeps the first center seen, while
     * RememberedVillage.center follows the latest one.
     */
    private Map<BlockPos, RememberedVillage> rememberedVillages = new HashMap<>();  // Long-term memory of villages
    
    /**
     * Remembered village - tracks villages for long-term memory
     */
    private static class RememberedVillage {
        /**
         * Updated on every sighting, so it can drift away from the map key that holds this entry.
         */
        BlockPos center;
        int radius;
        long lastSeenTick;
        boolean needsRevival;  // True once the village has been missing past the grace period
        
        RememberedVillage(BlockPos center, int radius, long tick) {
            this.center = center;
            this.radius = radius;
            this.lastSeenTick = tick;
            this.needsRevival = false;
        }
    }
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // ServerTickEvent fires in both START and END phases. Counting only END makes tickCounter
        // advance once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        if (tickCounter % CHECK_INTERVAL_TICKS != 0) return;
        
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        if (server == null) return;
        
        // Every loaded world is visited, but only dimension 0 is scanned.
        for (World world : server.field_71305_c) {
            if (world.field_73011_w.getDimension() == 0) {  // Overworld only
                checkAndRepopulateVillages(world);
            }
        }
    }
    
    /**
     * Checks all villages and spawns wandering villagers for ones with low population
     */
    private void checkAndRepopulateVillages(World world) {
        VillageCollection villageCollection = world.func_175714_ae();
        if (villageCollection == null) return;
        
        // Cooldowns and grace periods are measured in this world time, not in tickCounter.
        long currentTick = world.func_82737_E();
        
        // Track which villages we see RIGHT NOW
        Set<BlockPos> currentlyVisibleVillages = new HashSet<>();
        
        // Check each village
        for (Village village : villageCollection.func_75540_b()) {
            // Use the village's cached values - villagers register themselves with the village
            int populationCount = village.func_75562_e();
            int doorCount = village.func_75567_c();
            BlockPos center = village.func_180608_a();
            int radius = village.func_75568_b();
            
            // Check if actually a valid village structure (must have doors)
            if (doorCount < 1) {
                // A doorless village is skipped before it is remembered or marked visible. A
                // remembered village that loses its doors is therefore treated as missing once the
                // grace period passes.
                continue;
            }
            
            // Remember this village only while it has villagers
            if (populationCount > 0) {
                // This runs before the memory lookup below, so a village with villagers is always
                // found there and marked visible in the same pass.
                rememberVillage(center, radius, currentTick);
            }
            
            // Check if we're tracking this village in our memory
            BlockPos memoryKey = findRememberedVillageKey(center);
            // A remembered village whose population has fallen to 0 is still marked visible here.
            // The emergency spawn below handles it, and checkForDisappearedVillages does not spawn
            // for it as well.
            if (memoryKey != null) {
                // We're tracking it! Mark as currently visible
                currentlyVisibleVillages.add(memoryKey);
                
                // Update its data
                RememberedVillage rv = rememberedVillages.get(memoryKey);
                if (rv != null) {
                    rv.lastSeenTick = currentTick;
                    rv.needsRevival = false;  // We can see it, no longer needs revival
                }
            }
            
            // Check if village needs repopulation
            if (populationCount < MIN_VILLAGERS_THRESHOLD) {
                // Check cooldown - but allow EMERGENCY spawns even with cooldown
                boolean isEmergency = (populationCount == 0);
                
                // With population 0 the cooldown is skipped, so an empty village gets a spawn
                // attempt every scan until someone appears. The cooldown is still recorded, so
                // once the village reaches 1 villager it waits out the full 6000 ticks.
                if (!isEmergency) {
                    // Only check cooldown for partial depopulation
                    BlockPos cooldownKey = findCooldownKey(center);
                    if (cooldownKey != null) {
                        Long lastSpawnTick = villageCooldowns.get(cooldownKey);
                        if (lastSpawnTick != null) {
                            long ticksSinceLastSpawn = currentTick - lastSpawnTick;
                            if (ticksSinceLastSpawn < SPAWN_COOLDOWN_TICKS) {
                                continue;  // Skip this village for now
                            }
                        }
                    }
                }
                
                // Spawn a rescue villager
                boolean spawned = spawnWanderingVillager(world, village);
                
                // The cooldown is set only on success. A failed search is retried on the next
                // scan.
                if (spawned) {
                    // Set or update cooldown for this village
                    setCooldownForVillage(center, currentTick);
                }
            }
        }
        
        // Now check for villages we were tracking but which disappeared
        checkForDisappearedVillages(world, currentlyVisibleVillages, currentTick);
    }

    /**
     * Finds the cooldown key for a village (checks nearby positions)
     */
    private BlockPos findCooldownKey(BlockPos center) {
        // Squared, so it compares with func_177951_i's squared distance.
        double radiusSquared = VILLAGE_MATCH_RADIUS * VILLAGE_MATCH_RADIUS;
        
        // Returns the first key within range in HashMap order. When several keys are within range,
        // which one is returned is not defined.
        for (BlockPos cooldownCenter : villageCooldowns.keySet()) {
            if (cooldownCenter.func_177951_i(center) < radiusSquared) {
                return cooldownCenter;  // Found matching village
            }
        }
        
        return null;  // No matching village found
    }

    /**
     * Sets cooldown for a village
     */
    private void setCooldownForVillage(BlockPos center, long tick) {
        // Reusing an existing nearby key makes neighbouring centers share one cooldown entry
        // instead of each starting its own.
        BlockPos existingKey = findCooldownKey(center);
        
        if (existingKey != null) {
            // Update existing entry
            villageCooldowns.put(existingKey, tick);
        } else {
            // New entry
            villageCooldowns.put(center, tick);
        }
    }

    /**
     * Remember a village (add to long-term memory)
     */
    private void rememberVillage(BlockPos center, int radius, long currentTick) {
        BlockPos existingKey = findRememberedVillageKey(center);
        
        if (existingKey != null) {
            RememberedVillage rv = rememberedVillages.get(existingKey);
            // Update location and time
            rv.center = center;
            rv.radius = radius;
            rv.lastSeenTick = currentTick;
            rv.needsRevival = false;
        } else {
            // New village to remember
            rememberedVillages.put(center, new RememberedVillage(center, radius, currentTick));
        }
    }
    
    /**
     * Find the remembered village key for a village (checks nearby positions)
     */
    private BlockPos findRememberedVillageKey(BlockPos center) {
        // Comparing the square root against 64 gives the same result as comparing the squared
        // distance against 4096.
        for (BlockPos rememberedCenter : rememberedVillages.keySet()) {
            double distance = Math.sqrt(rememberedCenter.func_177951_i(center));
            
            if (distance < VILLAGE_MATCH_RADIUS) {
                return rememberedCenter;  // Found matching village
            }
        }
        
        return null;  // No matching village found
    }
    
    /**
     * Check for villages we were tracking but which disappeared
     */
    private void checkForDisappearedVillages(World world, Set<BlockPos> currentlyVisibleVillages, long currentTick) {
        // Inside this loop only villageCooldowns is written, never rememberedVillages, so the
        // iteration is not disturbed.
        for (Map.Entry<BlockPos, RememberedVillage> entry : rememberedVillages.entrySet()) {
            BlockPos rememberedCenter = entry.getKey();
            RememberedVillage rv = entry.getValue();
            
            // If we can't see this village right now
            if (!currentlyVisibleVillages.contains(rememberedCenter)) {
                // Spawning never updates lastSeenTick. Once past the grace period, a missing
                // village gets a spawn each time its cooldown runs out, until it is seen again.
                long ticksSinceLastSeen = currentTick - rv.lastSeenTick;
                
                // Wait for grace period before spawning
                if (ticksSinceLastSeen > VILLAGE_GRACE_TICKS) {
                    if (!rv.needsRevival) {
                        // First time needing revival
                        rv.needsRevival = true;
                    }
                    
                    // Check cooldown before spawning
                    BlockPos cooldownKey = findCooldownKey(rv.center);
                    if (cooldownKey != null) {
                        Long lastSpawnTick = villageCooldowns.get(cooldownKey);
                        if (lastSpawnTick != null) {
                            long ticksSinceSpawn = currentTick - lastSpawnTick;
                            if (ticksSinceSpawn < SPAWN_COOLDOWN_TICKS) {
                                continue;  // Skip for now
                            }
                        }
                    }
                    
                    // Spawn a rescue villager at the remembered location
                    boolean spawned = spawnVillagerAtRememberedVillage(world, rv);
                    
                    if (spawned) {
                        // Set or update cooldown for this village
                        setCooldownForVillage(rv.center, currentTick);
                    }
                }
            }
        }
    }
    
    /**
     * Spawn a rescue villager at a remembered village location
     */
    private boolean spawnVillagerAtRememberedVillage(World world, RememberedVillage rv) {
        // Uses the latest seen center stored in rv, not the map key.
        BlockPos center = rv.center;
        int radius = rv.radius;
        
        // Try to spawn just outside the village radius
        int minDistance = radius + SPAWN_DISTANCE_MIN;
        // For example, a radius of 32 gives spawn distances from 40 to 56 blocks from the center.
        int maxDistance = radius + SPAWN_DISTANCE_MAX;
        
        // Try multiple spawn positions
        for (int attempt = 0; attempt < MAX_SPAWN_ATTEMPTS; attempt++) {
            // Random angle and distance
            double angle = random.nextDouble() * 2 * Math.PI;
            // nextInt(17) returns 0 to 16, so maxDistance itself can be chosen.
            int distance = minDistance + random.nextInt(maxDistance - minDistance + 1);
            
            // Calculate spawn position
            int spawnX = center.func_177958_n() + (int)(Math.cos(angle) * distance);
            // The (int) cast truncates toward zero, which can pull the point up to one block
            // closer to the center on each axis.
            int spawnZ = center.func_177952_p() + (int)(Math.sin(angle) * distance);
            
            // Find ground level
            BlockPos spawnPos = findGroundLevel(world, spawnX, spawnZ, center.func_177956_o());
            
            // spawnPos is null when the column is not loaded or no ground is found within 19
            // blocks above or below the center's height.
            if (spawnPos != null && isValidSpawnPosition(world, spawnPos)) {
                // Spawn the villager!
                EntityVillager newVillager = new EntityVillager(world);
                
                // Assign random profession
                int profession = random.nextInt(6);
                // Professions are drawn uniformly from 0 to 5.
                newVillager.func_70938_b(profession);
                
                // Set position
                newVillager.func_70012_b(
                    spawnPos.func_177958_n() + 0.5, 
                    spawnPos.func_177956_o(), 
                    spawnPos.func_177952_p() + 0.5, 
                    random.nextFloat() * 360, 
                    0
                );
                
                // Spawn the villager
                world.func_72838_d(newVillager);
                
                return true;  // Successfully spawned!
            }
        }
        
        // After 20 failed attempts nothing is spawned and no cooldown is set.
        return false;  // Couldn't find a valid spawn location
    }
    
    /**
     * Attempts to spawn a wandering villager near a village
     */
    private boolean spawnWanderingVillager(World world, Village village) {
        // Same search as spawnVillagerAtRememberedVillage, but it reads the live village's center
        // and radius.
        BlockPos center = village.func_180608_a();
        int radius = village.func_75568_b();
        
        // Try to spawn just outside the village radius
        int minDistance = radius + SPAWN_DISTANCE_MIN;
        int maxDistance = radius + SPAWN_DISTANCE_MAX;
        
        // Try multiple attempts to find spawn positions
        for (int attempt = 0; attempt < MAX_SPAWN_ATTEMPTS; attempt++) {
            // Random angle and distance
            double angle = random.nextDouble() * 2 * Math.PI;
            int distance = minDistance + random.nextInt(maxDistance - minDistance + 1);
            
            // Calculate spawn position
            int spawnX = center.func_177958_n() + (int)(Math.cos(angle) * distance);
            int spawnZ = center.func_177952_p() + (int)(Math.sin(angle) * distance);
            
            // Find ground level
            BlockPos spawnPos = findGroundLevel(world, spawnX, spawnZ, center.func_177956_o());
            
            if (spawnPos != null && isValidSpawnPosition(world, spawnPos)) {
                // Spawn the villager!
                EntityVillager newVillager = new EntityVillager(world);
                
                // Assign random profession
                int profession = random.nextInt(6);
                newVillager.func_70938_b(profession);
                
                // Set position
                newVillager.func_70012_b(
                    spawnPos.func_177958_n() + 0.5, 
                    spawnPos.func_177956_o(), 
                    spawnPos.func_177952_p() + 0.5, 
                    random.nextFloat() * 360, 
                    0
                );
                
                // Spawn the villager
                world.func_72838_d(newVillager);
                
                return true;  // Successfully spawned!
            }
        }
        
        return false;  // Couldn't find a valid spawn location
    }
    
    /**
     * Finds ground level at the given x, z coordinates
     */
    private BlockPos findGroundLevel(World world, int x, int z, int centerY) {
        // Only in a loaded chunk: reading blocks elsewhere would load it
        if (!world.func_175667_e(new BlockPos(x, centerY, z))) {
            return null;
        }
        
        // Search up and down from center Y
        for (int yOffset = 0; yOffset < 20; yOffset++) {
            // Try above center
            BlockPos above = new BlockPos(x, centerY + yOffset, z);
            // Heights are tried in the order centerY, +1, -1, +2, -2 and so on, up to ±19, which
            // is 39 checks. At equal offset, above wins over below.
            if (isGroundPosition(world, above)) {
                return above;
            }
            
            // Try below center
            if (yOffset > 0) {
                // Skipping offset 0 here keeps centerY from being tested twice.
                BlockPos below = new BlockPos(x, centerY - yOffset, z);
                if (isGroundPosition(world, below)) {
                    return below;
                }
            }
        }
        
        return null;  // No valid ground found
    }
    
    /**
     * Checks if a position is solid ground with air above
     */
    private boolean isGroundPosition(World world, BlockPos pos) {
        // pos is where the feet stand, and the block beneath it must be solid.
        BlockPos below = pos.func_177977_b();
        
        // Check for solid block below
        if (!world.func_180495_p(below).func_185904_a().func_76220_a()) {
            return false;
        }
        
        // Check for air at feet and head level
        if (!world.func_175623_d(pos)) {
            return false;
        }
        // Requiring air at both pos and the block above gives the two-block clearance a villager
        // needs.
        if (!world.func_175623_d(pos.func_177984_a())) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Validates that a spawn position is safe and suitable
     */
    private boolean isValidSpawnPosition(World world, BlockPos pos) {
        // Check it's in a loaded chunk
        if (!world.func_175667_e(pos)) {
            // A position outside a loaded chunk is rejected before any block below it is read.
            return false;
        }
        
        // Check it's not standing on water or lava
        if (world.func_180495_p(pos.func_177977_b()).func_185904_a() == Material.field_151586_h) {
            return false;
        }
        if (world.func_180495_p(pos.func_177977_b()).func_185904_a() == Material.field_151587_i) {
            return false;
        }
        
        // Must be able to see the sky
        if (!world.func_175678_i(pos)) {
            // A position without sky view is rejected, which rules out spots under roofs or
            // underground.
            return false;
        }
        
        return true;
    }
}
