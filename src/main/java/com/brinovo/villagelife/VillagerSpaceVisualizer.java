package com.brinovo.villagelife;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

/**
 * Client-side renderer that visualizes villager personal space with available space checking
 */
@SideOnly(Side.CLIENT)
public class VillagerSpaceVisualizer {
    
    /**
     * Radius of the red ring. A neighbour line is fully red at this distance and turns yellow as
     * the distance nears personalSpace.
     */
    private static final double HARD_MIN_DISTANCE = 0.65;   // Hard collision minimum
    /**
     * Subtracted from every wall distance reported by scanAvailableSpace.
     */
    private static final double WALL_CLEARANCE = 0.35;       // Minimum distance from walls
    private static final double MOTION_THRESHOLD = 0.01;     // Minimum speed to consider "moving"
    private static final double MAX_HEIGHT_DIFF = 0.5;       // Maximum Y difference to count as "same level"
    /**
     * The search box is the player's bounding box grown by 32 on each side. It is a cube, so
     * villagers in its corners can be more than 32 blocks away.
     */
    private static final double VISUALIZE_RANGE = 32.0;      // Only visualize villagers within 32 blocks
    
    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        if (!VillageLifeConfig.SHOW_PERSONAL_SPACE) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        EntityPlayerSP player = mc.field_71439_g;
        // There is no player or world before joining one, for example on the title screen.
        if (player == null || mc.field_71441_e == null) return;
        
        // Get configured personal space distance
        double personalSpace = VillageLifeConfig.villagerPersonalSpace;
        
        // Get all nearby villagers
        AxisAlignedBB searchBox = player.func_174813_aQ().func_186662_g(VISUALIZE_RANGE);
        List<EntityVillager> villagers = mc.field_71441_e.func_72872_a(
            EntityVillager.class, 
            searchBox
        );
        
        if (villagers.isEmpty()) return;
        
        // Get player's interpolated position for rendering
        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * event.getPartialTicks();
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * event.getPartialTicks();
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * event.getPartialTicks();
        
        // Setup rendering
        GlStateManager.func_179094_E();
        // Vertices are given in world coordinates. This translation places them relative to the
        // player's rendered position.
        GlStateManager.func_179137_b(-playerX, -playerY, -playerZ);
        
        // Every state changed here is reversed after the loop, and the push is matched by the pop
        // at the end.
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179147_l();
        GlStateManager.func_179112_b(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GlStateManager.func_179126_j();
        
        // Line width is global GL state, so it is set back to 1.0 after drawing.
        GL11.glLineWidth(2.0F);
        
        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();
        
        for (EntityVillager villager : villagers) {
            double vx = villager.field_70142_S + (villager.field_70165_t - villager.field_70142_S) * event.getPartialTicks();
            double vy = villager.field_70137_T + (villager.field_70163_u - villager.field_70137_T) * event.getPartialTicks();
            double vz = villager.field_70136_U + (villager.field_70161_v - villager.field_70136_U) * event.getPartialTicks();
            
            // Check if actively trying to move (has a destination)
            boolean isMoving = isActivelyMoving(villager);
            
            // Check available space to march in cardinal directions
            double[] availableSpace = scanAvailableSpace(villager, mc.field_71441_e, personalSpace);
            
            // Color based on movement state
            if (isMoving) {
                // BLUE when actively moving
                drawCircle(buffer, tessellator, vx, vy + 0.1, vz, personalSpace, 0.2f, 0.6f, 1.0f, 0.5f);
            } else {
                // GREEN when stationary
                drawCircle(buffer, tessellator, vx, vy + 0.1, vz, personalSpace, 0.2f, 1.0f, 0.2f, 0.5f);
            }
            
            // Draw hard minimum collision boundary
            drawCircle(buffer, tessellator, vx, vy + 0.15, vz, HARD_MIN_DISTANCE, 1.0f, 0.2f, 0.2f, 0.7f);
            
            // Draw cardinal direction lines showing available space (ORANGE)
            double lineY = vy + 0.5;
            
            // East (+X)
            buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
            // Each segment begins and draws its own buffer, so every line is a separate draw call.
            buffer.func_181662_b(vx, lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            buffer.func_181662_b(vx + availableSpace[0], lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            tessellator.func_78381_a();
            
            // West (-X)
            buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
            buffer.func_181662_b(vx, lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            buffer.func_181662_b(vx - availableSpace[1], lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            tessellator.func_78381_a();
            
            // South (+Z)
            buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
            buffer.func_181662_b(vx, lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            buffer.func_181662_b(vx, lineY, vz + availableSpace[2]).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            tessellator.func_78381_a();
            
            // North (-Z)
            buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
            buffer.func_181662_b(vx, lineY, vz).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            buffer.func_181662_b(vx, lineY, vz - availableSpace[3]).func_181666_a(1.0f, 0.6f, 0.0f, 0.9f).func_181675_d();
            tessellator.func_78381_a();
            
            // Draw lines to nearby villagers - ONLY those at similar height
            for (EntityVillager other : villagers) {
                // Skips pairing the villager with itself.
                if (other.func_145782_y() == villager.func_145782_y()) continue;
                
                // Check if at similar height
                double dx = villager.field_70165_t - other.field_70165_t;
                double dy = villager.field_70163_u - other.field_70163_u;
                double dz = villager.field_70161_v - other.field_70161_v;
                // Only horizontal distance is measured. Height is judged separately against
                // MAX_HEIGHT_DIFF.
                double distance = Math.sqrt(dx * dx + dz * dz);  // Horizontal-only
                
                // Skip if at different heights or too far apart
                if (Math.abs(dy) > MAX_HEIGHT_DIFF || !(distance < personalSpace)) continue;
                
                double ox = other.field_70142_S + (other.field_70165_t - other.field_70142_S) * event.getPartialTicks();
                double oy = other.field_70137_T + (other.field_70163_u - other.field_70137_T) * event.getPartialTicks();
                double oz = other.field_70136_U + (other.field_70161_v - other.field_70136_U) * event.getPartialTicks();
                
                // Color based on distance (red = at hard minimum, yellow = near edge of personal space)
                float red = (float)(1.0 - (distance - HARD_MIN_DISTANCE) / (personalSpace - HARD_MIN_DISTANCE));
                // For example, with personalSpace 2.0, distance 0.65 gives 1, 1.325 gives 0.5 and
                // 2.0 gives 0. Distances below 0.65 would exceed 1, hence the clamp.
                red = Math.max(0.0f, Math.min(1.0f, red));
                
                buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
                // The green channel is 1 - red, so lines run from red at the hard minimum to
                // yellow at the edge. Each close pair is drawn twice, once from each side.
                buffer.func_181662_b(vx, vy + 1.0, vz).func_181666_a(1.0f, 1.0f - red, 0.0f, 0.8f).func_181675_d();
                buffer.func_181662_b(ox, oy + 1.0, oz).func_181666_a(1.0f, 1.0f - red, 0.0f, 0.8f).func_181675_d();
                tessellator.func_78381_a();
            }
            
            // Draw movement direction indicator if actively moving
            if (isMoving) {
                // The line is horizontal motion scaled by 3. For example, a motion of 0.1 draws a
                // 0.3-block line.
                double motionScale = 3.0;
                buffer.func_181668_a(GL11.GL_LINES, DefaultVertexFormats.field_181706_f);
                buffer.func_181662_b(vx, vy + 1.5, vz).func_181666_a(0.0f, 1.0f, 1.0f, 1.0f).func_181675_d();
                buffer.func_181662_b(vx + villager.field_70159_w * motionScale, vy + 1.5, vz + villager.field_70179_y * motionScale).func_181666_a(0.0f, 1.0f, 1.0f, 1.0f).func_181675_d();
                tessellator.func_78381_a();
            }
        }
        
        GL11.glLineWidth(1.0F);
        
        // Restore rendering state
        GlStateManager.func_179126_j();
        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179121_F();
    }
    
    /**
     * Scans available space in cardinal directions from villager position
     * Returns array: [+X (East), -X (West), +Z (South), -Z (North)]
     */
    private double[] scanAvailableSpace(EntityVillager villager, World world, double maxRange) {
        // Indices are 0 for +X, 1 for -X, 2 for +Z and 3 for -Z. Each starts at maxRange and can
        // only shrink.
        double[] available = new double[4];  // East, West, South, North
        available[0] = maxRange;  // East
        available[1] = maxRange;  // West
        available[2] = maxRange;  // South
        available[3] = maxRange;  // North
        
        double vx = villager.field_70165_t;
        double vz = villager.field_70161_v;
        // Blocks are checked at feet level (baseY) and head level (baseY + 1).
        int baseY = (int) Math.floor(villager.field_70163_u);
        
        // Scan in a radius around the villager
        int scanRange = (int) Math.ceil(maxRange) + 1;
        
        // For example, maxRange 2.0 gives scanRange 3: a 7 by 7 grid minus the center, on two
        // layers, so 96 block reads per villager every frame.
        for (int dx = -scanRange; dx <= scanRange; dx++) {
            for (int dz = -scanRange; dz <= scanRange; dz++) {
                if (dx == 0 && dz == 0) continue;  // Skip center
                
                // Check at villager's height and one block higher
                for (int dy = 0; dy <= 1; dy++) {
                    BlockPos checkPos = new BlockPos(
                        Math.floor(vx) + dx,
                        baseY + dy,
                        Math.floor(vz) + dz
                    );
                    
                    // If there's a movement-blocking block here, check if it blocks any cardinal path
                    if (world.func_180495_p(checkPos).func_185904_a().func_76230_c()) {
                        // Calculate block bounds
                        double blockMinX = checkPos.func_177958_n();
                        double blockMaxX = checkPos.func_177958_n() + 1;
                        double blockMinZ = checkPos.func_177952_p();
                        double blockMaxZ = checkPos.func_177952_p() + 1;
                        
                        // East (+X direction)
                        if (blockMinX > vx) {
                            // For example, a villager at x 10.3 and a block starting at x 12 give
                            // 12 - 10.3 - 0.35 = 1.35.
                            double distance = blockMinX - vx - WALL_CLEARANCE;
                            // A block closer than WALL_CLEARANCE gives a negative distance, which
                            // reads as no space at all.
                            if (distance < available[0]) {
                                // Check if this block is roughly in the East path (within 0.8 blocks on Z)
                                double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                // Only blocks whose center lies within 0.8 of the villager's z
                                // count. At z 10.3 only the row centered at 10.5 counts; at z 10.1
                                // the rows at 9.5 and 10.5 both count.
                                if (Math.abs(blockCenterZ - vz) < 0.8) {
                                    available[0] = Math.max(0, distance);
                                }
                            }
                        }
                        
                        // West (-X direction)
                        if (blockMaxX < vx) {
                            double distance = vx - blockMaxX - WALL_CLEARANCE;
                            if (distance < available[1]) {
                                double blockCenterZ = (blockMinZ + blockMaxZ) / 2.0;
                                if (Math.abs(blockCenterZ - vz) < 0.8) {
                                    available[1] = Math.max(0, distance);
                                }
                            }
                        }
                        
                        // South (+Z direction)
                        if (blockMinZ > vz) {
                            double distance = blockMinZ - vz - WALL_CLEARANCE;
                            if (distance < available[2]) {
                                double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                if (Math.abs(blockCenterX - vx) < 0.8) {
                                    available[2] = Math.max(0, distance);
                                }
                            }
                        }
                        
                        // North (-Z direction)
                        if (blockMaxZ < vz) {
                            double distance = vz - blockMaxZ - WALL_CLEARANCE;
                            if (distance < available[3]) {
                                double blockCenterX = (blockMinX + blockMaxX) / 2.0;
                                if (Math.abs(blockCenterX - vx) < 0.8) {
                                    available[3] = Math.max(0, distance);
                                }
                            }
                        }
                    }
                }
            }
        }
        
        return available;
    }
    
    private void drawCircle(BufferBuilder buffer, Tessellator tessellator, double x, double y, double z, double radius, float r, float g, float b, float a) {
        // 32 segments puts vertices 11.25 degrees apart.
        int segments = 32;
        
        // GL_LINE_LOOP joins the last vertex back to the first, so no closing vertex is added.
        buffer.func_181668_a(GL11.GL_LINE_LOOP, DefaultVertexFormats.field_181706_f);
        
        for (int i = 0; i < segments; i++) {
            double angle = 2 * Math.PI * i / segments;
            double px = x + Math.cos(angle) * radius;
            double pz = z + Math.sin(angle) * radius;
            buffer.func_181662_b(px, y, pz).func_181666_a(r, g, b, a).func_181675_d();
        }
        
        tessellator.func_78381_a();
    }
    
    /**
     * Check if villager is actively trying to move (has a destination/path)
     */
    private boolean isActivelyMoving(EntityVillager villager) {
        // Check if villager has a path to follow
        boolean hasPath = villager.func_70661_as().func_75505_d() != null 
            && !villager.func_70661_as().func_75500_f();
        
        // Also check velocity as backup
        double motionMagnitude = Math.sqrt(
            villager.field_70159_w * villager.field_70159_w + 
            villager.field_70179_y * villager.field_70179_y
        );
        
        // A villager counts as moving if it has an unfinished path, or if its horizontal speed is
        // over MOTION_THRESHOLD even with no path.
        return hasPath || motionMagnitude > MOTION_THRESHOLD;
    }
}
