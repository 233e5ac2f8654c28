/*
 * Runs a golem that extends EntityIronGolem through a four-state machine (IDLE, DEFEND, ATTACK,
 * RETURNING) and steers it along waypoint lists from HeightmapPathfinder. It also mirrors its
 * state and paths into synced data parameters. Each tick with field_72995_K false, the update
 * refreshes village info, applies the boundary check and any pending hit from a hostile mob, runs
 * the current state's handler, checks for being stuck, steps along currentPath and publishes the
 * state ordinal. Handlers share destination, currentPath, pathfindingCooldown and
 * consecutivePathFailures: they set destination and call calculatePath, which fills currentPath,
 * and followPath then consumes it one waypoint at a time. The public getters decode the synced
 * values when field_72995_K is true and return the live fields otherwise.
 */
package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.IMob;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraft.world.World;

public class CustomIronGolem extends EntityIronGolem {

    /**
     * Four synced parameters carry the serialized path, the waypoint index, the serialized failed
     * search and the state ordinal. They get their defaults in func_70088_a and are written by the
     * sync methods. The readers are the getters on the field_72995_K side.
     */
    private static final DataParameter<String> PATH_DATA = EntityDataManager.func_187226_a(CustomIronGolem.class, DataSerializers.field_187194_d);
    private static final DataParameter<Integer> WAYPOINT_INDEX = EntityDataManager.func_187226_a(CustomIronGolem.class, DataSerializers.field_187192_b);
    private static final DataParameter<String> FAILED_PATH_DATA = EntityDataManager.func_187226_a(CustomIronGolem.class, DataSerializers.field_187194_d);
    private static final DataParameter<Integer> STATE_SYNC = EntityDataManager.func_187226_a(CustomIronGolem.class, DataSerializers.field_187192_b);

    /**
     * All three helpers are built once in the constructor and kept for the entity's lifetime. The
     * scanner must succeed in scanTerrain before the pathfinder is asked for a route.
     */
    private HeightmapScanner heightmapScanner;
    private HeightmapPathfinder heightmapPathfinder;
    private GolemGridAnalyzer gridAnalyzer;

    /**
     * destination is the target the next calculatePath call routes to. currentPath and
     * currentWaypointIndex are the route being walked; a null path means none is active.
     */
    private BlockPos destination = null;
    private List<HeightmapPathfinder.Waypoint> currentPath = null;
    private int currentWaypointIndex = 0;

    /**
     * The last failed search is kept as waypoints together with the wall-clock time it failed.
     * getFailedPath stops returning it 5000 ms later.
     */
    private List<HeightmapPathfinder.Waypoint> lastFailedPath = null;
    private long failedPathTimestamp = 0;
    private static final long FAILED_PATH_DISPLAY_TIME = 5000;

    /**
     * Changed only by the tick's emergency block, the handlers, the enter methods and
     * respondToDistress. Its ordinal is pushed to STATE_SYNC every tick.
     */
    private GolemState currentState = GolemState.IDLE;

    /**
     * attackTarget is the ATTACK-state victim. currentTarget is the attacker picked in DEFEND,
     * kept mainly for the periodic log line.
     */
    private EntityLivingBase attackTarget = null;
    private EntityLivingBase currentTarget = null;
    private static final double ATTACK_RANGE = 3.5D;

    /**
     * This is set by respondToDistress and cleared by clearDefendState or enterReturningState.
     * DEFEND cannot continue while it is null.
     */
    private VillagerDistressManager.DistressInfo currentDistress = null;

    /**
     * These are written only by the damage override. lastAttacker is consumed by the tick's
     * emergency block, while lastDamagedTime keeps driving wasRecentlyDamaged for 5000 ms of
     * wall-clock time.
     */
    private EntityLivingBase lastAttacker = null;
    private long lastDamagedTime = 0;
    private static final long DAMAGE_MEMORY_TIME = 5000; // 5 detik ingat attacker

    /**
     * isCalculatingPath guards calculatePath against re-entry. pathfindingCooldown counts ticks
     * down to zero, once per tick, and every handler waits for zero before pathing again. It is
     * set to 20 ticks after a failure and to 10 at a path's end.
     */
    private boolean isCalculatingPath = false;
    private int pathfindingCooldown = 0;
    private static final int PATHFINDING_COOLDOWN = 20;

    /**
     * Counts server ticks since construction. It drives the first-tick village lookup, the lookup
     * refresh every 100 ticks, the repath every 40 ticks and the log every 20 ticks.
     */
    private int tickCounter = 0;

    /**
     * Set to 5 after each jump. It only counts down in followPath and the close-approach branches,
     * so jumps are at least 5 of those calls apart.
     */
    private int jumpCooldown = 0;

    /**
     * A value of -1 differs from every real index, so the first followPath call on a new path
     * always resets waypointTimer.
     */
    private int waypointTimer = 0;
    private int lastWaypointIndex = -1;
    /**
     * followPath's timeout per waypoint, also used as the idle retry threshold.
     */
    private static final int MAX_WAYPOINT_TIME = 60; // 3 detik timeout per waypoint

    /**
     * Position snapshot and tick counter for stuck detection. When no path is active or the golem
     * is IDLE, the tick refreshes the snapshot and zeroes the timer, so each check measures from a
     * fresh point.
     */
    private double lastCheckX = 0;
    private double lastCheckZ = 0;
    private int stuckCheckTimer = 0;
    private static final int STUCK_CHECK_INTERVAL = 60; // 3 detik
    private static final double MIN_MOVEMENT = 1.5; // minimal gerak 1.5 block

    /**
     * Counts IDLE ticks toward roaming. roamingDestination is the chosen roam target, kept across
     * retries until it is reached or a retry fails.
     */
    private int idleTimer = 0;
    private static final int IDLE_BEFORE_RETURN = 200; // 10 detik idle sebelum return
    private BlockPos roamingDestination = null;

    /**
     * Remembered from the last successful village lookup. A failed lookup does not clear them, and
     * villageCenter stays null until some lookup succeeds.
     */
    private BlockPos villageCenter = null;
    private int villageRadius = 0;

    /**
     * Counts failed calculatePath calls in a row. After 5 failures, ATTACK drops its target and
     * DEFEND resets its chase timer, while RETURNING only counts and logs.
     */
    private int consecutivePathFailures = 0;
    private static final int MAX_PATH_FAILURES = 5;

    /**
     * Wall-clock start of the current chase, where 0 means no chase is timed. The chase is
     * abandoned once more than 15000 ms pass without being reset by a hit.
     */
    private long targetAcquiredTime = 0;
    private static final long MAX_CHASE_TIME = 15000;

    /**
     * Targets more than 4 blocks above or below, measured on field_70163_u, are ignored by hostile
     * search, DEFEND selection and ATTACK.
     */
    private static final double MAX_VERTICAL_DIFFERENCE = 4.0;

    /**
     * The declaration order matters, because the ordinal is what STATE_SYNC carries and what
     * getState indexes back into values().
     */
    public enum GolemState {
        IDLE,
        DEFEND,
        ATTACK, 
        RETURNING
    }

    /**
     * Sets the entity's two size values and creates the heightmap helpers bound to this world. The
     * scanner gets 64 as its second argument.
     */
    public CustomIronGolem(World worldIn) {
        super(worldIn);
        this.func_70105_a(0.8F, 2.7F);

        this.heightmapScanner = new HeightmapScanner(worldIn, 64);
        this.heightmapPathfinder = new HeightmapPathfinder(heightmapScanner);
        this.gridAnalyzer = new GolemGridAnalyzer(worldIn);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(PATH_DATA, "");
        this.field_70180_af.func_187214_a(WAYPOINT_INDEX, Integer.valueOf(0));
        this.field_70180_af.func_187214_a(FAILED_PATH_DATA, "");
        this.field_70180_af.func_187214_a(STATE_SYNC, Integer.valueOf(0));
    }

    @Override
    protected void func_184651_r() {
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(1000.0D);
        this.func_110148_a(SharedMonsterAttributes.field_111265_b).func_111128_a(32.0D);
    }

    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        boolean damaged = super.func_70097_a(source, amount);

        if (damaged && !this.field_70170_p.field_72995_K) {
            // Cek apakah attacker adalah mob
            if (source.func_76346_g() instanceof EntityLivingBase) {
                EntityLivingBase attacker = (EntityLivingBase) source.func_76346_g();

                // Hanya respons terhadap MOB, bukan player/villager
                if (attacker instanceof IMob && attacker.func_70089_S() && 
                    !attacker.field_70128_L && attacker.func_110143_aJ() > 0) {

                    VillageLife.logger.info("Golem " + this.func_145782_y() + 
                        " - DAMAGED by " + attacker + "! Setting damage flag.");

                    // These two writes are the only hand-off to the tick. The emergency block
                    // there reads lastAttacker, and wasRecentlyDamaged reads lastDamagedTime.
                    lastAttacker = attacker;
                    lastDamagedTime = System.currentTimeMillis();
                }
            }
        }

        return damaged;
    }

    /**
     * The check is on wall-clock milliseconds, not ticks. It is true for 5000 ms after the last
     * recorded mob hit, and it is false from the start because lastDamagedTime begins at 0.
     */
    private boolean wasRecentlyDamaged() {
        return (System.currentTimeMillis() - lastDamagedTime) < DAMAGE_MEMORY_TIME;
    }

    @Override
    public void func_70071_h_() {
        if (!this.field_70170_p.field_72995_K) {
            tickCounter++;

            // On the first tick the village is looked up right away, so the boundary check below
            // has a center to measure from.
            if (tickCounter == 1) {
                updateVillageInfo();
                if (villageCenter != null) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + " - Village center: " + villageCenter + ", radius: " + villageRadius);
                }
            }

            if (tickCounter % 100 == 0) {
                updateVillageInfo();
            }

            if (pathfindingCooldown > 0) {
                pathfindingCooldown--;
            }

            // Cek boundary desa - kalau keluar, masuk RETURNING state
            if (currentState != GolemState.RETURNING) {
                // This runs before the emergency block. A hit from a mob in the same tick
                // therefore overrides the RETURNING state set here with ATTACK.
                if (isOutsideVillageBoundary()) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + " - Outside village boundary! Entering RETURNING state...");
                    enterReturningState();
                }
            }

            // KUNCI: Kalau lagi diserang, STOP TOTAL dan serang
            if (lastAttacker != null && lastAttacker.func_70089_S() && 
                !lastAttacker.field_70128_L) {

                // HAPUS path lama, HAPUS destination lama
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - EMERGENCY! Damaged by " + lastAttacker + ", entering ATTACK mode");

                // A pending hit switches to ATTACK from any state, RETURNING included. It drops
                // the old path and destination, so the ATTACK handler paths fresh toward the
                // attacker.
                currentState = GolemState.ATTACK;
                attackTarget = lastAttacker;
                targetAcquiredTime = System.currentTimeMillis();

                // Clear everything
                currentPath = null;
                destination = null;
                idleTimer = 0;
                consecutivePathFailures = 0;

                // Clearing lastAttacker makes each recorded hit trigger this block only once, not
                // on every tick while the attacker lives.
                lastAttacker = null;
            }

            // Exactly one handler runs per tick. A handler that changes state leaves the new
            // state's handler for the next tick.
            switch (currentState) {
            case RETURNING:
                handleReturning();
                break;
            case ATTACK:
                handleAttack();
                break;
            case DEFEND:
                handleDefend();
                break;
            case IDLE:
                handleIdle();
                break;
            }

            // Cek stuck setiap 3 detik (kecuali di IDLE)
            if (currentPath != null && currentState != GolemState.IDLE) {
                // This runs after the handler, so a path the handler has just cleared skips this
                // check and resets the baseline through the else branch on the next tick.
                handleStuckDetection();
            } else {
                lastCheckX = this.field_70165_t;
                lastCheckZ = this.field_70161_v;
                stuckCheckTimer = 0;
            }

            // Path following comes after the handler. A path computed this tick starts moving the
            // golem in the same tick.
            if (currentPath != null && !currentPath.isEmpty()) {
                followPath();
            }

            // The ordinal is written every tick, so the side with field_72995_K true sees state
            // changes without any other trigger.
            syncStateToClient();

            // Every 20 ticks this logs the state, whether a path exists, and the horizontal
            // distance to the village center against the radius. The target shown is attackTarget
            // first, then currentTarget.
            if (tickCounter % 20 == 0) {
                String boundaryStatus = "";
                if (villageCenter != null) {
                    double dist = Math.sqrt(Math.pow(this.field_70165_t - villageCenter.func_177958_n(), 2) + 
                                            Math.pow(this.field_70161_v - villageCenter.func_177952_p(), 2));
                    boundaryStatus = ", villageDist=" + String.format("%.0f", dist) + "/" + villageRadius;
                }

                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - State: " + currentState + 
                    ", hasPath: " + (currentPath != null) +
                    boundaryStatus +
                    ", target: " + (attackTarget != null ? attackTarget.func_70005_c_() : (currentTarget != null ? currentTarget.func_70005_c_() : "none")));
            }
        }

        super.func_70071_h_();
    }

    /**
     * Asks the world's village collection for a village within 128 blocks of the golem. On success
     * it replaces the center and radius; on failure it logs and keeps the old values.
     */
    private void updateVillageInfo() {
        Village village = this.field_70170_p.func_175714_ae()
            .func_176056_a(this.func_180425_c(), 128);

        if (village != null) {
            villageCenter = village.func_180608_a();
            villageRadius = village.func_75568_b();
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Village found: center=" + villageCenter + ", radius=" + villageRadius);
        } else {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - No village found within 128 blocks!");
        }
    }

    /**
     * Measures horizontal distance only, in the x/z coordinates paired with the center. With no
     * village found it returns false, so RETURNING is never entered without a village.
     */
    private boolean isOutsideVillageBoundary() {
        if (villageCenter == null) {
            updateVillageInfo();
            if (villageCenter == null) return false;
        }

        double dist = Math.sqrt(Math.pow(this.field_70165_t - villageCenter.func_177958_n(), 2) + 
                                Math.pow(this.field_70161_v - villageCenter.func_177952_p(), 2));

        // For example, with a radius of 32 the golem counts as outside only beyond 42 blocks, so
        // normal roaming near the edge does not trip RETURNING.
        boolean outside = dist > (villageRadius + 10); // 10 block buffer

        if (outside && tickCounter % 60 == 0) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - OUTSIDE village boundary! dist=" + String.format("%.1f", dist) + 
                ", radius=" + villageRadius);
        }

        return outside;
    }

    /**
     * Picks a RETURNING destination. It uses the village center when the golem is beyond the
     * radius, a random point around the center otherwise, and the golem's own position if no
     * village can be found.
     */
    private BlockPos findPointInsideVillage() {
        if (villageCenter == null) {
            updateVillageInfo();
            if (villageCenter == null) {
                return this.func_180425_c();
            }
        }

        // Coba pergi ke center desa atau titik random di dalam desa
        double distToCenter = Math.sqrt(Math.pow(this.field_70165_t - villageCenter.func_177958_n(), 2) + 
                                        Math.pow(this.field_70161_v - villageCenter.func_177952_p(), 2));

        // handleReturning calls this only once the golem is beyond radius + 10, so unless the
        // village info changed in between, the center branch is the usual result.
        if (distToCenter > villageRadius) {
            // Terlalu jauh, balik ke center
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Far outside, heading to village center");
            return villageCenter;
        }

        // Sudah dekat, pilih random point di dalam desa
        int offsetX = this.field_70146_Z.nextInt(villageRadius) - (villageRadius / 2);
        // Offsets are nextInt(r) minus r/2. With r = 32 each axis gets -16..15, a square half the
        // village radius on a side, with Y left at the center's level.
        int offsetZ = this.field_70146_Z.nextInt(villageRadius) - (villageRadius / 2);
        return villageCenter.func_177982_a(offsetX, 0, offsetZ);
    }

    /**
     * Leaves RETURNING only once the boundary check passes, or through the tick's emergency block
     * on a hit. Stuck detection and the followPath timeout keep working here because a path
     * exists.
     */
    private void handleReturning() {
        // Cek kalau sudah balik ke dalam desa
        if (!isOutsideVillageBoundary()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Back inside village, resuming normal behavior");
            consecutivePathFailures = 0;
            enterIdleState();
            return;
        }

        // Kalau belum ada destination, cari titik di dalam desa
        if (destination == null) {
            // The destination is chosen once and kept across repath attempts until the state
            // changes.
            destination = findPointInsideVillage();
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - RETURNING: Setting destination to " + destination);
        }

        // Hitung path
        if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
            // Failures are counted and logged only. pathfindingCooldown, set by calculatePath on
            // failure, spaces the retries 20 ticks apart.
            calculatePath();
            if (currentPath == null) {
                consecutivePathFailures++;
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - RETURNING path failure #" + consecutivePathFailures);
            } else {
                consecutivePathFailures = 0;
            }
        }
    }

    /**
     * Priority order: a nearby hostile beats a distress signal, and both beat roaming. Roaming
     * logic runs only while no path is active.
     */
    private void handleIdle() {
        idleTimer++;

        // ATTACK is entered directly without enterIdleState-style cleanup, so the current
        // roamingDestination survives until the next enterIdleState.
        EntityLivingBase nearbyHostile = findNearbyHostile();
        if (nearbyHostile != null) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Hostile detected within 10 blocks, entering ATTACK");
            currentState = GolemState.ATTACK;
            attackTarget = nearbyHostile;
            targetAcquiredTime = System.currentTimeMillis();
            currentPath = null;
            destination = null;
            idleTimer = 0;
            return;
        }

        // This needs a distress already stored by respondToDistress with at least one active
        // attacker left after cleanup.
        if (currentDistress != null && isDefendNeeded()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Distress signal active, entering DEFEND");
            enterDefendState();
            idleTimer = 0;
            return;
        }

        if (currentPath != null) {
            return;
        }

        // After 200 idle ticks a new roam target replaces any old one and the counter restarts,
        // even when pathing is on cooldown. In that case destination stays set without a path.
        if (idleTimer >= IDLE_BEFORE_RETURN) {
            roamingDestination = pickRandomDestination();
            if (roamingDestination != null) {
                destination = roamingDestination;
                VillageLife.logger.info("Golem " + this.func_145782_y() + " - Idle roaming to: " + roamingDestination);
                if (!isCalculatingPath && pathfindingCooldown == 0) {
                    calculatePath();
                }
            }
            idleTimer = 0;
        } else if (idleTimer > MAX_WAYPOINT_TIME) {
            if (roamingDestination != null && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = roamingDestination;
                VillageLife.logger.info("Golem " + this.func_145782_y() + " - Retrying path to roaming destination: " + roamingDestination);
                calculatePath();
                if (currentPath == null) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + " - Roaming path failed, picking new destination");
                    roamingDestination = null;
                    destination = null;
                }
            } else if (roamingDestination == null && field_70146_Z.nextInt(100) < 5) {
                roamingDestination = pickRandomDestination();
                if (roamingDestination != null) {
                    destination = roamingDestination;
                    VillageLife.logger.info("Golem " + this.func_145782_y() + " - Idle roaming to: " + roamingDestination);
                    if (!isCalculatingPath && pathfindingCooldown == 0) {
                        calculatePath();
                        if (currentPath == null) {
                            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Roaming path failed, will retry or pick new destination");
                        }
                    }
                }
            }
        }

        // Arrival is judged from the golem's block position to the roam target with func_185332_f
        // and a 3-block threshold, and it does not depend on the path having ended.
        if (roamingDestination != null) {
            double dist = this.func_180425_c().func_185332_f(
                roamingDestination.func_177958_n(), 
                roamingDestination.func_177956_o(), 
                roamingDestination.func_177952_p()
            );
            if (dist < 3.0) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + " - Reached roaming destination");
                roamingDestination = null;
                destination = null;
                // Starting at 40 instead of 0 puts the retry window, which needs idleTimer above
                // 60, 21 ticks away instead of 61.
                idleTimer = 40;
            }
        }
    }

    /**
     * Exits to IDLE when the target is gone, out of the loaded entity list, more than 4 blocks off
     * vertically, or chased for over 15000 ms. It hands off to DEFEND when no hit was recorded in
     * 5000 ms and a distress still has attackers. Otherwise it strikes in range, steers directly
     * within 8 blocks, or paths from farther.
     */
    private void handleAttack() {
        if (attackTarget == null || !attackTarget.func_70089_S() || 
            attackTarget.field_70128_L || !field_70170_p.field_72996_f.contains(attackTarget) ||
            attackTarget.func_110143_aJ() <= 0) {

            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - Attack target invalid/dead/removed, entering IDLE");
            enterIdleState();
            return;
        }

        // The vertical check runs every tick, so a target that climbs or drops past 4 blocks
        // mid-chase is abandoned.
        double verticalDiff = Math.abs(attackTarget.field_70163_u - this.field_70163_u);
        if (verticalDiff > MAX_VERTICAL_DIFFERENCE) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - Target too far vertically (" + String.format("%.1f", verticalDiff) + " blocks), skipping");
            attackTarget = null;
            enterIdleState();
            return;
        }

        // A value of 0 means no timer is running, and the check is skipped.
        if (targetAcquiredTime > 0) {
            long chaseTime = System.currentTimeMillis() - targetAcquiredTime;
            if (chaseTime > MAX_CHASE_TIME) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - Chase timeout (15s), giving up on target");
                attackTarget = null;
                targetAcquiredTime = 0;
                enterIdleState();
                return;
            }
        }

        // Being hit recently keeps the golem in ATTACK, even when a villager distress is waiting.
        if (!wasRecentlyDamaged()) {
            if (currentDistress != null && isDefendNeeded()) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - Not damaged recently, switching to DEFEND");
                currentState = GolemState.DEFEND;
                attackTarget = null;
                targetAcquiredTime = 0;
                currentPath = null;
                destination = null;
                consecutivePathFailures = 0;
                return;
            }
        }

        double dist = this.func_70032_d(attackTarget);
        // Within 3.5 blocks, measured with func_70032_d, the golem turns and strikes. It drops any
        // path and resets the chase clock, so a target being hit never times out.
        if (dist < ATTACK_RANGE) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - IN ATTACK RANGE! Attacking!");
            faceTarget(attackTarget);
            this.attackEntityAsMob(attackTarget);
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            targetAcquiredTime = System.currentTimeMillis();
            return;
        }

        // Between 3.5 and 8 blocks with no path, the golem steers straight at the target instead
        // of pathing. This branch returns before the far-range branch below, so destination is set
        // only on the 40-tick repath.
        if (dist < 8.0D && currentPath == null) {
            double dx = attackTarget.field_70165_t - this.field_70165_t;
            double dz = attackTarget.field_70161_v - this.field_70161_v;
            double distXZ = Math.sqrt(dx * dx + dz * dz);

            // Below 0.5 blocks horizontally the direction is too unstable to normalize, so neither
            // movement nor turning is applied.
            if (distXZ > 0.5D) {
                double speed = 0.20D;
                this.field_70159_w = (dx / distXZ) * speed;
                this.field_70179_y = (dz / distXZ) * speed;

                // atan2(dz, dx) in degrees minus 90 gives the yaw that faces the target. The
                // difference is wrapped into [-180, 180] so the golem turns the short way.
                float targetYaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                float yawDiff = targetYaw - this.field_70177_z;
                while (yawDiff > 180.0F) yawDiff -= 360.0F;
                while (yawDiff < -180.0F) yawDiff += 360.0F;

                float maxTurn = 15.0F;
                // Turning is capped at 15 degrees per tick. For example, a 90-degree difference
                // takes six ticks to close.
                if (Math.abs(yawDiff) > maxTurn) {
                    yawDiff = Math.signum(yawDiff) * maxTurn;
                }

                this.field_70177_z += yawDiff;
                this.field_70761_aq = this.field_70177_z;
                this.field_70759_as = this.field_70177_z;

                double heightDiff = attackTarget.field_70163_u - this.field_70163_u;
                // A jump needs field_72995_K-side-independent flag field_70122_E set and the
                // cooldown at zero. It happens when the target stands 0.3 to 1.5 blocks higher or
                // field_70123_F is set.
                if (this.field_70122_E && jumpCooldown == 0) {
                    if ((heightDiff > 0.3D && heightDiff <= 1.5D) || this.field_70123_F) {
                        this.field_70181_x = 0.5D;
                        jumpCooldown = 5;
                    }
                }

                if (jumpCooldown > 0) {
                    jumpCooldown--;
                }
            }

            // Every 40 ticks a path to the target is also computed. Once it succeeds, currentPath
            // is non-null, so later ticks leave this branch and followPath takes over.
            if (tickCounter % 40 == 0 && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = attackTarget.func_180425_c();
                calculatePath();
            }
            return;
        }

        // Destination follows the target every tick, but a path is computed only when none exists.
        // An active path keeps leading to where the target stood when it was planned.
        destination = attackTarget.func_180425_c();
        if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - Pathing to attack target at " + String.format("%.2f", dist) + " blocks");
            calculatePath();
            if (currentPath == null) {
                consecutivePathFailures++;
                // After 5 failures in a row the target counts as unreachable and the golem returns
                // to IDLE. A single success resets the count.
                if (consecutivePathFailures >= MAX_PATH_FAILURES) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + 
                        " - " + consecutivePathFailures + " path failures, target unreachable");
                    attackTarget = null;
                    targetAcquiredTime = 0;
                    consecutivePathFailures = 0;
                    enterIdleState();
                }
            } else {
                consecutivePathFailures = 0;
            }
        }
    }

    /**
     * Serves the distress stored by respondToDistress by hunting the nearest live attacker within
     * 4 vertical blocks. It uses the same strike, close-steer and path tiers as ATTACK, and goes
     * back to IDLE, releasing the assignment, when no attacker remains or none is reachable.
     */
    private void handleDefend() {
        if (currentDistress == null) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - No distress info, entering IDLE");
            enterIdleState();
            return;
        }

        // Only a recent hit from a still-alive recorded attacker switches DEFEND to ATTACK.
        if (wasRecentlyDamaged() && lastAttacker != null && lastAttacker.func_70089_S()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - Damaged while defending! Switching to ATTACK");
            currentState = GolemState.ATTACK;
            attackTarget = lastAttacker;
            targetAcquiredTime = System.currentTimeMillis();
            lastAttacker = null;
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            return;
        }

        // Attackers are cleaned up before they are read, so the emptiness check reflects the list
        // after cleanup.
        currentDistress.cleanupAttackers();
        List<EntityLivingBase> attackers = currentDistress.getActiveAttackers();
        if (attackers.isEmpty()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - No attackers left, villager is safe");
            clearDefendState();
            enterIdleState();
            return;
        }

        EntityLivingBase closestAttacker = null;
        double closestDist = Double.MAX_VALUE;
        // Null, dead or field_70128_L attackers are skipped here as well, because the list may
        // still contain them.
        for (EntityLivingBase attacker : attackers) {
            if (attacker != null && attacker.func_70089_S() && !attacker.field_70128_L) {
                double verticalDiff = Math.abs(attacker.field_70163_u - this.field_70163_u);
                if (verticalDiff > MAX_VERTICAL_DIFFERENCE) {
                    continue;
                }

                double dist = this.func_70032_d(attacker);
                if (dist < closestDist) {
                    closestDist = dist;
                    closestAttacker = attacker;
                }
            }
        }

        if (closestAttacker == null) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - No reachable attacker found, entering IDLE");
            clearDefendState();
            enterIdleState();
            return;
        }

        // The nearest attacker is chosen again every tick, so the golem switches to whichever
        // attacker is closest.
        currentTarget = closestAttacker;

        // After a timeout only the clock and path are cleared, and the golem stays in DEFEND. The
        // far branch below restarts the clock on the next tick, so a timeout means a fresh chase,
        // not giving up.
        if (targetAcquiredTime > 0) {
            long chaseTime = System.currentTimeMillis() - targetAcquiredTime;
            if (chaseTime > MAX_CHASE_TIME) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - Defend chase timeout (15s), skipping this attacker");
                targetAcquiredTime = 0;
                currentPath = null;
                destination = null;
                consecutivePathFailures = 0;
                return;
            }
        }

        // Within 3.5 blocks the golem strikes and resets the chase clock, as in ATTACK.
        if (closestDist < ATTACK_RANGE) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - IN ATTACK RANGE! Defending villager!");
            faceTarget(closestAttacker);
            this.attackEntityAsMob(closestAttacker);
            currentPath = null;
            destination = null;
            consecutivePathFailures = 0;
            targetAcquiredTime = System.currentTimeMillis();
            return;
        }

        // Close steering works as in ATTACK. This branch does not start the chase clock, so the
        // timeout only runs once the attacker has been farther than 8 blocks.
        if (closestDist < 8.0D && currentPath == null) {
            double dx = closestAttacker.field_70165_t - this.field_70165_t;
            double dz = closestAttacker.field_70161_v - this.field_70161_v;
            double distXZ = Math.sqrt(dx * dx + dz * dz);

            if (distXZ > 0.5D) {
                double speed = 0.20D;
                this.field_70159_w = (dx / distXZ) * speed;
                this.field_70179_y = (dz / distXZ) * speed;

                float targetYaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
                float yawDiff = targetYaw - this.field_70177_z;
                while (yawDiff > 180.0F) yawDiff -= 360.0F;
                while (yawDiff < -180.0F) yawDiff += 360.0F;

                float maxTurn = 15.0F;
                if (Math.abs(yawDiff) > maxTurn) {
                    yawDiff = Math.signum(yawDiff) * maxTurn;
                }

                this.field_70177_z += yawDiff;
                this.field_70761_aq = this.field_70177_z;
                this.field_70759_as = this.field_70177_z;

                double heightDiff = closestAttacker.field_70163_u - this.field_70163_u;
                if (this.field_70122_E && jumpCooldown == 0) {
                    if ((heightDiff > 0.3D && heightDiff <= 1.5D) || this.field_70123_F) {
                        this.field_70181_x = 0.5D;
                        jumpCooldown = 5;
                    }
                }

                if (jumpCooldown > 0) {
                    jumpCooldown--;
                }
            }

            if (tickCounter % 40 == 0 && !isCalculatingPath && pathfindingCooldown == 0) {
                destination = closestAttacker.func_180425_c();
                calculatePath();
            }
            return;
        }

        // Unlike ATTACK, DEFEND starts its chase clock here in the far branch, and only when it is
        // not already running.
        destination = closestAttacker.func_180425_c();
        if (targetAcquiredTime == 0) {
            targetAcquiredTime = System.currentTimeMillis();
        }
        if (currentPath == null && !isCalculatingPath && pathfindingCooldown == 0) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + 
                " - Pathing to defend target at " + String.format("%.2f", closestDist) + " blocks");
            calculatePath();
            if (currentPath == null) {
                consecutivePathFailures++;
                // Here five failures only reset the counter and the clock. The golem keeps
                // defending, and the cooldown after each failure spaces the retries.
                if (consecutivePathFailures >= MAX_PATH_FAILURES) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + 
                        " - " + consecutivePathFailures + " path failures, attacker unreachable");
                    consecutivePathFailures = 0;
                    targetAcquiredTime = 0;
                }
            } else {
                consecutivePathFailures = 0;
            }
        }
    }

    /**
     * Every 60 ticks it compares horizontal movement against the snapshot. With a path still
     * active, less than 1.5 blocks counts as stuck. For example, moving 1.2 blocks in 60 ticks
     * triggers it.
     */
    private void handleStuckDetection() {
        stuckCheckTimer++;

        if (stuckCheckTimer >= STUCK_CHECK_INTERVAL) {
            double dx = this.field_70165_t - lastCheckX;
            double dz = this.field_70161_v - lastCheckZ;
            double distMoved = Math.sqrt(dx * dx + dz * dz);

            if (distMoved < MIN_MOVEMENT && currentPath != null) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + 
                    " - STUCK! Only moved " + String.format("%.2f", distMoved) + " blocks in 3 seconds");

                // The point itself is not stored. Finding one only clears currentPath, so the
                // state handler repaths toward its existing destination once the cooldown allows.
                BlockPos randomPoint = findRandomNearbyPoint(10);
                if (randomPoint != null) {
                    VillageLife.logger.info("Golem " + this.func_145782_y() + " - Moving to random point " + randomPoint + " to unstick");
                    currentPath = null;
                }

                // An upward value of 0.5 in field_70181_x is applied when field_70122_E is set, on
                // top of dropping the path.
                if (this.field_70122_E) {
                    this.field_70181_x = 0.5D;
                }
            }

            // The snapshot and timer reset after every 60-tick check, stuck or not.
            lastCheckX = this.field_70165_t;
            lastCheckZ = this.field_70161_v;
            stuckCheckTimer = 0;
        }
    }

    /**
     * Makes up to 10 tries at a point within the given radius of the golem. When a village is
     * known, points farther than villageRadius from its center are rejected. Each remaining point
     * goes through func_175672_r, and the first result with Y above 0 is returned; otherwise the
     * method returns null.
     */
    private BlockPos findRandomNearbyPoint(int radius) {
        for (int i = 0; i < 10; i++) {
            // nextInt(2r) minus r gives offsets from -r to r-1. With r = 10 each axis gets -10..9.
            int offsetX = this.field_70146_Z.nextInt(radius * 2) - radius;
            int offsetZ = this.field_70146_Z.nextInt(radius * 2) - radius;

            BlockPos testPos = this.func_180425_c().func_177982_a(offsetX, 0, offsetZ);

            if (villageCenter != null) {
                double distToVillage = testPos.func_185332_f(villageCenter.func_177958_n(), villageCenter.func_177956_o(), villageCenter.func_177952_p());
                // distToVillage is a plain distance, so compare against the radius
                if (distToVillage > villageRadius) {
                    continue;
                }
            }

            BlockPos groundCheck = field_70170_p.func_175672_r(testPos);
            if (groundCheck.func_177956_o() > 0) {
                return groundCheck;
            }
        }
        return null;
    }

    /**
     * Returns the closest live IMob within 10 blocks horizontally, excluding this golem, or null.
     * The box allows 5 blocks vertically, but the loop drops anything beyond 4.
     */
    private EntityLivingBase findNearbyHostile() {
        int range = 10;
        AxisAlignedBB scanBox = new AxisAlignedBB(
            this.field_70165_t - range, this.field_70163_u - 5, this.field_70161_v - range,
            this.field_70165_t + range, this.field_70163_u + 5, this.field_70161_v + range
        );

        // The filter runs inside the world query, so only alive, not-removed mobs with positive
        // health reach the loop.
        List<EntityLivingBase> hostiles = this.field_70170_p.func_175647_a(
            EntityLivingBase.class,
            scanBox,
            entity -> entity instanceof IMob && 
                      entity.func_70089_S() && 
                      !entity.field_70128_L &&
                      entity.func_110143_aJ() > 0 &&
                      !entity.equals(this)
        );

        if (hostiles.isEmpty()) return null;

        EntityLivingBase closest = null;
        double closestDist = Double.MAX_VALUE;

        for (EntityLivingBase hostile : hostiles) {
            double verticalDiff = Math.abs(hostile.field_70163_u - this.field_70163_u);
            if (verticalDiff > MAX_VERTICAL_DIFFERENCE) continue;

            double dist = this.func_70032_d(hostile);
            if (dist < closestDist) {
                closestDist = dist;
                closest = hostile;
            }
        }

        return closest;
    }

    /**
     * Cleans up the attacker list before checking it, so a distress whose attackers have all died
     * reads as not needed.
     */
    private boolean isDefendNeeded() {
        if (currentDistress == null) return false;
        currentDistress.cleanupAttackers();
        return !currentDistress.getActiveAttackers().isEmpty();
    }

    /**
     * Turns the golem at most 20 degrees toward the target per call, using the same yaw formula
     * and wrapping as the steering code. Yaw, field_70761_aq and field_70759_as are all set to the
     * same value.
     */
    private void faceTarget(EntityLivingBase target) {
        double dx = target.field_70165_t - this.field_70165_t;
        double dz = target.field_70161_v - this.field_70161_v;

        float targetYaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
        float yawDiff = targetYaw - this.field_70177_z;

        while (yawDiff > 180.0F) yawDiff -= 360.0F;
        while (yawDiff < -180.0F) yawDiff += 360.0F;

        float maxTurn = 20.0F;
        if (Math.abs(yawDiff) > maxTurn) {
            yawDiff = Math.signum(yawDiff) * maxTurn;
        }

        this.field_70177_z += yawDiff;
        this.field_70761_aq = this.field_70177_z;
        this.field_70759_as = this.field_70177_z;
    }

    /**
     * Makes up to 10 candidate tries and returns the first at least 8 blocks away horizontally. It
     * returns null only when no village is known and none is found within 128 blocks.
     */
    private BlockPos pickRandomDestination() {
        // Unlike updateVillageInfo, this lookup fills the village fields without logging.
        if (villageCenter == null) {
            Village village = this.field_70170_p.func_175714_ae()
                .func_176056_a(this.func_180425_c(), 128);
            if (village == null) return null;
            villageCenter = village.func_180608_a();
            villageRadius = village.func_75568_b();
        }

        // The distance is measured once before the loop. All tries choose their branch from the
        // same starting position.
        double distToCenter = Math.sqrt(Math.pow(this.field_70165_t - villageCenter.func_177958_n(), 2) + 
                                        Math.pow(this.field_70161_v - villageCenter.func_177952_p(), 2));

        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos candidate;

            // Beyond half the radius, candidates step 10 to 20 blocks toward the center, with up
            // to ±5 jitter per axis, at the center's Y. Closer in, they are spread over the square
            // [-r, r) around the center. For example, with radius 32 and the golem 20 blocks out,
            // 20 > 16, so the golem heads toward the center.
            if (distToCenter > villageRadius * 0.5) {
                double dirX = villageCenter.func_177958_n() - this.field_70165_t;
                double dirZ = villageCenter.func_177952_p() - this.field_70161_v;
                double len = Math.sqrt(dirX * dirX + dirZ * dirZ);

                // When the golem stands exactly on the center, the direction stays (0, 0), and
                // candidates come from jitter alone.
                if (len > 0) {
                    dirX /= len;
                    dirZ /= len;
                }

                // The step is 10 to 20 blocks, and the jitter is (nextDouble() - 0.5) * 10, which
                // gives -5 to 5 per axis before truncation to int.
                double dist = 10 + field_70146_Z.nextDouble() * 10;
                int targetX = (int)(this.field_70165_t + dirX * dist + (field_70146_Z.nextDouble() - 0.5) * 10);
                int targetZ = (int)(this.field_70161_v + dirZ * dist + (field_70146_Z.nextDouble() - 0.5) * 10);
                candidate = new BlockPos(targetX, villageCenter.func_177956_o(), targetZ);
            } else {
                int offsetX = this.field_70146_Z.nextInt(villageRadius * 2) - villageRadius;
                int offsetZ = this.field_70146_Z.nextInt(villageRadius * 2) - villageRadius;
                candidate = villageCenter.func_177982_a(offsetX, 0, offsetZ);
            }

            double distFromCurrent = Math.sqrt(
                Math.pow(candidate.func_177958_n() - this.field_70165_t, 2) + 
                Math.pow(candidate.func_177952_p() - this.field_70161_v, 2)
            );

            // This 8-block minimum prevents choosing a spot the golem already occupies, which
            // would count as reached at once.
            if (distFromCurrent >= 8) {
                return candidate;
            }
        }

        // Fallback: random point di sekitar village
        int offsetX = this.field_70146_Z.nextInt(villageRadius * 2) - villageRadius;
        // The fallback has no minimum-distance check, so it may return a point close to the golem.
        int offsetZ = this.field_70146_Z.nextInt(villageRadius * 2) - villageRadius;
        return villageCenter.func_177982_a(offsetX, 0, offsetZ);
    }

    /**
     * This is the full reset. It drops both targets, the distress assignment, the path, both
     * destinations, the timers and the failure count. It also blanks the synced path strings so
     * the other side stops showing old routes.
     */
    private void enterIdleState() {
        VillageLife.logger.info("Golem " + this.func_145782_y() + " - ENTERING IDLE STATE");
        currentState = GolemState.IDLE;
        attackTarget = null;
        currentTarget = null;
        clearDefendState();
        destination = null;
        currentPath = null;
        roamingDestination = null;
        idleTimer = 0;
        consecutivePathFailures = 0;
        targetAcquiredTime = 0;
        this.field_70180_af.func_187227_b(PATH_DATA, "");
        this.field_70180_af.func_187227_b(FAILED_PATH_DATA, "");
        currentWaypointIndex = 0;
    }

    /**
     * Keeps currentDistress and currentTarget, because handleDefend reads the distress on the next
     * tick. The path and destination are cleared so DEFEND plans a fresh route.
     */
    private void enterDefendState() {
        VillageLife.logger.info("Golem " + this.func_145782_y() + " - ENTERING DEFEND STATE");
        currentState = GolemState.DEFEND;
        attackTarget = null;
        destination = null;
        currentPath = null;
        idleTimer = 0;
    }

    /**
     * Drops the distress reference and both targets. handleReturning then chooses a destination
     * inside the village on the next tick.
     */
    private void enterReturningState() {
        VillageLife.logger.info("Golem " + this.func_145782_y() + " - ENTERING RETURNING STATE");
        currentState = GolemState.RETURNING;
        attackTarget = null;
        currentTarget = null;
        currentDistress = null;
        currentPath = null; // Clear path lama
        destination = null; // Clear destination lama
        idleTimer = 0;
    }

    /**
     * The manager singleton is told to release this golem only when a distress was actually held.
     * currentTarget is cleared either way.
     */
    private void clearDefendState() {
        if (currentDistress != null) {
            VillagerDistressManager.getInstance().clearGolemAssignment(this);
            currentDistress = null;
        }
        currentTarget = null;
    }

    /**
     * Runs synchronously within the tick. It scans terrain around the golem, asks the pathfinder
     * for a route from the golem's x/z to the destination's x/z, and either installs the path or
     * records the searched cells as a failed path. Both failure modes set the 20-tick cooldown.
     */
    private void calculatePath() {
        // A null destination is a silent no-op. Callers that check currentPath afterwards count it
        // as a failure.
        if (destination == null || isCalculatingPath) return;

        VillageLife.logger.info("Golem " + this.func_145782_y() + " - Calculating path to " + destination);

        isCalculatingPath = true;
        BlockPos golemPos = this.func_180425_c();

        // The scan is centered on the golem's current block, so routes can only be planned over
        // the area it covers.
        boolean scanSuccess = heightmapScanner.scanTerrain(golemPos);

        if (!scanSuccess) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Terrain scan FAILED");
            isCalculatingPath = false;
            pathfindingCooldown = PATHFINDING_COOLDOWN;
            return;
        }

        // Only x and z are passed, with 5000 as the last argument. Heights along the route come
        // from the waypoints the pathfinder returns.
        List<HeightmapPathfinder.Waypoint> path = heightmapPathfinder.findPath(
            golemPos.func_177958_n(), golemPos.func_177952_p(),
            destination.func_177958_n(), destination.func_177952_p(),
            5000
        );

        if (path != null && !path.isEmpty()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Path FOUND! " + path.size() + " waypoints");
            currentPath = path;
            currentWaypointIndex = 0;
            waypointTimer = 0;
            // A new path resets the index, the timer and lastWaypointIndex, so the first waypoint
            // gets the full per-waypoint timeout.
            lastWaypointIndex = -1;

            lastFailedPath = null;
            failedPathTimestamp = 0;

            syncPathToClient();
            syncWaypointIndexToClient();
            this.field_70180_af.func_187227_b(FAILED_PATH_DATA, "");
        } else {
            // The path and its synced string are cleared so followPath and the other side stop
            // using the old route.
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Path NOT FOUND, trying alternate route");
            currentPath = null;
            currentWaypointIndex = 0;
            this.field_70180_af.func_187227_b(PATH_DATA, "");

            // If the pathfinder reports no checked cells, the previous lastFailedPath is kept but
            // gets a new timestamp, so it is shown for another 5000 ms.
            List<HeightmapPathfinder.CheckedGrid> checkedGrids = heightmapPathfinder.getCheckedGrids();
            if (checkedGrids != null) {
                lastFailedPath = this.convertCheckedGridsToWaypoints(checkedGrids);
            }
            failedPathTimestamp = System.currentTimeMillis();
            syncFailedPathToClient();
            pathfindingCooldown = PATHFINDING_COOLDOWN;
        }

        isCalculatingPath = false;
    }

    /**
     * Builds one waypoint per checked cell, in list order, from its world x, y and z. Empty input
     * gives an empty list.
     */
    private List<HeightmapPathfinder.Waypoint> convertCheckedGridsToWaypoints(List<HeightmapPathfinder.CheckedGrid> grids) {
        List<HeightmapPathfinder.Waypoint> waypoints = new ArrayList<>();
        for (HeightmapPathfinder.CheckedGrid grid : grids) {
            waypoints.add(new HeightmapPathfinder.Waypoint(grid.worldX, grid.worldY, grid.worldZ));
        }
        return waypoints;
    }

    /**
     * Advances through currentPath one waypoint at a time. It drops the path at its end or after
     * 60 ticks on one waypoint, and otherwise steers toward the waypoint and jumps for small
     * rises.
     */
    private void followPath() {
        if (currentPath == null || currentPath.isEmpty()) return;

        // At the end of the path the route is discarded and a 10-tick cooldown delays the next
        // calculatePath.
        if (currentWaypointIndex >= currentPath.size()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - REACHED END of path");
            currentPath = null;
            currentWaypointIndex = 0;
            // The cooldown keeps handlers from repathing on the very tick the golem arrives.
            pathfindingCooldown = 10;
            return;
        }

        HeightmapPathfinder.Waypoint targetWP = currentPath.get(currentWaypointIndex);

        // Resetting the timer only when the index changes means time spent on one waypoint
        // accumulates across ticks.
        if (lastWaypointIndex != currentWaypointIndex) {
            lastWaypointIndex = currentWaypointIndex;
            waypointTimer = 0;
        }

        waypointTimer++;

        // On timeout the golem abandons the route. If a nearby point is found it becomes the
        // destination, and the next handler that calls calculatePath without setting its own
        // destination routes there.
        if (waypointTimer > MAX_WAYPOINT_TIME) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Waypoint timeout! Finding alternate route...");

            BlockPos randomPoint = findRandomNearbyPoint(10);
            if (randomPoint != null) {
                destination = randomPoint;
            }
            currentPath = null;
            currentWaypointIndex = 0;
            waypointTimer = 0;
            return;
        }

        double dx = targetWP.x - this.field_70165_t;
        double dz = targetWP.z - this.field_70161_v;
        double dist = Math.sqrt(dx * dx + dz * dz);

        double heightDiff = targetWP.y - this.field_70163_u;
        // The reach radius is 1.0 block when the waypoint is more than 0.3 blocks above or below,
        // otherwise 0.6. This leaves room for landing short after a step up.
        double reachDist = (Math.abs(heightDiff) > 0.3D) ? 1.0D : 0.6D;

        if (dist < reachDist) {
            currentWaypointIndex++;
            waypointTimer = 0;
            syncWaypointIndexToClient();
            return;
        }

        if (dist > 0.1) {
            double speed;
            // Speed drops to 0.12 when close below a rise of more than 0.5 blocks, and is 0.22 for
            // normal travel.
            if (heightDiff > 0.5D && dist < 1.5D) {
                speed = 0.12D;
            } else if (dist < 0.5D) {
                speed = 0.15D;
            } else {
                speed = 0.22D;
            }

            // The dx/dz direction to the waypoint is normalized and scaled by speed into
            // field_70159_w and field_70179_y each tick.
            this.field_70159_w = (dx / dist) * speed;
            this.field_70179_y = (dz / dist) * speed;

            // Turning uses the same wrapped, 15-degree-capped yaw update as the close-approach
            // steering.
            float targetYaw = (float)(Math.atan2(dz, dx) * 180.0D / Math.PI) - 90.0F;
            float yawDiff = targetYaw - this.field_70177_z;
            while (yawDiff > 180.0F) yawDiff -= 360.0F;
            while (yawDiff < -180.0F) yawDiff += 360.0F;

            float maxTurn = 15.0F;
            if (Math.abs(yawDiff) > maxTurn) {
                yawDiff = Math.signum(yawDiff) * maxTurn;
            }

            this.field_70177_z += yawDiff;
            this.field_70761_aq = this.field_70177_z;
            this.field_70759_as = this.field_70177_z;
        }

        // The jump rule here allows rises up to 1.2 blocks, while the close-approach branches
        // allow up to 1.5. A set field_70123_F also triggers a jump.
        if (this.field_70122_E && jumpCooldown == 0) {
            boolean needsJump = false;

            if (heightDiff > 0.3D && heightDiff <= 1.2D) {
                needsJump = true;
            }

            if (this.field_70123_F) {
                needsJump = true;
            }

            if (needsJump) {
                this.field_70181_x = 0.5D;
                jumpCooldown = 5;
            }
        }

        if (jumpCooldown > 0) {
            jumpCooldown--;
        }
    }

    /**
     * Delegates the hit to super.func_70652_k. After a successful hit that leaves the target dead
     * or at zero health, it clears whichever of currentTarget and attackTarget refers to it, so
     * the handler exits on its next validity check.
     */
    public boolean attackEntityAsMob(EntityLivingBase target) {
        boolean success = super.func_70652_k(target);
        if (success) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Attack SUCCESS on " + target);

            // The death check runs right after the hit, so a kill is seen in the same tick.
            if (!target.func_70089_S() || target.func_110143_aJ() <= 0) {
                VillageLife.logger.info("Golem " + this.func_145782_y() + " - Target DIED");
                if (currentTarget == target) {
                    currentTarget = null;
                }
                if (attackTarget == target) {
                    attackTarget = null;
                }
            }
        }
        return success;
    }

    /**
     * Stores the distress in every state. It switches to DEFEND only from IDLE, or from ATTACK
     * without a hit in the last 5000 ms, and only when attackers remain after cleanup.
     */
    public void respondToDistress(VillagerDistressManager.DistressInfo distressInfo) {
        // The distress is kept even when the state does not change, so IDLE or ATTACK can pick it
        // up on a later tick.
        this.currentDistress = distressInfo;

        if (currentState == GolemState.IDLE && isDefendNeeded()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Responding to distress signal");
            enterDefendState();
        } else if (currentState == GolemState.ATTACK && !wasRecentlyDamaged() && isDefendNeeded()) {
            VillageLife.logger.info("Golem " + this.func_145782_y() + " - Switching from ATTACK to DEFEND (not damaged)");
            enterDefendState();
        }
    }

    /**
     * Publishes at most the first 500 waypoints. An empty path leaves PATH_DATA unchanged.
     */
    private void syncPathToClient() {
        if (currentPath != null && !currentPath.isEmpty() && currentPath.size() <= 500) {
            this.field_70180_af.func_187227_b(PATH_DATA, serializePath(currentPath));
        } else if (currentPath != null && currentPath.size() > 500) {
            // subList is a view of currentPath, and serializePath reads it right away into a
            // string.
            List<HeightmapPathfinder.Waypoint> truncated = currentPath.subList(0, 500);
            this.field_70180_af.func_187227_b(PATH_DATA, serializePath(truncated));
        }
    }

    private void syncWaypointIndexToClient() {
        this.field_70180_af.func_187227_b(WAYPOINT_INDEX, Integer.valueOf(currentWaypointIndex));
    }

    /**
     * Writes the failed search, or an empty string when there is none.
     */
    private void syncFailedPathToClient() {
        if (lastFailedPath != null && !lastFailedPath.isEmpty()) {
            this.field_70180_af.func_187227_b(FAILED_PATH_DATA, serializePath(lastFailedPath));
        } else {
            this.field_70180_af.func_187227_b(FAILED_PATH_DATA, "");
        }
    }

    /**
     * Sends only the ordinal. getState maps it back to the enum.
     */
    private void syncStateToClient() {
        this.field_70180_af.func_187227_b(STATE_SYNC, Integer.valueOf(currentState.ordinal()));
    }

    /**
     * Produces "x,y,z" triples joined by ";", so two waypoints become "x1,y1,z1;x2,y2,z2". A null
     * or empty list gives "".
     */
    private String serializePath(List<HeightmapPathfinder.Waypoint> path) {
        if (path == null || path.isEmpty()) return "";

        // Output is capped at 1500 waypoints. The path sync already trims to 500, so this cap
        // matters mainly for failed searches.
        int maxWaypoints = Math.min(path.size(), 1500);

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < maxWaypoints; i++) {
            HeightmapPathfinder.Waypoint wp = path.get(i);
            // The separator is added before every entry except the first, so there is no trailing
            // ";".
            if (sb.length() > 0) sb.append(";");
            sb.append(wp.x).append(",").append(wp.y).append(",").append(wp.z);
        }
        return sb.toString();
    }

    /**
     * On the field_72995_K side it decodes STATE_SYNC and falls back to the local field when the
     * ordinal is out of range. On the other side it returns currentState.
     */
    public GolemState getState() {
        if (this.field_70170_p.field_72995_K) {
            int stateOrdinal = this.field_70180_af.func_187225_a(STATE_SYNC).intValue();
            if (stateOrdinal >= 0 && stateOrdinal < GolemState.values().length) {
                return GolemState.values()[stateOrdinal];
            }
        }
        return currentState;
    }

    /**
     * The field_72995_K side gets a fresh list parsed from PATH_DATA, or null when the string is
     * empty. The other side gets the live list itself.
     */
    public List<HeightmapPathfinder.Waypoint> getCurrentPath() {
        if (this.field_70170_p.field_72995_K) {
            String pathData = this.field_70180_af.func_187225_a(PATH_DATA);
            return deserializePath(pathData);
        }
        return currentPath;
    }

    /**
     * Returns the synced WAYPOINT_INDEX on the field_72995_K side and the live index otherwise.
     */
    public int getCurrentWaypointIndex() {
        if (this.field_70170_p.field_72995_K) {
            return this.field_70180_af.func_187225_a(WAYPOINT_INDEX).intValue();
        }
        return currentWaypointIndex;
    }

    /**
     * The field_72995_K side sees the failed path until FAILED_PATH_DATA is cleared by a
     * successful path or enterIdleState. The other side sees it for only 5000 ms after the
     * failure.
     */
    public List<HeightmapPathfinder.Waypoint> getFailedPath() {
        if (this.field_70170_p.field_72995_K) {
            String failedData = this.field_70180_af.func_187225_a(FAILED_PATH_DATA);
            return deserializePath(failedData);
        }
        // With failedPathTimestamp at 0 the difference is the whole current time, so before any
        // failure this returns null.
        if (System.currentTimeMillis() - failedPathTimestamp > FAILED_PATH_DISPLAY_TIME) {
            return null;
        }
        return lastFailedPath;
    }

    /**
     * Parses the format serializePath writes. Entries without exactly three comma-separated parts,
     * or with unparsable numbers, are skipped.
     */
    private List<HeightmapPathfinder.Waypoint> deserializePath(String data) {
        if (data == null || data.isEmpty()) return null;

        List<HeightmapPathfinder.Waypoint> path = new ArrayList<>();
        String[] waypoints = data.split(";");
        for (String wp : waypoints) {
            String[] coords = wp.split(",");
            // This length check also skips the lone empty entry that splitting a malformed string
            // can produce.
            if (coords.length == 3) {
                try {
                    double x = Double.parseDouble(coords[0]);
                    double y = Double.parseDouble(coords[1]);
                    double z = Double.parseDouble(coords[2]);
                    path.add(new HeightmapPathfinder.Waypoint(x, y, z));
                } catch (NumberFormatException e) {
                    // Ignore
                }
            }
        }
        // A result with no valid entries is returned as null, not an empty list, to match the
        // empty-string case.
        return path.isEmpty() ? null : path;
    }

    public HeightmapScanner getHeightmapScanner() {
        return heightmapScanner;
    }

    public GolemGridAnalyzer getGridAnalyzer() {
        return gridAnalyzer;
    }

    /**
     * Forwards the pathfinder's checked cells from its most recent search, or null if there is no
     * pathfinder.
     */
    public List<HeightmapPathfinder.CheckedGrid> getCheckedGrids() {
        return heightmapPathfinder != null ? heightmapPathfinder.getCheckedGrids() : null;
    }

    /**
     * True only while in DEFEND with a distress held. enterDefendState alone does not guarantee
     * this, because handleDefend leaves DEFEND once the distress is cleared.
     */
    public boolean isInDistressResponse() {
        return currentState == GolemState.DEFEND && currentDistress != null;
    }
}
