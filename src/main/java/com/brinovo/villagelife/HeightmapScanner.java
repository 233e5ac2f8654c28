package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.BlockBush;
import net.minecraft.block.state.IBlockState;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Scans terrain and creates a detailed heightmap for pathfinding
 * Stores each column's walkable surface height relative to the scan center Y
 */
public class HeightmapScanner {
    
    /**
     * Package-private so HeightmapPathfinder can read blocks for its corridor checks.
     */
    World world;
    
    private int centerX, centerY, centerZ;
    private int size;
    private float[][] heightmap;
    private long lastScanTime;
    
    /**
     * Until scanTerrain runs, every cell reads 0 (the Java default), not -999, and the center is
     * (0, 0, 0).
     */
    public HeightmapScanner(World world, int scanSize) {
        this.world = world;
        this.size = scanSize;
        this.heightmap = new float[size][size];
        this.lastScanTime = 0;
    }
    
    /**
     * Scan terrain around the golem position
     * @param golemPos Center of the scan area
     * @return true if scan was performed
     */
    public boolean scanTerrain(BlockPos golemPos) {
        // The center, the heightmap and all coordinate conversions change together, so local
        // coordinates taken before a rescan refer to the old grid.
        centerX = golemPos.func_177958_n();
        centerY = golemPos.func_177956_o();
        centerZ = golemPos.func_177952_p();
        
        // Example: size 33 gives halfSize 16 and covers center-16 to center+16; size 32 covers
        // center-16 to center+15.
        int halfSize = size / 2;
        
        // Scan the heightmap - find a walkable surface for each column
        for (int localX = 0; localX < size; localX++) {
            for (int localZ = 0; localZ < size; localZ++) {
                int worldX = centerX - halfSize + localX;
                int worldZ = centerZ - halfSize + localZ;
                
                // Find the walkable surface closest to the center height
                double exactHeight = findExactGroundHeight(worldX, worldZ);
                
                // findExactGroundHeight returns the sentinel as a literal, so the exact comparison
                // holds.
                if (exactHeight != -999.0) {
                    // Store as relative to center Y
                    heightmap[localX][localZ] = (float)(exactHeight - centerY);
                } else {
                    heightmap[localX][localZ] = -999;  // Invalid
                }
            }
        }
        
        lastScanTime = System.currentTimeMillis();
        // Always true.
        return true;
    }
    
    /**
     * Get height at world coordinates
     * @param worldX World X coordinate
     * @param worldZ World Z coordinate
     * @return Relative height from center, or -999 if out of bounds
     */
    public float getHeightAt(int worldX, int worldZ) {
        int halfSize = size / 2;
        // Same mapping as worldToLocalX and worldToLocalZ.
        int localX = worldX - centerX + halfSize;
        int localZ = worldZ - centerZ + halfSize;
        
        if (localX < 0 || localX >= size || localZ < 0 || localZ >= size) {
            return -999;
        }
        
        return heightmap[localX][localZ];
    }
    
    /**
     * Get height at local grid coordinates
     * @param localX Local X coordinate (0 to size-1)
     * @param localZ Local Z coordinate (0 to size-1)
     * @return Relative height from center, or -999 if out of bounds
     */
    public float getHeightAtLocal(int localX, int localZ) {
        if (localX < 0 || localX >= size || localZ < 0 || localZ >= size) {
            return -999;
        }
        
        return heightmap[localX][localZ];
    }
    
    /**
     * Check if world coordinates are within scan bounds
     */
    public boolean isInBounds(int worldX, int worldZ) {
        int halfSize = size / 2;
        // The lower bound is inclusive and the upper bound exclusive.
        return worldX >= centerX - halfSize && worldX < centerX - halfSize + size &&
               worldZ >= centerZ - halfSize && worldZ < centerZ - halfSize + size;
    }
    
    /**
     * Convert world coordinates to local grid coordinates
     */
    public int worldToLocalX(int worldX) {
        // No bounds check: results may be negative or at least size. getHeightAtLocal turns those
        // into -999.
        return worldX - centerX + size / 2;
    }
    
    public int worldToLocalZ(int worldZ) {
        return worldZ - centerZ + size / 2;
    }
    
    /**
     * Convert local grid coordinates to world coordinates
     */
    public int localToWorldX(int localX) {
        return localX + centerX - size / 2;
    }
    
    public int localToWorldZ(int localZ) {
        return localZ + centerZ - size / 2;
    }
    
    /**
     * Get the center position
     */
    public int getCenterX() { return centerX; }
    public int getCenterY() { return centerY; }
    public int getCenterZ() { return centerZ; }
    
    /**
     * Get the size of the scanner
     */
    public int getSize() { return size; }
    
    /**
     * Helper class to store walkable surfaces with their exact height
     */
    private static class WalkableSurface {
        int x;
        double y;  // Exact Y height
        int z;

        WalkableSurface(int x, double y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Find the exact walkable surface height in this column
     * Looks at blocks within 10 of the center Y and returns the surface height
     * closest to the center Y, or -999 if no walkable surface was found
     */
    private double findExactGroundHeight(int x, int z) {
        // Collect ALL walkable surfaces from top to bottom
        List<WalkableSurface> walkableSurfaces = new ArrayList<>();

        // Scan from top to bottom to find ALL walkable surfaces
        for (int y = centerY + 10; y >= centerY - 10; y--) {
            // 21 layers, top down, from centerY + 10 to centerY - 10 inclusive.
            BlockPos pos = new BlockPos(x, y, z);
            IBlockState state = world.func_180495_p(pos);

            // Is it solid ground?
            if (!state.func_185904_a().func_76220_a()) {
                continue;
            }

            // Skip replaceable blocks
            net.minecraft.block.Block block = state.func_177230_c();
            if (block.func_176200_f(world, pos)) {
                continue;
            }

            // A full block at y lets a villager stand at y + 1.
            double surfaceHeight = y + 1.0;

            // Check if block creates a partial-block surface (slabs, carpet, path, etc.)
            AxisAlignedBB collisionBox = state.func_185890_d(world, pos);
            if (collisionBox != null && collisionBox.field_72337_e < 1.0) {
                // Example: a box top of 0.5 at y = 64 gives a surface of 64.5.
                surfaceHeight = pos.func_177956_o() + collisionBox.field_72337_e;
            }

            // CRITICAL: Check for 3 blocks of clearance above this surface
            // Villager needs: feet level, then 2 blocks of headroom for body
            boolean hasAirClearance = true;
            for (int yOffset = 0; yOffset <= 2; yOffset++) {
                // For a full block at 64 the slots are 65 to 67. For a slab surface at 64.5 they
                // are 64 (the slab itself), 65 and 66.
                int checkY = (int)Math.floor(surfaceHeight) + yOffset;
                BlockPos clearancePos = new BlockPos(x, checkY, z);
                IBlockState clearanceState = world.func_180495_p(clearancePos);

                // Bushes and plants are OK - villagers can walk through them
                if (clearanceState.func_177230_c() instanceof BlockBush) {
                    // A BlockBush passes at any of the three slots.
                    continue;  // Skip to next check, this position is OK
                }

                AxisAlignedBB blockCollision = clearanceState.func_185890_d(world, clearancePos);

                // If ANY block occupies this space, the position is blocked
                if (blockCollision != null) {
                    double blockHeight = blockCollision.field_72337_e - blockCollision.field_72338_b;

                    // Exception: Allow partial blocks AT FEET LEVEL (offset 0) that are < 1.0 height
                    if (yOffset == 0 && blockHeight < 1.0) {
                        // Matches isCorridorValid: only the feet slot may hold a box shorter than
                        // 1.0.
                        continue;  // Partial block at feet level is OK - skip to next check
                    }

                    // Any full block in the 3-block body space = invalid
                    hasAirClearance = false;
                    break;  // Found blocking block, stop checking this position
                }
            }

            if (hasAirClearance) {
                // One column can yield several surfaces, e.g. a floor and the roof above it.
                walkableSurfaces.add(new WalkableSurface(x, surfaceHeight, z));
            }
        }

        // Return the surface CLOSEST to the scan area's center height
        // This prevents selecting heights way off in the sky or deep underground
        if (walkableSurfaces.isEmpty()) {
            return -999;
        }

        WalkableSurface closest = null;
        double closestDist = Double.MAX_VALUE;
        for (WalkableSurface surface : walkableSurfaces) {
            double dist = Math.abs(surface.y - centerY);
            // Strict < keeps the first of equal distances. Since the list fills top down, the
            // higher surface wins a tie, e.g. centerY + 3 over centerY - 3.
            if (dist < closestDist) {
                closestDist = dist;
                closest = surface;
            }
        }

        return closest.y;
    }
}
