package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.monster.IMob;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.village.Village;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.fml.common.FMLCommonHandler;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.common.gameevent.TickEvent;

/**
 * This single instance holds all distress state. Entries are keyed by entity reference and stay
 * until maintenance, cleanup or clearGolemAssignment removes them.
 */
public class VillagerDistressManager {
    private static VillagerDistressManager instance;
    
    // Distress detection settings
    public static final double DISTRESS_RADIUS = 8.0; // Base detection radius
    public static final long DISTRESS_TIMEOUT_MS = 10000; // 10 seconds after damage
    public static final long FOLLOW_DURATION_MS = 60000; // 60 seconds
    
    // Chase detection settings
    public static final double CHASE_DETECTION_RADIUS = 10.0; // How far to check for chasing mobs
    public static final long CHASE_TIME_THRESHOLD_MS = 1500; // 1.5 seconds to trigger distress
    public static final int CHASE_CHECK_INTERVAL = 10; // Check every 10 ticks (0.5 seconds)
    
    // Active distress tracking
    private Map<EntityVillager, DistressInfo> activeDistress = new HashMap<>();
    /**
     * This is the reverse of DistressInfo.assignedGolem, at most one villager per golem. Every
     * assign or clear must update both sides together.
     */
    private Map<CustomIronGolem, EntityVillager> golemAssignments = new HashMap<>();

    /**
     * Pairs are added when a golem gives up on a villager. Only findGolemWithinRadius consults
     * this; findClosestAvailableGolem does not, so a fresh hit can still pick a golem that gave up
     * on the same villager.
     */
    private Map<CustomIronGolem, Set<EntityVillager>> giveUpTracker = new HashMap<>();
    
    // Chase detection tracking
    private Map<String, Long> chaseStartTimes = new HashMap<>(); // mobId:villagerId -> start time
    private int tickCounter = 0;
    
    public static class DistressInfo {
        public EntityVillager villager;
        public List<EntityLivingBase> attackers = new ArrayList<>(); // Ordered by attack time
        public CustomIronGolem assignedGolem = null;
        public long lastDamageTime = 0;
        /**
         * This is set once and never reset by later hits, so repeated attacks keep widening the
         * golem search.
         */
        public long distressStartTime = 0;
        public boolean villagerDied = false; // Track if villager died during distress
        
        public DistressInfo(EntityVillager villager) {
            this.villager = villager;
            this.distressStartTime = System.currentTimeMillis();
        }
        
        public void addAttacker(EntityLivingBase attacker) {
            // Remove if already in list, then add to end (most recent)
            attackers.remove(attacker);
            attackers.add(attacker);
            // This is refreshed on every add, including chase-triggered ones, which restarts the
            // DISTRESS_TIMEOUT_MS window without real damage.
            lastDamageTime = System.currentTimeMillis();
        }
        
        // Get attackers in reverse order (most recent first)
        public List<EntityLivingBase> getAttackersReversed() {
            // The list is copied so reversing leaves the stored oldest-first order intact.
            List<EntityLivingBase> reversed = new ArrayList<>(attackers);
            Collections.reverse(reversed);
            return reversed;
        }
        
        // Clean up attackers that are no longer valid
        public void cleanupAttackers() {
            attackers.removeIf(attacker -> {
                if (attacker == null || !attacker.func_70089_S()) {
                    return true;
                }
                // Once the villager is gone, every attacker is removed and the list empties.
                if (villager == null || !villager.func_70089_S()) {
                    return true;
                }
                
                // Check if attacker is still actively threatening the villager
                if (attacker instanceof EntityLiving) {
                    EntityLiving livingAttacker = (EntityLiving) attacker;
                    EntityLivingBase target = livingAttacker.func_70638_az();
                    
                    // Remove if no longer targeting villager AND villager is far away
                    if (target == null || target != villager) {
                        // A mob that switched targets is kept while within 16 blocks. Attackers
                        // that are not EntityLiving stay until they stop passing func_70089_S.
                        if (attacker.func_70032_d(villager) > 16) {
                            return true;
                        }
                    }
                }
                return false;
            });
        }
        
        // Get only actively threatening attackers (still pursuing or in melee range)
        public List<EntityLivingBase> getActiveAttackers() {
            List<EntityLivingBase> active = new ArrayList<>();
            for (EntityLivingBase attacker : attackers) {
                // Attackers that are not EntityLiving never count as active. Anything within 3
                // blocks counts regardless of its target.
                if (attacker != null && attacker.func_70089_S() && attacker instanceof EntityLiving) {
                    EntityLiving livingAttacker = (EntityLiving) attacker;
                    EntityLivingBase target = livingAttacker.func_70638_az();
                    
                    // Include if targeting villager or within melee range
                    if (target == villager || attacker.func_70032_d(villager) < 3) {
                        active.add(attacker);
                    }
                }
            }
            return active;
        }
        
        // Calculate current expanded search radius
        public double getCurrentSearchRadius(double baseRadius, double maxRadius) {
            // The radius grows from distress creation, not from the last hit. Example: base 8
            // after 5 s gives 13, and with a village radius of 32 it reaches the cap after 24 s.
            long elapsed = System.currentTimeMillis() - distressStartTime;
            double secondsElapsed = elapsed / 1000.0;
            // Expand by 1 block per second
            double expandedRadius = baseRadius + secondsElapsed;
            return Math.min(expandedRadius, maxRadius);
        }
        
        // Check if distress signal should still be active
        public boolean isStillInDanger() {
            // Once villagerDied is set it sticks, and this always returns false afterwards.
            if (villagerDied || villager == null || !villager.func_70089_S()) {
                villagerDied = true;
                return false;
            }
            
            cleanupAttackers();
            
            // Check if any attacker is still in combat with villager
            for (EntityLivingBase attacker : attackers) {
                if (attacker instanceof EntityLiving) {
                    EntityLiving livingAttacker = (EntityLiving) attacker;
                    if (livingAttacker.func_70638_az() == villager) {
                        return true;
                    }
                }
            }
            
            // Check if villager is currently being pursued
            double motionThreshold = 0.1;
            // Only horizontal motion counts; the vertical component is ignored. Movement counts as
            // pursuit only within 10 s of lastDamageTime.
            double motion = Math.sqrt(villager.field_70159_w * villager.field_70159_w + villager.field_70179_y * villager.field_70179_y);
            
            if (motion > motionThreshold && System.currentTimeMillis() - lastDamageTime < DISTRESS_TIMEOUT_MS) {
                return true;
            }
            
            // Check if recently damaged and still has attackers nearby
            if (System.currentTimeMillis() - lastDamageTime < DISTRESS_TIMEOUT_MS) {
                for (EntityLivingBase attacker : attackers) {
                    if (attacker.func_70032_d(villager) < 16) {
                        return true;
                    }
                }
            }
            
            return false;
        }
    }
    
    private VillagerDistressManager() {
        // Private constructor for singleton
    }
    
    public static VillagerDistressManager getInstance() {
        if (instance == null) {
            instance = new VillagerDistressManager();
        }
        return instance;
    }
    
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Check if a villager was hurt
        if (!(event.getEntity() instanceof EntityVillager)) return;
        
        EntityVillager villager = (EntityVillager) event.getEntity();
        
        // Check if attacker is a hostile mob
        if (!(event.getSource().func_76346_g() instanceof EntityLivingBase)) return;
        EntityLivingBase attacker = (EntityLivingBase) event.getSource().func_76346_g();
        // Only damage whose func_76346_g result is an EntityLivingBase implementing IMob raises
        // distress.
        if (!(attacker instanceof IMob)) return; // Not a hostile mob
        
        // Register distress signal
        registerDistress(villager, attacker);
    }
    
    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Filtering to the END phase makes tickCounter advance once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        
        tickCounter++;
        
        // Only check for chasers periodically to avoid performance issues
        if (tickCounter % CHASE_CHECK_INTERVAL != 0) return;
        
        // Check all worlds for chasing scenarios
        MinecraftServer server = FMLCommonHandler.instance().getMinecraftServerInstance();
        // tickCounter has already advanced, so skipped ticks still count toward the intervals.
        if (server == null) return;
        
        for (World world : server.field_71305_c) {
            checkForChasers(world);
        }
        
        // Periodic cleanup tasks
        if (tickCounter % 20 == 0) { // Every second
            // This runs every 20 ticks only because 20 is a multiple of CHASE_CHECK_INTERVAL; the
            // early return above skips every other tick. If the interval is changed to one that
            // does not divide 20 and 100, these checks fire less often or never.
            performPeriodicMaintenance();
        }
        
        // Clean up old chase tracking data
        if (tickCounter % 100 == 0) { // Every 5 seconds
            cleanupChaseTracking();
        }
    }
    
    /**
     * Periodic maintenance tasks.
     */
    private void performPeriodicMaintenance() {
        Iterator<Map.Entry<EntityVillager, DistressInfo>> it = activeDistress.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<EntityVillager, DistressInfo> entry = it.next();
            EntityVillager villager = entry.getKey();
            DistressInfo info = entry.getValue();
            
            // Drop the signal if the villager died and no golem is actively responding
            if (!villager.func_70089_S()) {
                // A dead villager's signal is kept while its golem is still responding, so the
                // golem can finish. villagerDied stays set for anyone holding this DistressInfo.
                info.villagerDied = true;
                if (info.assignedGolem == null || !info.assignedGolem.isInDistressResponse()) {
                    if (info.assignedGolem != null) {
                        golemAssignments.remove(info.assignedGolem);
                    }
                    clearGiveUpTracking(villager);
                    it.remove();
                    continue;
                }
            }
            
            // Clean up attackers
            info.cleanupAttackers();
            
            // Check if assigned golem is still valid
            if (info.assignedGolem != null) {
                // A dead or no-longer-responding golem loses its assignment in both maps. The
                // search further down can then pick a replacement this same pass.
                if (!info.assignedGolem.func_70089_S()) {
                    golemAssignments.remove(info.assignedGolem);
                    info.assignedGolem = null;
                } else if (!info.assignedGolem.isInDistressResponse()) {
                    golemAssignments.remove(info.assignedGolem);
                    info.assignedGolem = null;
                }
            }
            
            // Check if no longer in danger
            List<EntityLivingBase> activeAttackers = info.getActiveAttackers();
            
            if (activeAttackers.isEmpty()) {
                // The signal is held even with no active attackers while the assigned golem is
                // still responding.
                if (info.assignedGolem != null && info.assignedGolem.isInDistressResponse()) {
                    continue;
                }
                
                if (info.assignedGolem != null) {
                    golemAssignments.remove(info.assignedGolem);
                }
                
                clearGiveUpTracking(villager);
                it.remove();
                continue;
            }
            
            // If no golem assigned and attackers remain, try to find one
            if (info.assignedGolem == null) {
                World world = villager.field_70170_p;
                Village village = world.func_175714_ae().func_176056_a(villager.func_180425_c(), 32);
                // Unlike findClosestAvailableGolem, this cap is not raised to DISTRESS_RADIUS. A
                // village radius below 8 makes getCurrentSearchRadius return that smaller value.
                double maxRadius = (village != null) ? village.func_75568_b() : 32.0;
                
                double currentRadius = info.getCurrentSearchRadius(DISTRESS_RADIUS, maxRadius);
                
                CustomIronGolem golem = findGolemWithinRadius(villager, currentRadius);
                if (golem != null) {
                    assignGolemToDistress(golem, info);
                } 
            }
        }
    }
    
    /**
     * Find any valid golem within a specific radius
     */
    private CustomIronGolem findGolemWithinRadius(EntityVillager villager, double radius) {
        World world = villager.field_70170_p;
        AxisAlignedBB searchBox = villager.func_174813_aQ().func_186662_g(radius);
        List<CustomIronGolem> golems = world.func_72872_a(CustomIronGolem.class, searchBox);
        
        CustomIronGolem closest = null;
        double closestDist = Double.MAX_VALUE;
        
        for (CustomIronGolem golem : golems) {
            if (golemAssignments.containsKey(golem) || golem.isInDistressResponse()) continue;
            
            if (giveUpTracker.containsKey(golem) && giveUpTracker.get(golem).contains(villager)) continue;
            
            double dist = golem.func_70032_d(villager);
            // The grown bounding box is a cube, so its corners lie farther than radius. This exact
            // distance test trims the result to a sphere.
            if (dist <= radius && dist < closestDist) {
                closestDist = dist;
                closest = golem;
            }
        }
        
        return closest;
    }
    
    /**
     * Effective chase detection - check for mobs that are actively chasing villagers
     */
    private void checkForChasers(World world) {
        long currentTime = System.currentTimeMillis();
        
        // The loop iterates over an array copy, so entities added or removed while distress is
        // registered do not disturb it.
        for (Object entity : world.field_72996_f.toArray()) {
            if (!(entity instanceof EntityVillager)) continue;
            
            EntityVillager villager = (EntityVillager) entity;
            if (!villager.func_70089_S()) continue;
            
            // Look for hostile mobs near this villager
            AxisAlignedBB searchBox = villager.func_174813_aQ().func_186662_g(CHASE_DETECTION_RADIUS);
            List<EntityLiving> nearbyEntities = world.func_72872_a(EntityLiving.class, searchBox);
            
            for (EntityLiving mob : nearbyEntities) {
                if (!(mob instanceof IMob)) continue;
                
                // Check if mob is targeting the villager
                if (mob.func_70638_az() != villager) continue;
                
                // Check if mob is actively pursuing (within reasonable distance)
                double distance = mob.func_70032_d(villager);
                // The bounding box is a cube, so this test keeps only mobs within the radius as a
                // true distance.
                if (distance > CHASE_DETECTION_RADIUS) continue;
                
                // Create unique key for this mob-villager pair
                String chaseKey = mob.func_145782_y() + ":" + villager.func_145782_y();
                
                // Track when this chase started
                if (!chaseStartTimes.containsKey(chaseKey)) {
                    // The first sighting only records a start time. Distress fires on a later
                    // check at least 1500 ms on; with checks every 10 ticks that is the third
                    // check after the first sighting at 20 ticks per second.
                    chaseStartTimes.put(chaseKey, currentTime);
                } else {
                    // Check if chase has been going on long enough
                    long chaseStart = chaseStartTimes.get(chaseKey);
                    long chaseDuration = currentTime - chaseStart;
                    
                    if (chaseDuration >= CHASE_TIME_THRESHOLD_MS) {
                        // Trigger distress if not already active
                        DistressInfo existingInfo = activeDistress.get(villager);
                        // A mob already listed is skipped, so a continuing chase does not refresh
                        // lastDamageTime on every check. Its chase key stays until the 30 s
                        // cleanup.
                        if (existingInfo == null || !existingInfo.attackers.contains(mob)) {
                            registerDistress(villager, mob);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Clean up old chase tracking data.
     */
    private void cleanupChaseTracking() {
        Iterator<Map.Entry<String, Long>> it = chaseStartTimes.entrySet().iterator();
        long currentTime = System.currentTimeMillis();
        
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            // Remove chase pairs older than 30 seconds
            if (currentTime - entry.getValue() > 30000) {
                it.remove();
            }
        }
    }
    
    /**
     * Register a distress signal from a villager.
     * Can be called from LivingHurtEvent or chase detection.
     */
    public void registerDistress(EntityVillager villager, EntityLivingBase attacker) {
        DistressInfo info = activeDistress.get(villager);
        if (info == null) {
            info = new DistressInfo(villager);
            activeDistress.put(villager, info);
        }
        
        info.addAttacker(attacker);
        
        // Try to find and assign an available golem immediately
        if (info.assignedGolem == null) {
            CustomIronGolem golem = findClosestAvailableGolem(villager);
            if (golem != null) {
                assignGolemToDistress(golem, info);
            } 
        }
    }
    
    /**
     * Find the closest available golem within village radius.
     */
    private CustomIronGolem findClosestAvailableGolem(EntityVillager villager) {
        World world = villager.field_70170_p;
        
        // Get village radius
        Village village = world.func_175714_ae().func_176056_a(villager.func_180425_c(), 32);
        int maxRadius = (village != null) ? village.func_75568_b() : 32;
        // This guarantees the loop below runs at least once, at radius 8.
        maxRadius = Math.max(maxRadius, (int)DISTRESS_RADIUS);
        
        // Find closest golem within expanding radius
        for (int currentRadius = (int)DISTRESS_RADIUS; currentRadius <= maxRadius; currentRadius++) {
            AxisAlignedBB searchBox = villager.func_174813_aQ().func_186662_g(currentRadius);
            List<CustomIronGolem> golems = world.func_72872_a(CustomIronGolem.class, searchBox);
            
            CustomIronGolem closest = null;
            double closestDist = Double.MAX_VALUE;
            
            for (CustomIronGolem golem : golems) {
                if (golemAssignments.containsKey(golem) || golem.isInDistressResponse()) continue;
                
                double dist = golem.func_70032_d(villager);
                // The same cube-to-sphere trim applies here; the first radius step with any free
                // golem returns its closest one.
                if (dist <= currentRadius && dist < closestDist) {
                    closestDist = dist;
                    closest = golem;
                }
            }
            
            if (closest != null) {
                return closest;
            }
        }
        
        return null;
    }
    
    /**
     * Assign a golem to answer a distress signal
     */
    private void assignGolemToDistress(CustomIronGolem golem, DistressInfo info) {
        info.assignedGolem = golem;
        golemAssignments.put(golem, info.villager);
        golem.respondToDistress(info);
    }
    
    /**
     * Clear a golem's assignment (when it gives up or completes) AND track them to avoid re-targeting
     */
    public void clearGolemAssignment(CustomIronGolem golem) {
        // Nothing happens unless the golem was in golemAssignments.
        EntityVillager villager = golemAssignments.remove(golem);
        if (villager != null) {
            DistressInfo info = activeDistress.get(villager);
            if (info != null) {
                info.assignedGolem = null; // Clear the assigned golem reference

                // The give-up is recorded before the danger check. If distress has ended,
                // clearGiveUpTracking removes the pair again straight away.
                giveUpTracker.putIfAbsent(golem, new HashSet<>());
                giveUpTracker.get(golem).add(villager);

                if (!info.isStillInDanger()) {
                    activeDistress.remove(villager);
                    clearGiveUpTracking(villager);
                }
            }
        }
    }
    
    /**
     * Clear a villager from give-up tracking (e.g., when their active distress is fully cleared)
     */
    private void clearGiveUpTracking(EntityVillager villager) {
        // Remove this villager from all golems' give-up tracking
        for (Set<EntityVillager> villagers : giveUpTracker.values()) {
            villagers.remove(villager);
        }
        // Clean up empty sets
        giveUpTracker.entrySet().removeIf(entry -> entry.getValue().isEmpty());
    }
    
    /**
     * Get distress info for a villager
     */
    public DistressInfo getDistressInfo(EntityVillager villager) {
        return activeDistress.get(villager);
    }
    
    /**
     * Check if a golem is currently assigned
     */
    public boolean isGolemAssigned(CustomIronGolem golem) {
        return golemAssignments.containsKey(golem);
    }
    
    /**
     * Clean up all tracking maps periodically
     */
    public void cleanup() {
        // Clean up invalid distress signals
        Iterator<Map.Entry<EntityVillager, DistressInfo>> it = activeDistress.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<EntityVillager, DistressInfo> entry = it.next();
            EntityVillager villager = entry.getKey();
            DistressInfo info = entry.getValue();
            
            if (!villager.func_70089_S() && info.assignedGolem == null) {
                clearGiveUpTracking(villager);
                it.remove();
                continue;
            }
            
            if (!info.isStillInDanger() && info.assignedGolem == null) {
                clearGiveUpTracking(villager);
                it.remove();
            }
        }
    }
    
    /**
     * Get all active distress signals (for golems to check)
     */
    public Collection<DistressInfo> getActiveDistressSignals() {
        // This returns the map's live values view, not a copy; removing through it removes the
        // signal.
        return activeDistress.values();
    }
    
    /**
     * Find the most urgent unassigned distress signal near a golem
     */
    public DistressInfo findUrgentUnassignedDistress(CustomIronGolem golem) {
        DistressInfo mostUrgent = null;
        double closestDist = Double.MAX_VALUE;
        
        for (DistressInfo info : activeDistress.values()) {
            // Skip if already assigned
            if (info.assignedGolem != null) continue;
            
            // Skip if villager is dead
            if (info.villager == null || !info.villager.func_70089_S()) continue;
            
            // Skip if no active attackers
            if (info.getActiveAttackers().isEmpty()) continue;
            
            // Check distance
            double dist = golem.func_70032_d(info.villager);
            // Signals 32 blocks or farther away are ignored, and the nearest remaining one wins.
            if (dist < 32 && dist < closestDist) { // Within reasonable range
                closestDist = dist;
                mostUrgent = info;
            }
        }
        
        return mostUrgent;
    }
    
    /**
     * Assign a golem to a distress signal (public method for golems to self-assign)
     */
    public void assignGolemToDistressPublic(CustomIronGolem golem, DistressInfo info) {
        // Clear any existing assignment first
        clearGolemAssignment(golem);
        
        // Make the assignment
        info.assignedGolem = golem;
        // clearGolemAssignment above has already dropped any previous villager and added it to
        // this golem's give-up set.
        golemAssignments.put(golem, info.villager);
    }
}
