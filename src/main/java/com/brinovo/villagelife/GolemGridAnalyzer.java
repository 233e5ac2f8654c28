package com.brinovo.villagelife;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.block.Block;
import net.minecraft.block.BlockBush;
import net.minecraft.block.state.IBlockState;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

public class GolemGridAnalyzer {
    // 7x7 grid around the golem (fixed size, not range-based)
    private static final int GRID_WIDTH = 7;   // X axis
    private static final int GRID_DEPTH = 7;   // Z axis  
    private static final int GRID_HEIGHT = 7;  // Y axis
    
    // Center position in the grid
    private static final int CENTER = 3; // Center of 7x7 grid
    private static final int BELOW = 3;  // 3 levels below center
    private static final int ABOVE = 3;  // 3 levels above center
    
    // Grid data storage
    private BlockData[][][] grid;
    private int centerX, centerY, centerZ; // Golem's actual position
    private World world;
    
    // Data structure for storing information about each block
    public static class BlockData {
        public int blockX, blockY, blockZ;           // Absolute world block position
        public int gridHeight;                       // Relative height from center (-3 to 3)
        public float heightFromCenter;               // Floating-point height difference between surfaces
        public float passabilityValue;               // Raw mathematical result of height difference + obstacle height
        public boolean isPassable;                   // Whether golem can physically pass through
        public boolean isLava;                       // Whether block is lava
        public boolean isSurface;                    // Whether this is a surface block (solid block the golem can walk on)
        
        @Override
        public String toString() {
            return String.format("Block[%d,%d,%d] height=%d passable=%.2f lava=%s surface=%s", 
                blockX, blockY, blockZ, gridHeight, passabilityValue, isLava, isSurface);
        }
    }
    
    public GolemGridAnalyzer(World world) {
        this.world = world;
        // Indexing order is [x][z][y]; every accessor here takes its arguments in that x, z, y
        // order, not x, y, z.
        this.grid = new BlockData[GRID_WIDTH][GRID_DEPTH][GRID_HEIGHT];
        initializeGrid();
    }
    
    /**
     * Initialize empty grid
     */
    private void initializeGrid() {
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int z = 0; z < GRID_DEPTH; z++) {
                for (int y = 0; y < GRID_HEIGHT; y++) {
                    // Cells are created once and reused; updateGrid overwrites their fields in
                    // place, so BlockData references handed out earlier change on the next update.
                    grid[x][z][y] = new BlockData();
                }
            }
        }
    }
    
    /**
     * Update grid for current golem position
     */
    public void updateGrid(CustomIronGolem golem) {
        this.centerX = (int) Math.floor(golem.field_70165_t);
        this.centerY = (int) Math.floor(golem.field_70163_u);
        this.centerZ = (int) Math.floor(golem.field_70161_v);
        
        // Find the golem's current ground level for height calculations
        float golemGroundLevel = findGroundLevel(centerX, centerZ, centerY);
        
        // Clear grid first - reset all fields to prevent stale data
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int z = 0; z < GRID_DEPTH; z++) {
                for (int y = 0; y < GRID_HEIGHT; y++) {
                    BlockData data = grid[x][z][y];
                    data.isSurface = false;
                    data.blockX = 0; data.blockY = 0; data.blockZ = 0;
                    data.passabilityValue = 0.0f;
                    data.heightFromCenter = 0.0f;
                    data.isPassable = false;
                    data.isLava = false;
                    // gridHeight gets calculated per block, no need to reset
                }
            }
        }
        
        // Scan the 7x7 grid around the golem
        for (int dx = -CENTER; dx <= CENTER; dx++) {
            for (int dz = -CENTER; dz <= CENTER; dz++) {
                int blockX = centerX + dx;
                int blockZ = centerZ + dz;
                
                // For the center point, use the golem's exact ground level
                float terrainHeightDiff;
                float groundLevel;
                
                // The centre's difference is fixed at 0, so the golem's own column always fills
                // the middle layer (grid index 3).
                if (dx == 0 && dz == 0) {
                    // Center point: height is always 0 (it IS the golem's position)
                    terrainHeightDiff = 0.0f;
                    groundLevel = golemGroundLevel;
                } else {
                    // Other points: find ground level and calculate height difference
                    groundLevel = findGroundLevel(blockX, blockZ, (int)golemGroundLevel);
                    terrainHeightDiff = groundLevel - golemGroundLevel;
                }
                
                // Round to nearest block for grid bounds checking
                int surfaceDy = Math.round(terrainHeightDiff);
                
                // Check if height difference fits within grid bounds
                if (surfaceDy >= -BELOW && surfaceDy <= ABOVE) {
                    int gridY = surfaceDy + CENTER; // Convert to grid array index
                    int gridX = dx + CENTER;        // Convert to grid array index
                    int gridZ = dz + CENTER;        // Convert to grid array index
                    
                    // Initialize grid block with correct data
                    BlockData surfaceData = grid[gridX][gridZ][gridY];
                    surfaceData.blockX = blockX;
                    // The cast truncates the surface height: a full block at y=64 stores 65, a
                    // bottom slab at y=64 stores 64.
                    surfaceData.blockY = (int)groundLevel;
                    surfaceData.blockZ = blockZ;
                    surfaceData.gridHeight = surfaceDy;
                    surfaceData.heightFromCenter = terrainHeightDiff;  // Store floating-point value
                    surfaceData.isSurface = true;
                    surfaceData.isPassable = false; // Default to impassable
                    surfaceData.isLava = false;
                    
                    // Passability value: terrain height difference plus the height of the obstacle above the surface
                    BlockPos obstaclePos = new BlockPos(blockX, (int)Math.ceil(groundLevel), blockZ);
                    Block obstacleBlock = world.func_180495_p(obstaclePos).func_177230_c();
                    float obstacleHeight = getObstacleHeight(obstacleBlock, world, obstaclePos);
                    
                    // Worked numbers: a one-block step up with nothing at the obstacle position
                    // gives 1.0 + 0 = 1.0. Level ground with lava there gives 0 + 3.0 = 3.0. A
                    // two-block drop gives -2.0. Only -1.0 to 1.0 inclusive is passable, the range
                    // getWalkableSurfaces keeps.
                    surfaceData.passabilityValue = terrainHeightDiff + obstacleHeight;
                    surfaceData.isPassable = surfaceData.passabilityValue >= -1.0f && surfaceData.passabilityValue <= 1.0f;
                }
            }
        }
    }
    
    /**
     * Find the ground level at a specific X,Z position
     * This handles non-flat terrain by finding the actual surface
     */
    private float findGroundLevel(int blockX, int blockZ, int golemY) {
        // Start from golem's level and work down to bedrock
        for (int y = golemY; y >= 0; y--) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            Block block = world.func_180495_p(pos).func_177230_c();
            
            // Skip air, plants, replaceable and non-solid blocks
            if (block instanceof BlockBush || 
                block.func_176200_f(world, pos) ||
                isAir(block) ||
                !block.func_149688_o(world.func_180495_p(pos)).func_76220_a()) {
                continue;
            }
            
            // Found the top surface of a solid block
            IBlockState state = world.func_180495_p(pos);
            AxisAlignedBB boundingBox = state.func_185900_c(world, pos);
            
            // Return the actual top surface height
            float surfaceHeight = (float)(y + boundingBox.field_72337_e);
            
            return surfaceHeight;
        }
        
        // If no surface found, return 0
        return 0.0f;
    }
    
    /**
     * Get obstacle height for mathematical calculation
     * Returns the actual height of obstacle blocks for grid calculation
     */
    private float getObstacleHeight(Block block, World world, BlockPos pos) {
        // Lava = impassable (big positive obstacle height); checked first, as lava is replaceable
        if (isLava(block)) {
            return 3.0f; // Big positive value so it fails 0-1 range test by going above
        }
        
        // Plants/grass, replaceable blocks and air = no obstacle
        if (block instanceof BlockBush || 
            block.func_176200_f(world, pos) ||
            isAir(block)) {
            return 0.0f;
        }
        
        // Get the actual height of the obstacle block
        IBlockState state = world.func_180495_p(pos);
        AxisAlignedBB boundingBox = state.func_185900_c(world, pos);
        
        // Return the actual top height of the obstacle
        // For a full block, maxY = 1.0
        // For bottom slabs, maxY might be 0.5
        // For top slabs, maxY = 1.0
        float actualHeight = (float)boundingBox.field_72337_e;
        
        // The test uses the runtime class's simple name, lowercased, so any block class with
        // "door" anywhere in its name counts as 2.0. A subclass named otherwise gets its box
        // height instead.
        String blockName = block.getClass().getSimpleName().toLowerCase();
        if (blockName.contains("door")) {
            return 2.0f; // Treat as wall
        }
        
        return actualHeight;
    }
    
    /**
     * Find the top Y coordinate of solid blocks at (x, z) coordinates
     */
    private int findTerrainHeight(int blockX, int blockZ) {
        // Start from sky and work down to find terrain surface
        for (int y = 255; y >= 0; y--) {
            BlockPos pos = new BlockPos(blockX, y, blockZ);
            Block block = world.func_180495_p(pos).func_177230_c();
            
            // Skip non-solid blocks
            if (block instanceof BlockBush || 
                block.func_176200_f(world, pos) ||
                isAir(block) ||
                !block.func_149688_o(world.func_180495_p(pos)).func_76220_a()) {
                continue;
            }
            
            // Found first solid block - return its Y coordinate
            return y;
        }
        return 0; // Bedrock level fallback
    }
    
    /**
     * Check if block is air
     */
    private boolean isAir(Block block) {
        return block == Blocks.field_150350_a;
    }
    
    /**
     * Check if block is lava
     */
    private boolean isLava(Block block) {
        return block == Blocks.field_150353_l;
    }
    
    /**
     * Get grid block at specific position
     */
    public BlockData getGridBlock(int gridX, int gridZ, int gridY) {
        // Out-of-range indices give null rather than an exception; callers here treat null as not
        // passable.
        if (isValidGridPosition(gridX, gridZ, gridY)) {
            return grid[gridX][gridZ][gridY];
        }
        return null;
    }
    
    /**
     * Get block data for position relative to center
     */
    public BlockData getBlockAtOffset(int offsetX, int offsetZ, int offsetY) {
        // Offsets run -3..3 on each axis; anything outside maps past the array and yields null.
        int gridX = CENTER + offsetX;
        int gridZ = CENTER + offsetZ;
        int gridY = CENTER + offsetY;
        return getGridBlock(gridX, gridZ, gridY);
    }
    
    /**
     * Check if a position would be passable for the golem
     */
    public boolean isPositionPassable(int offsetX, int offsetZ, int offsetY) {
        BlockData block = getBlockAtOffset(offsetX, offsetZ, offsetY);
        return block != null && block.isPassable;
    }
    
    /**
     * Get all passable positions in the grid
     */
    public List<BlockData> getPassablePositions() {
        List<BlockData> passable = new ArrayList<>();
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int z = 0; z < GRID_DEPTH; z++) {
                for (int y = 0; y < GRID_HEIGHT; y++) {
                    BlockData block = grid[x][z][y];
                    if (block.isPassable) {
                        passable.add(block);
                    }
                }
            }
        }
        return passable;
    }
    
    /**
     * Get positions that are reachable from current location
     */
    public List<BlockPos> getReachableGroundPositions() {
        List<BlockPos> reachable = new ArrayList<>();
        
        // Check all ground-level positions adjacent to current golem position
        int[] checkOffsets = {-1, 0, 1}; // Adjacent blocks
        
        for (int offsetX : checkOffsets) {
            for (int offsetZ : checkOffsets) {
                // Check if there's a passable position at ground level (y=0 relative to golem)
                BlockData groundBlock = getBlockAtOffset(offsetX, offsetZ, 0);
                // Offset y 0 is the golem's own layer (index 3) and y 1 the layer above. A column
                // holds one surface cell, so the ground cell must be passable and the one above it
                // no surface; the headroom over the ground is already in its passability. The 3x3
                // loop includes the golem's own column.
                BlockData aboveBlock = getBlockAtOffset(offsetX, offsetZ, 1);
                
                if (groundBlock != null && aboveBlock != null && 
                    groundBlock.isPassable && !aboveBlock.isSurface) {
                    // This represents a position the golem can potentially walk to
                    reachable.add(new BlockPos(groundBlock.blockX, groundBlock.blockY, groundBlock.blockZ));
                }
            }
        }
        
        return reachable;
    }
    
    /**
     * Get all surface blocks that the golem can walk on
     * (solid blocks with golem-walkable surface height: -1.0 to 1.0)
     */
    public List<BlockData> getWalkableSurfaces() {
        List<BlockData> walkable = new ArrayList<>();
        
        for (int x = 0; x < GRID_WIDTH; x++) {
            for (int z = 0; z < GRID_DEPTH; z++) {
                for (int y = 0; y < GRID_HEIGHT; y++) {
                    BlockData block = grid[x][z][y];
                    // Check if it's a surface block with golem-walkable height
                    if (block.isSurface && block.passabilityValue >= -1.0f && block.passabilityValue <= 1.0f) {
                        
                        walkable.add(block);
                    }
                }
            }
        }
        
        return walkable;
    }
    
    /**
     * Check if grid coordinates are valid
     */
    public boolean isValidGridPosition(int gridX, int gridZ, int gridY) {
        return gridX >= 0 && gridX < GRID_WIDTH && 
               gridZ >= 0 && gridZ < GRID_DEPTH && 
               gridY >= 0 && gridY < GRID_HEIGHT;
    }
    
    /**
     * Get the world reference
     */
    public World getWorld() {
        return world;
    }
    
    /**
     * Get center position
     */
    public int getCenterX() { return centerX; }
    public int getCenterY() { return centerY; }
    public int getCenterZ() { return centerZ; }
}
