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
 * Client-side overlay for showHeightMap: the walkable cells of each CustomIronGolem's 7x7
 * GolemGridAnalyzer grid as translucent 1x1 quads at the cells' surface heights, green for level
 * ground shading to red at a one-block step up or down.
 */
public class GolemHeightVisualizer {

    /** Lift above the cell's surface so the quad does not flicker against it. */
    private static final double LIFT = 0.02;

    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        // Checked every frame; the handler itself is registered only when the flag was set at startup.
        if (!VillageLifeConfig.SHOW_HEIGHT_MAP) return;

        Minecraft mc = Minecraft.func_71410_x();
        if (mc.field_71441_e == null || mc.field_71439_g == null) return;

        EntityPlayerSP player = mc.field_71439_g;
        float partialTicks = event.getPartialTicks();
        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;

        GlStateManager.func_179094_E();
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

            GolemGridAnalyzer analyzer = golem.getGridAnalyzer();
            // The grid is recomputed from the golem's current position every frame.
            analyzer.updateGrid(golem);
            List<GolemGridAnalyzer.BlockData> cells = analyzer.getWalkableSurfaces();
            if (cells.isEmpty()) continue;

            // One GL_QUADS draw per golem, four vertices per cell, wound to face up.
            buffer.func_181668_a(GL11.GL_QUADS, DefaultVertexFormats.field_181706_f);
            for (GolemGridAnalyzer.BlockData cell : cells) {
                double y = golem.field_70163_u + cell.heightFromCenter + LIFT;
                // Walkable cells have passabilityValue in -1..1: 0 is green, either end is red.
                float p = Math.abs(cell.passabilityValue);
                float r = p;
                float g = 1.0f - p;
                float a = 0.35f;
                double x0 = cell.blockX;
                double z0 = cell.blockZ;
                buffer.func_181662_b(x0, y, z0).func_181666_a(r, g, 0.0f, a).func_181675_d();
                buffer.func_181662_b(x0, y, z0 + 1.0).func_181666_a(r, g, 0.0f, a).func_181675_d();
                buffer.func_181662_b(x0 + 1.0, y, z0 + 1.0).func_181666_a(r, g, 0.0f, a).func_181675_d();
                buffer.func_181662_b(x0 + 1.0, y, z0).func_181666_a(r, g, 0.0f, a).func_181675_d();
            }
            tessellator.func_78381_a();
        }

        GlStateManager.func_179126_j();
        GlStateManager.func_179084_k();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();

        GlStateManager.func_179121_F();
    }
}
