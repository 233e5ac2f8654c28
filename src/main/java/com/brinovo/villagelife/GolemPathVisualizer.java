package com.brinovo.villagelife;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

import org.lwjgl.opengl.GL11;

/**
 * Client-side overlay for showGolemPath: each CustomIronGolem's pathfinding as flat 2x2 squares,
 * translucent green for its current path and red for its failed path, drawn relative to the
 * interpolated camera.
 */
public class GolemPathVisualizer {

    /** Lift above the points' heights so the squares do not flicker against the ground. */
    private static final double LIFT = 0.05;

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        // Checked every frame; the handler itself is registered only when the flag was set at startup.
        if (!VillageLifeConfig.SHOW_GOLEM_PATH) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;

        EntityPlayerSP player = mc.field_71439_g;
        float partialTicks = event.getPartialTicks();
        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;

        GlStateManager.func_179094_E();
        // Vertices below are world coordinates; this places them relative to the camera.
        GlStateManager.func_179137_b(-playerX, -playerY, -playerZ);

        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179126_j();
        GlStateManager.func_179147_l();
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        for (Object entityObj : mc.field_71441_e.field_72996_f) {
            if (!(entityObj instanceof CustomIronGolem)) continue;
            CustomIronGolem golem = (CustomIronGolem) entityObj;

            // Failed-path points are the checked cells' corners, so their squares span +0..+2.
            // They are drawn first so the current path lands on top where the two overlap.
            drawSquares(tessellator, buffer, golem.getFailedPath(), 0.0, 1.0f, 0.2f, 0.2f, 0.4f);
            // A current-path waypoint stands at the shared corner of its node's 2x2 cells, so its
            // square spans -1..+1.
            drawSquares(tessellator, buffer, golem.getCurrentPath(), -1.0, 0.2f, 1.0f, 0.2f, 0.4f);
        }

        GlStateManager.func_179126_j();
        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();

        GlStateManager.func_179121_F();
    }

    /**
     * One GL_QUADS draw per list: four vertices per point, a 2x2 square from (x + offset,
     * z + offset) to (x + offset + 2, z + offset + 2), wound to face up.
     */
    private void drawSquares(Tessellator tessellator, BufferBuilder buffer, List<HeightmapPathfinder.Waypoint> points,
                             double offset, float r, float g, float b, float a) {
        if (points == null || points.isEmpty()) return;

        buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
        for (HeightmapPathfinder.Waypoint p : points) {
            double x0 = p.x + offset;
            double z0 = p.z + offset;
            double y = p.y + LIFT;
            buffer.func_181662_b(x0, y, z0).func_181666_a(r, g, b, a).func_181675_d();
            buffer.func_181662_b(x0, y, z0 + 2.0).func_181666_a(r, g, b, a).func_181675_d();
            buffer.func_181662_b(x0 + 2.0, y, z0 + 2.0).func_181666_a(r, g, b, a).func_181675_d();
            buffer.func_181662_b(x0 + 2.0, y, z0).func_181666_a(r, g, b, a).func_181675_d();
        }
        tessellator.func_78381_a();
    }
}
