/*
 * Draws overlays in the world after it renders, but only while showDistressCircles is on.
 * Villagers that VillagerDistressManager reports as distressed get rings and connecting lines,
 * CustomIronGolems in a distress response get diamond markers, and both get floating text labels.
 * onRenderWorld computes the player's interpolated position once, and each helper subtracts it to
 * get camera-relative offsets. Shapes are drawn with raw GL11 inside one pushed matrix and
 * attribute set. Labels are drawn after that state is popped, and each label wraps itself in its
 * own push and pop.
 */
package com.brinovo.villagelife;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;
import net.minecraftforge.fml.relauncher.Side;
import net.minecraftforge.fml.relauncher.SideOnly;

import org.lwjgl.opengl.GL11;

@SideOnly(Side.CLIENT)
public class DistressVisualizer {

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        if (!VillageLifeConfig.showDistressCircles) return;
        
        Minecraft mc = Minecraft.func_71410_x();
        // Returns early when there is no client world or player, such as before a world loads,
        // because both are read below.
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;
        
        EntityPlayerSP player = mc.field_71439_g;
        // Lerps between the two stored coordinates by the frame's partial tick. For example, 10.0
        // and 11.0 at partial tick 0.25 give 10.25, so overlays stay steady between ticks.
        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * event.getPartialTicks();
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * event.getPartialTicks();
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * event.getPartialTicks();
        
        // Pushing every attribute bit lets glPopAttrib restore texture, lighting, blend and depth
        // state exactly after the shape pass.
        GL11.glPushMatrix();
        GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);
        
        GL11.glDisable(GL11.GL_TEXTURE_2D);
        GL11.glDisable(GL11.GL_LIGHTING);
        GL11.glEnable(GL11.GL_BLEND);
        GL11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        // Depth testing stays on for the shapes, so blocks in front of them hide them.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        
        // Each object is checked against both types separately, so villagers and golems are
        // handled in one pass over the entity collection.
        for (Object entityObj : mc.field_71441_e.field_72996_f) {
            if (entityObj instanceof EntityVillager) {
                EntityVillager villager = (EntityVillager) entityObj;
                
                VillagerDistressManager.DistressInfo info = VillagerDistressManager.getInstance().getDistressInfo(villager);
                if (info != null) {
                    renderDistressCircle(villager, info, playerX, playerY, playerZ);
                }
            }
            
            if (entityObj instanceof CustomIronGolem) {
                CustomIronGolem golem = (CustomIronGolem) entityObj;
                if (golem.isInDistressResponse()) {
                    renderGolemDistressIndicator(golem, playerX, playerY, playerZ);
                }
            }
        }
        
        GL11.glPopAttrib();
        GL11.glPopMatrix();
        
        // Called after the pops so the labels start from the restored GL state and set their own
        // flags.
        renderTextLabels(mc, playerX, playerY, playerZ);
    }

    private void renderTextLabels(Minecraft mc, double playerX, double playerY, double playerZ) {
        FontRenderer fontRenderer = mc.field_71466_p;
        
        for (Object entityObj : mc.field_71441_e.field_72996_f) {
            if (entityObj instanceof EntityVillager) {
                EntityVillager villager = (EntityVillager) entityObj;
                VillagerDistressManager.DistressInfo info = VillagerDistressManager.getInstance().getDistressInfo(villager);
                
                if (info != null) {
                    // For example, one attacker gives "DISTRESS! (1 attacker)" and three give "(3
                    // attackers)". With zero attackers the count part is left out entirely.
                    int attackerCount = info.getActiveAttackers().size();
                    String text = "DISTRESS!";
                    if (attackerCount > 0) {
                        text += " (" + attackerCount + " attacker" + (attackerCount > 1 ? "s" : "") + ")";
                    }
                    
                    // The suffix shows whether the distress info already has an assigned golem or
                    // is still searching.
                    if (info.assignedGolem != null) {
                        text += " [HELP COMING]";
                    } else {
                        text += " [SEARCHING...]";
                    }
                    
                    renderTextAboveEntity(fontRenderer, villager.field_70165_t, villager.field_70163_u + 2.5, villager.field_70161_v,
                                        playerX, playerY, playerZ, text, 0xFFFF6600);
                }
            }
            
            // Unlike the diamond indicator, every CustomIronGolem gets a label, whether or not it
            // is in a distress response. Any state other than DEFEND or ATTACK shows grey "IDLE".
            if (entityObj instanceof CustomIronGolem) {
                CustomIronGolem golem = (CustomIronGolem) entityObj;
                CustomIronGolem.GolemState state = golem.getState();
                
                String text;
                int color;
                if (state == CustomIronGolem.GolemState.DEFEND) {
                    text = "DEFENDING";
                    color = 0xFFFF8800;
                } else if (state == CustomIronGolem.GolemState.ATTACK) {
                    text = "ATTACKING";
                    color = 0xFFFF0000;
                } else {
                    text = "IDLE";
                    color = 0xFF808080;
                }
                
                // Placed 3.5 above the golem's base, higher than the villager's 2.5.
                renderTextAboveEntity(fontRenderer, golem.field_70165_t, golem.field_70163_u + 3.5, golem.field_70161_v,
                                    playerX, playerY, playerZ, text, color);
            }
        }
    }

    private void renderTextAboveEntity(FontRenderer fontRenderer, double entityX, double entityY, double entityZ,
                                      double playerX, double playerY, double playerZ, String text, int color) {
        double x = entityX - playerX;
        double y = entityY - playerY;
        double z = entityZ - playerZ;
        
        // This is the squared distance, so 900 means labels more than 30 blocks from the player
        // are skipped.
        double distance = x * x + y * y + z * z;
        if (distance > 900.0) return;
        
        float scale = 0.025F;
        
        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(x, y, z);
        // Rotates by the two render-manager angles so the label faces the camera.
        GlStateManager.func_179114_b(-Minecraft.func_71410_x().func_175598_ae().field_78735_i, 0.0F, 1.0F, 0.0F);
        GlStateManager.func_179114_b(Minecraft.func_71410_x().func_175598_ae().field_78732_j, 1.0F, 0.0F, 0.0F);
        // The negative x and y scale flip the font's screen-style axes so the text reads upright.
        // The 0.025 factor shrinks font pixels to world size.
        GlStateManager.func_179152_a(-scale, -scale, scale);
        
        GlStateManager.func_179140_f();
        // Depth writes and the depth test are turned off here, so labels show through blocks. Both
        // are turned back on after the text is drawn.
        GlStateManager.func_179132_a(false);
        GlStateManager.func_179097_i();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA);
        
        // Centres the text on the entity by starting the text at minus half its width.
        int textWidth = fontRenderer.func_78256_a(text);
        int halfWidth = textWidth / 2;
        
        // Textures are disabled for the backing quad. It reaches 2 units past the text on each
        // side, so text 40 wide gets a 44-wide, half-transparent black box from -2 to 10
        // vertically.
        GlStateManager.func_179090_x();
        GlStateManager.func_179131_c(0.0F, 0.0F, 0.0F, 0.5F);
        GL11.glBegin(GL11.GL_QUADS);
        GL11.glVertex3f(-halfWidth - 2, -2, 0);
        GL11.glVertex3f(-halfWidth - 2, 10, 0);
        GL11.glVertex3f(halfWidth + 2, 10, 0);
        GL11.glVertex3f(halfWidth + 2, -2, 0);
        GL11.glEnd();
        GlStateManager.func_179098_w();
        
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        fontRenderer.func_78276_b(text, -halfWidth, 0, color);
        
        GlStateManager.func_179126_j();
        GlStateManager.func_179132_a(true);
        GlStateManager.func_179145_e();
        GlStateManager.func_179084_k();
        GlStateManager.func_179131_c(1.0F, 1.0F, 1.0F, 1.0F);
        GlStateManager.func_179121_F();
    }

    private void renderDistressCircle(EntityVillager villager, VillagerDistressManager.DistressInfo info, 
                                    double playerX, double playerY, double playerZ) {
        // These are offsets relative to the camera, because the modelview is not translated to the
        // player in this pass.
        double x = villager.field_70165_t - playerX;
        double y = villager.field_70163_u - playerY;
        double z = villager.field_70161_v - playerZ;
        
        // The outer ring is fixed and drawn as 32 line segments that close into a loop.
        GL11.glLineWidth(4.0F);
        GL11.glColor4f(1.0F, 0.5F, 0.0F, 0.8F);
        
        GL11.glBegin(GL11.GL_LINE_LOOP);
        int segments = 32;
        for (int i = 0; i < segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            // Fixed outer ring at the base DISTRESS_RADIUS. The +0.1 lifts it off the ground so it
            // does not flicker against the block surface.
            double cx = x + VillagerDistressManager.DISTRESS_RADIUS * Math.cos(angle);
            double cz = z + VillagerDistressManager.DISTRESS_RADIUS * Math.sin(angle);
            GL11.glVertex3d(cx, y + 0.1, cz);
        }
        GL11.glEnd();
        
        // sin of the time divided by 200 ms gives a period of about 1257 ms. The pulse runs from 0
        // to 1, so the inner ring's alpha swings between 0.3 and 0.6.
        float pulseIntensity = (float)(0.5 + 0.5 * Math.sin(System.currentTimeMillis() / 200.0));
        GL11.glColor4f(1.0F, 0.3F, 0.0F, 0.3F + 0.3F * pulseIntensity);
        GL11.glBegin(GL11.GL_LINE_LOOP);
        for (int i = 0; i < segments; i++) {
            double angle = 2.0 * Math.PI * i / segments;
            // The inner ring has a fixed radius of 2.0 blocks.
            double cx = x + 2.0 * Math.cos(angle);
            double cz = z + 2.0 * Math.sin(angle);
            GL11.glVertex3d(cx, y + 0.1, cz);
        }
        GL11.glEnd();
        
        if (info.assignedGolem == null) {
            // The search radius is drawn only once it grows past the base radius, so it never
            // overlaps the fixed outer ring.
            double currentRadius = info.getCurrentSearchRadius(VillagerDistressManager.DISTRESS_RADIUS, 32.0);
            
            if (currentRadius > VillagerDistressManager.DISTRESS_RADIUS) {
                GL11.glLineWidth(2.0F);
                GL11.glColor4f(1.0F, 1.0F, 0.0F, 0.5F);
                GL11.glBegin(GL11.GL_LINE_LOOP);
                for (int i = 0; i < segments; i++) {
                    double angle = 2.0 * Math.PI * i / segments;
                    double cx = x + currentRadius * Math.cos(angle);
                    double cz = z + currentRadius * Math.sin(angle);
                    GL11.glVertex3d(cx, y + 0.1, cz);
                }
                GL11.glEnd();
            }
        }
        
        // Red lines run from 1 block above the villager's base to 1 block above each attacker.
        // Null or dead attackers are skipped.
        GL11.glLineWidth(2.0F);
        GL11.glColor4f(1.0F, 0.0F, 0.0F, 0.8F);
        for (EntityLivingBase attacker : info.getActiveAttackers()) {
            if (attacker != null && attacker.func_70089_S()) {
                double attackerX = attacker.field_70165_t - playerX;
                double attackerY = attacker.field_70163_u - playerY + 1.0;
                double attackerZ = attacker.field_70161_v - playerZ;
                
                GL11.glBegin(GL11.GL_LINES);
                GL11.glVertex3d(x, y + 1.0, z);
                GL11.glVertex3d(attackerX, attackerY, attackerZ);
                GL11.glEnd();
            }
        }
        
        // A thicker cyan line links the villager to its assigned golem, but only while that golem
        // is alive. It ends 1.5 above the golem's base.
        if (info.assignedGolem != null && info.assignedGolem.func_70089_S()) {
            GL11.glLineWidth(3.0F);
            GL11.glColor4f(0.0F, 1.0F, 1.0F, 0.8F);
            
            double golemX = info.assignedGolem.field_70165_t - playerX;
            double golemY = info.assignedGolem.field_70163_u - playerY + 1.5;
            double golemZ = info.assignedGolem.field_70161_v - playerZ;
            
            GL11.glBegin(GL11.GL_LINES);
            GL11.glVertex3d(x, y + 1.0, z);
            GL11.glVertex3d(golemX, golemY, golemZ);
            GL11.glEnd();
        }
    }

    /**
     * The diamond sits 3.0 above the golem's base, below its 3.5 label.
     */
    private void renderGolemDistressIndicator(CustomIronGolem golem, double playerX, double playerY, double playerZ) {
        double x = golem.field_70165_t - playerX;
        double y = golem.field_70163_u - playerY + 3.0;
        double z = golem.field_70161_v - playerZ;
        
        CustomIronGolem.GolemState state = golem.getState();
        
        // Orange marks DEFEND and red marks ATTACK. For any other state the method returns before
        // drawing, so there is no marker.
        if (state == CustomIronGolem.GolemState.DEFEND) {
            GL11.glColor4f(1.0F, 0.6F, 0.0F, 0.9F);
        } else if (state == CustomIronGolem.GolemState.ATTACK) {
            GL11.glColor4f(1.0F, 0.0F, 0.0F, 0.9F);
        } else {
            return;
        }
        
        GL11.glLineWidth(3.0F);
        // The diamond has four vertices, 0.3 above and below and 0.2 to each side in the x
        // direction only, so it is flat in the x-y plane and does not turn to face the camera.
        GL11.glBegin(GL11.GL_LINE_LOOP);
        GL11.glVertex3d(x, y + 0.3, z);
        GL11.glVertex3d(x + 0.2, y, z);
        GL11.glVertex3d(x, y - 0.3, z);
        GL11.glVertex3d(x - 0.2, y, z);
        GL11.glEnd();
    }
}
