package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;

/**
 * A* pathfinding using the heightmap grid
 * Finds valid paths between waypoints with strict collision detection
 */
public class HeightmapPathfinder {
    
    private HeightmapScanner scanner;
    /**
     * Set only when a search ends without reaching the goal. A successful search, or a start or
     * goal out of range, leaves the earlier value in place.
     */
    private List<Waypoint> lastPartialPath = null;  // Stores partial path when blocked
    private List<CheckedGrid> checkedGrids = new ArrayList<>();  // Debug visualization
    /**
     * addCheckedGrid drops the oldest entry once the list grows past this count.
     */
    private static final int MAX_CHECKED_GRIDS = 500;  // Limit memory usage
    
    /**
     * Represents a grid cell that was checked during pathfinding
     * Used for debug visualization
     */
    public static class CheckedGrid {
        public int worldX;
        public int worldZ;
        public double worldY;
        public boolean valid;  // true = green (valid), false = gray (invalid)
        
        public CheckedGrid(int worldX, int worldZ, double worldY, boolean valid) {
            this.worldX = worldX;
            this.worldZ = worldZ;
            this.worldY = worldY;
            this.valid = valid;
        }
    }
    
    public List<CheckedGrid> getCheckedGrids() {
        // Returns a copy, so callers may keep it while the next search clears and refills the
        // original.
        return new ArrayList<>(checkedGrids);
    }
    
    private void addCheckedGrid(CheckedGrid grid) {
        checkedGrids.add(grid);
        // Keep list size manageable
        if (checkedGrids.size() > MAX_CHECKED_GRIDS) {
            // Index 0 is the oldest entry because entries are only ever appended.
            checkedGrids.remove(0);
        }
    }
    
    /**
     * Represents a waypoint in world coordinates
     */
    public static class Waypoint {
        public double x, y, z;
        
        public Waypoint(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
        
        /**
         * Straight-line 3D distance, so height differences weigh as much as horizontal ones.
         */
        public double distanceTo(Waypoint other) {
            double dx = this.x - other.x;
            double dy = this.y - other.y;
            double dz = this.z - other.z;
            return Math.sqrt(dx * dx + dy * dy + dz * dz);
        }
    }
    
    /**
     * Node for A* algorithm (local grid coordinates)
     */
    private static class Node implements Comparable<Node> {
        /**
         * Local grid coordinates. A node stands for the 2x2 block of cells whose corner is (x, z);
         * see isCorridorValid and reconstructPath.
         */
        int x, z;  // Local grid coordinates
        float height;
        Node parent;
        double g, h, f;  // Costs
        
        Node(int x, int z, float height, Node parent, double g, double h) {
            this.x = x;
            this.z = z;
            this.height = height;
            this.parent = parent;
            this.g = g;
            this.h = h;
            this.f = g + h;
        }
        
        @Override
        public int compareTo(Node other) {
            // Orders by f only, so PriorityQueue breaks ties in no fixed order. equals stays
            // identity-based, which is what openSet.remove relies on.
            return Double.compare(this.f, other.f);
        }
    }
    
    public HeightmapPathfinder(HeightmapScanner scanner) {
        this.scanner = scanner;
    }
    
    /**
     * Get the last partial path found when pathfinding failed
     */
    public List<Waypoint> getLastPartialPath() {
        return lastPartialPath;
    }
    
    /**
     * Find a path from start (world coordinates) to goal (world coordinates)
     * @param startWorldX Start X in world coordinates
     * @param startWorldZ Start Z in world coordinates
     * @param goalWorldX Goal X in world coordinates
     * @param goalWorldZ Goal Z in world coordinates
     * @param maxNodes Maximum number of nodes to explore
     * @return List of waypoints (world coordinates), or null if no path found
     */
    public List<Waypoint> findPath(int startWorldX, int startWorldZ, int goalWorldX, int goalWorldZ, int maxNodes) {
        // Clear previous search's checked grids
        checkedGrids.clear();
        
        VillageLife.logger.info("HeightmapPathfinder - findPath called: start(" + startWorldX + ", " + startWorldZ + ") -> goal(" + goalWorldX + ", " + goalWorldZ + ")");
        
        // Convert to local heightmap coordinates
        int startX = scanner.worldToLocalX(startWorldX);
        int startZ = scanner.worldToLocalZ(startWorldZ);
        int goalX = scanner.worldToLocalX(goalWorldX);
        int goalZ = scanner.worldToLocalZ(goalWorldZ);
        
        VillageLife.logger.info("HeightmapPathfinder - Local coords: start(" + startX + ", " + startZ + ") -> goal(" + goalX + ", " + goalZ + "), scanner size: " + scanner.getSize());
        
        // Check if start and goal are in bounds
        if (startX < 0 || startX >= scanner.getSize() || startZ < 0 || startZ >= scanner.getSize() ||
            goalX < 0 || goalX >= scanner.getSize() || goalZ < 0 || goalZ >= scanner.getSize()) {
            // Both ends must lie in [0, size) on each axis. This returns null before any search
            // and leaves lastPartialPath untouched.
            VillageLife.logger.info("HeightmapPathfinder - BOUNDS CHECK FAILED! Start or goal outside scanner range!");
            VillageLife.logger.info("HeightmapPathfinder - Start valid: " + (startX >= 0 && startX < scanner.getSize() && startZ >= 0 && startZ < scanner.getSize()));
            VillageLife.logger.info("HeightmapPathfinder - Goal valid: " + (goalX >= 0 && goalX < scanner.getSize() && goalZ >= 0 && goalZ < scanner.getSize()));
            return null;  // Start or goal outside scan range
        }
        
        VillageLife.logger.info("HeightmapPathfinder - Bounds check passed, starting A* search...");
        
        PriorityQueue<Node> openSet = new PriorityQueue<>();
        // Keys come from key(). There is exactly one Node per cell, so a cheaper route updates
        // that same object.
        Map<String, Node> allNodes = new HashMap<>();  // All nodes for partial path reconstruction
        Set<String> closedSet = new HashSet<>();
        
        // Create start node
        float startHeight = scanner.getHeightAtLocal(startX, startZ);
        // The start cell is taken as given: its height is not checked, and the corridor checks
        // begin with its neighbours.
        Node startNode = new Node(startX, startZ, startHeight, null, 0, heuristic(startX, startZ, goalX, goalZ));
        
        String startKey = key(startX, startZ);
        openSet.add(startNode);
        allNodes.put(startKey, startNode);
        
        // Add start position to checked grids (green = valid)
        int worldStartX = scanner.localToWorldX(startX);
        int worldStartZ = scanner.localToWorldZ(startZ);
        double worldStartY = scanner.getCenterY() + startHeight;
        addCheckedGrid(new CheckedGrid(worldStartX, worldStartZ, worldStartY, true));
        
        int nodesExplored = 0;
        
        // maxNodes counts polled nodes, not created ones. With maxNodes of 0 or less the loop
        // never runs and the partial path is just the start.
        while (!openSet.isEmpty() && nodesExplored < maxNodes) {
            Node current = openSet.poll();
            nodesExplored++;
            
            // Check if we've reached the goal (within 2 grid squares on each axis for flexibility)
            int dx = Math.abs(current.x - goalX);
            int dz = Math.abs(current.z - goalZ);
            // With the goal at (10, 10), a node at (12, 8) ends the search, so the returned path
            // can stop up to 2 cells short on each axis.
            if (dx <= 2 && dz <= 2) {
                VillageLife.logger.info("HeightmapPathfinder - Goal reached (within " + dx + "x" + dz + " grids), reconstructing path...");
                List<Waypoint> path = reconstructPath(current);
                VillageLife.logger.info("HeightmapPathfinder - SUCCESS! Path has " + path.size() + " waypoints");
                return path;
            }
            
            String currentKey = key(current.x, current.z);
            // A node is closed only once it is polled. Nodes still in openSet may be reached again
            // and re-priced below.
            closedSet.add(currentKey);
            
            // Explore 8 neighbors
            for (int dir = 0; dir < 8; dir++) {
                // Same eight offsets, in the same order, as calculateWallProximityPenalty.
                int[] delta = getDirection(dir);
                int nx = current.x + delta[0];
                int nz = current.z + delta[1];
                String neighborKey = key(nx, nz);
                
                if (closedSet.contains(neighborKey)) continue;
                
                // Get neighbor height
                float neighborHeight = scanner.getHeightAtLocal(nx, nz);
                
                // Prepare grid data for visualization
                int worldX = scanner.localToWorldX(nx);
                // World position is computed before the validity checks so that rejected cells are
                // recorded too. A -999 cell is recorded at centerY - 999.
                int worldZ = scanner.localToWorldZ(nz);
                double worldY = scanner.getCenterY() + neighborHeight;
                
                // Check if neighbor is valid (not unwalkable, not outside the scan)
                if (neighborHeight <= -999) {
                    // Invalid terrain - add to debug list as invalid (gray)
                    addCheckedGrid(new CheckedGrid(worldX, worldZ, worldY, false));
                    continue;
                }
                
                // Check the destination 2x2 area for height limits and obstacles
                if (!isCorridorValid(current.x, current.z, current.height, delta[0], delta[1], neighborHeight)) {
                    // Invalid corridor - add to debug list as invalid (gray)
                    addCheckedGrid(new CheckedGrid(worldX, worldZ, worldY, false));
                    continue;
                }
                
                // Neighbor is valid - add to debug list (green)
                addCheckedGrid(new CheckedGrid(worldX, worldZ, worldY, true));
                
                // Calculate movement cost with penalties (only for valid grids)
                double moveCost = Math.sqrt(delta[0] * delta[0] + delta[1] * delta[1]);
                // moveCost is 1 for a straight step and about 1.414 for a diagonal. Every height
                // change also costs 2 per block before the step-up and drop terms.
                double heightDiff = Math.abs(neighborHeight - current.height);
                double heightPenalty = heightDiff * 2.0;  // Penalty for height changes
                
                // STRONG penalty for stepping UP (prevents villagers from constantly jumping)
                if (neighborHeight > current.height + 0.3) {  // More than 0.3 blocks up
                    // Example: stepping up 1.0 costs 1.0 * 2 + 3.0 = 5.0 on top of moveCost.
                    heightPenalty += 3.0;  // Strong penalty for stepping up - avoid if possible!
                }
                
                // Progressive penalty for drops (worse penalty for higher drops)
                if (neighborHeight < current.height - 0.5) {
                    // Drops of 0.5 or less get only the per-block term. Example: a 3-block drop
                    // costs 6 + 5 + 2 = 13, and a 6-block drop costs 12 + 10 + 5 = 27.
                    double dropDistance = current.height - neighborHeight;
                    if (dropDistance <= 2.0) {
                        // Small drop
                        heightPenalty += 2.0;
                    } else if (dropDistance <= 5.0) {
                        // Risky drop
                        heightPenalty += 5.0 + ((dropDistance - 2.0) * 2.0);  // 5-11 penalty
                    } else {
                        // Extreme drop - very dangerous, only as last resort
                        heightPenalty += 10.0 + ((dropDistance - 5.0) * 5.0);  // 10+ penalty
                    }
                }
                
                // Wall proximity penalty
                // Penalize paths that go near walls/cliffs to keep waypoints in the middle of paths
                double wallPenalty = calculateWallProximityPenalty(nx, nz, neighborHeight);
                
                // Every term is non-negative, so g never falls along a path.
                double tentativeG = current.g + moveCost + heightPenalty + wallPenalty;
                
                Node neighborNode = allNodes.get(neighborKey);
                if (neighborNode == null) {
                    // Create new node
                    neighborNode = new Node(nx, nz, neighborHeight, current, tentativeG, heuristic(nx, nz, goalX, goalZ));
                    allNodes.put(neighborKey, neighborNode);
                    openSet.add(neighborNode);
                } else if (tentativeG < neighborNode.g) {
                    // Better path found
                    openSet.remove(neighborNode);
                    // The node was taken out of openSet before f changes, because PriorityQueue
                    // does not reorder an entry whose key changes in place. That remove is a
                    // linear scan.
                    neighborNode.g = tentativeG;
                    neighborNode.f = tentativeG + neighborNode.h;
                    neighborNode.parent = current;
                    openSet.add(neighborNode);
                }
            }
        }
        
        // Path failed, but we can keep a partial path to the closest node explored
        VillageLife.logger.info("HeightmapPathfinder - Pathfinding FAILED after exploring " + nodesExplored + " nodes");
        VillageLife.logger.info("HeightmapPathfinder - OpenSet empty: " + openSet.isEmpty() + ", Hit max nodes: " + (nodesExplored >= maxNodes));
        VillageLife.logger.info("HeightmapPathfinder - Total grids checked: " + checkedGrids.size());
        
        // Find the explored node that got closest to the goal
        Node closestNode = null;
        // Euclidean grid distance, taken over every node ever created, including ones still in
        // openSet that were never expanded.
        double closestDist = Double.MAX_VALUE;
        for (Node node : allNodes.values()) {
            double dist = Math.sqrt(Math.pow(node.x - goalX, 2) + Math.pow(node.z - goalZ, 2));
            // Strict < keeps the first of equal distances, and HashMap iteration order decides
            // which one that is.
            if (dist < closestDist) {
                closestDist = dist;
                closestNode = node;
            }
        }
        
        VillageLife.logger.info("HeightmapPathfinder - Closest node to goal was " + String.format("%.2f", closestDist) + " blocks away");
        
        // Create partial path from start to closest node
        if (closestNode != null) {
            // The partial path runs from the start to closestNode and has the same form as a full
            // path.
            lastPartialPath = reconstructPath(closestNode);
        } else {
            lastPartialPath = null;
        }
        
        // Failure always returns null. Callers get the partial result through getLastPartialPath.
        return null;  // Path failed
    }
    
    /**
     * Check if movement from current position to next position is valid
     * Checks every cell of the target 2x2 area for a valid height, a climbable
     * height difference and free space in the 3 blocks above it
     */
    private boolean isCorridorValid(int x, int z, float currentHeight, int dx, int dz, float targetHeight) {
        // Just check target - if it's invalid, return false
        if (targetHeight <= -999) return false;
        
        // The move is allowed only if all four cells of the target 2x2 block are valid. None may
        // rise more than 1.1 or fall more than 10.0 from the highest cell of the current block,
        // and none may have a full-height obstruction in its three block slots.
        int targetX = x + dx;
        int targetZ = z + dz;
        
        // Calculate the highest point the pathfinding node represents (matches reconstructPath)
        // Current grid - find highest point in 2x2 area
        float currentMaxHeight = currentHeight;
        // Cells at -999 are ignored here, so a block at the scan border still uses its valid
        // cells.
        for (int xOff = 0; xOff <= 1; xOff++) {
            for (int zOff = 0; zOff <= 1; zOff++) {
                float h = scanner.getHeightAtLocal(x + xOff, z + zOff);
                if (h > -999 && h > currentMaxHeight) {
                    currentMaxHeight = h;
                }
            }
        }
        
        int currentFloor = (int) Math.floor(currentMaxHeight);
        
        // Target grid - find highest point in 2x2 area
        float targetMaxHeight = -1000;
        boolean hasPartialBlockUp = false;  // Track if step-up involves partial blocks
        
        for (int xOff = 0; xOff <= 1; xOff++) {
            for (int zOff = 0; zOff <= 1; zOff++) {
                int checkX = targetX + xOff;
                int checkZ = targetZ + zOff;
                
                float checkHeight = scanner.getHeightAtLocal(checkX, checkZ);
                
                // If any corner is invalid, reject
                if (checkHeight <= -999) return false;
                
                // Track highest point (matches reconstructPath logic)
                if (checkHeight > targetMaxHeight) {
                    targetMaxHeight = checkHeight;
                }
                
                // Check height difference from CURRENT max (not min!)
                float heightFromCurrentMax = checkHeight - currentMaxHeight;
                
                // Allow reasonable height differences for normal terrain slopes and hilly areas
                // Maximum step up: 1.1 blocks
                // Maximum step down: 10.0 blocks
                if (heightFromCurrentMax > 1.1f || heightFromCurrentMax < -10.0f) {
                    // Example: with a current max of 0.5, a target cell at 1.5 passes (+1.0) and
                    // one at 1.7 fails (+1.2). The limit applies to each cell, not to the block's
                    // maximum.
                    return false;  // Too steep - can't climb/jump up, or drop is too high
                }
                
                // Check if there's a partial block step-up (e.g., row of slabs for stairs)
                int checkFloor = (int) Math.floor(checkHeight);
                float checkFraction = checkHeight - checkFloor;
                
                // Partial block on the same floor as current position
                if (checkFloor == currentFloor) {
                    // Partial block (slab at 0.5, stair step, path at 0.4 hanging over edge, etc.)
                    if (checkFraction > 0.1f && checkFraction < 0.95f) {
                        hasPartialBlockUp = true;  // Step onto partial block at current level
                    }
                }
                
                // Also check if stepping UP to any partial block
                if (heightFromCurrentMax > 0.1f && heightFromCurrentMax < 0.95f) {
                    hasPartialBlockUp = true;  // Step UP to partial block (slab, path, etc.)
                }
                
                // CRITICAL: Check for full-block obstacles in the 3-block area above each grid
                // But skip position 0 if it's a partial block
                int worldX = scanner.localToWorldX(checkX);
                int worldZ = scanner.localToWorldZ(checkZ);
                // centerY is an integer, so this equals the floor of the absolute surface height.
                // For a slab surface at relative 0.5, the first slot checked is the slab's own
                // block.
                int worldY = scanner.getCenterY() + (int) Math.floor(checkHeight);
                
                // Slots 0 to 2 above the floor are the same three that findExactGroundHeight
                // checked when building the heightmap.
                for (int yOffset = 0; yOffset <= 2; yOffset++) {
                    BlockPos checkPos = new BlockPos(worldX, worldY + yOffset, worldZ);
                    IBlockState checkState = scanner.world.func_180495_p(checkPos);
                    AxisAlignedBB collisionBox = checkState.func_185890_d(scanner.world, checkPos);
                    
                    // If ANY full block occupies this space, reject
                    if (collisionBox != null) {
                        // There is no BlockBush exception here as in the scanner. Only a null box
                        // leaves a slot open.
                        double blockHeight = collisionBox.field_72337_e - collisionBox.field_72338_b;
                        
                        // Skip position 0 blocks if they're partial (carpet, trapdoor, etc.)
                        if (yOffset == 0 && blockHeight < 1.0) {
                            // Only slot 0 may hold a box shorter than 1.0. At slots 1 and 2, any
                            // box rejects the move.
                            continue;
                        }
                        
                        return false;  // Full block obstruction
                    }
                }
            }
        }
        
        return true;  // All checks passed!
    }
    
    /**
     * Calculate additional movement penalty for paths near walls/cliffs
     * Looks at the 8 immediate neighbors: void/unwalkable cells add 5.0,
     * cells 2+ blocks higher add 8.0 and cells 1.5+ blocks higher add 3.0
     */
    private double calculateWallProximityPenalty(int x, int z, float nodeHeight) {
        // Only neighbours at least 1.5 higher add cost, and lower ones add nothing. Example: two
        // void neighbours and one 2-block-higher neighbour give 5 + 5 + 8 = 18; the most possible
        // is 8 * 8 = 64.
        double totalPenalty = 0.0;
        
        // Check all 8 neighbors for uneven edges/walls
        int[][] neighbors = {
            {0, -1}, {1, -1}, {1, 0}, {1, 1},
            {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}
        };
        
        for (int[] neighbor : neighbors) {
            int checkX = x + neighbor[0];
            int checkZ = z + neighbor[1];
            
            // Cells outside the scan read as -999, so nodes near the grid edge are pushed inward.
            float neighborHeight = scanner.getHeightAtLocal(checkX, checkZ);
            
            // Unwalkable/void counts as wall - strong avoidance
            if (neighborHeight <= -999) {
                totalPenalty += 5.0;  // Strong penalty for proximity to void/unwalkable terrain
                continue;
            }
            
            // Height difference determines if it's a wall
            float heightDiff = neighborHeight - nodeHeight;
            
            // Large penalty for 2+ block difference (cliff/wall)
            if (heightDiff >= 2.0f) {
                totalPenalty += 8.0;  // Strong penalty - stay away from cliffs
            } 
            // Moderate penalty for 1.5+ block difference (steep slope)
            else if (heightDiff >= 1.5f) {
                totalPenalty += 3.0;  // Moderate penalty - prefer flat paths
            }
        }
        
        return totalPenalty;
    }
    
    /**
     * Reconstruct path from goal node back to start
     */
    private List<Waypoint> reconstructPath(Node goalNode) {
        // Follows parent links back to the start and then reverses, so the first waypoint is the
        // start and the last is the given node.
        List<Waypoint> path = new ArrayList<>();
        
        Node current = goalNode;
        while (current != null) {
            // Convert to world coordinates
            int worldX = scanner.localToWorldX(current.x);
            int worldZ = scanner.localToWorldZ(current.z);
            
            // Get the highest point in the 2x2 area around this pathfinding node
            // The node tracks 2x2, so villager should stand on the highest corner
            float maxHeight = current.height;
            // Same highest-of-2x2 rule as isCorridorValid, so each waypoint's height matches the
            // height its move was checked against.
            for (int xOff = 0; xOff <= 1; xOff++) {
                for (int zOff = 0; zOff <= 1; zOff++) {
                    float h = scanner.getHeightAtLocal(current.x + xOff, current.z + zOff);
                    if (h > -999 && h > maxHeight) {
                        maxHeight = h;
                    }
                }
            }
            
            // Keeps the fraction, so a slab surface gives a waypoint half a block up.
            double worldY = scanner.getCenterY() + maxHeight;
            
            // IMPORTANT: Waypoints represent the VILLAGER'S position, not the grid position
            // The grid coordinate is the top-left corner of a 2x2 area
            // Villagers stand in the CENTER of that area, which is grid + 1
            double wpX = worldX + 1.0;  // Center of 2x2 area
            // Example: a node whose corner maps to world X 100 gets wpX 101.0, the shared edge of
            // blocks 100 and 101.
            double wpZ = worldZ + 1.0;  // Center of 2x2 area
            
            Waypoint wp = new Waypoint(wpX, worldY, wpZ);
            path.add(wp);
            current = current.parent;
        }
        
        Collections.reverse(path);
        return path;
    }
    
    /**
     * Heuristic function (Manhattan distance)
     */
    private double heuristic(int x1, int z1, int x2, int z2) {
        // Grid units. A diagonal step costs about 1.414 but counts as 2 here, so the search leans
        // toward the goal rather than guaranteeing the cheapest path.
        return Math.abs(x1 - x2) + Math.abs(z1 - z2);
    }
    
    /**
     * Create map key from grid coordinates
     */
    private String key(int x, int z) {
        // The comma keeps keys distinct, e.g. (1, -12) gives "1,-12" and (11, -2) gives "11,-2".
        return x + "," + z;
    }
    
    /**
     * Get direction offset for 8-way movement
     */
    private int[] getDirection(int dir) {
        int[][] dirs = {
            {0, -1},   // North
            {1, -1},   // Northeast
            {1, 0},    // East
            {1, 1},    // Southeast
            {0, 1},    // South
            {-1, 1},   // Southwest
            {-1, 0},   // West
            {-1, -1}   // Northwest
        };
        // dir must be 0 to 7. A new array is built on every call.
        return dirs[dir];
    }
    
}
