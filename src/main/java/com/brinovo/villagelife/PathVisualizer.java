/*
 * Draws debug overlays in the client world each frame for every loaded CustomIronGolem: its
 * current waypoint path as a coloured line with a cube at each waypoint, any failed path as a red
 * line ending in a larger red cube, and a blue cube above the golem. onRenderWorld walks the
 * world's entity list and passes each golem to the three private renderers. Each renderer shifts
 * the view by the interpolated player position, switches texture and lighting off, draws through
 * the shared Tessellator, and restores that state before popping its matrix. renderSimpleCube
 * supplies the cube geometry to all three.
 */
package com.brinovo.villagelife;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.renderer.BufferBuilder;
import net.minecraft.client.renderer.GlStateManager;
import net.minecraft.client.renderer.Tessellator;
import net.minecraft.client.renderer.vertex.DefaultVertexFormats;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.client.event.RenderWorldLastEvent;
import net.minecraftforge.fml.common.eventhandler.SubscribeEvent;

public class PathVisualizer {

    private boolean hasLoggedRender = false;
    private int frameCounter = 0;

    /**
     * Runs after the world has been drawn each frame. The flag is checked again here because
     * syncConfig or reload can change it after registration, which turns drawing off without
     * unregistering the handler.
     */
    @SubscribeEvent
    public void onRenderWorld(RenderWorldLastEvent event) {
        if (!VillageLifeConfig.SHOW_PATH_LINES) return;

        Minecraft mc = Minecraft.func_71410_x();
        // Returns while no client world is loaded, such as on the title screen, because the entity
        // list read below belongs to that world.
        if (mc.field_71441_e == null) return;

        EntityPlayerSP player = mc.field_71439_g;
        if (player == null) return;

        int golemCount = 0;
        int pathCount = 0;
        int failedCount = 0;

        // Walks every entity loaded in the client world and draws only CustomIronGolem instances.
        // Each renderer pushes and pops its own matrix, so no translation carries over from one
        // golem or overlay to the next.
        for (Object entityObj : mc.field_71441_e.field_72996_f) {
            if (entityObj instanceof CustomIronGolem) {
                golemCount++;
                CustomIronGolem golem = (CustomIronGolem) entityObj;

                // A golem can have both a failed path and a current path at once; each is checked
                // and drawn on its own.
                List<HeightmapPathfinder.Waypoint> failedPath = golem.getFailedPath();
                if (failedPath != null && !failedPath.isEmpty()) {
                    failedCount++;
                    renderFailedPath(failedPath, player, event.getPartialTicks());
                }

                List<HeightmapPathfinder.Waypoint> path = golem.getCurrentPath();
                if (path != null && !path.isEmpty()) {
                    pathCount++;
                    renderGolemPath(golem, player, event.getPartialTicks());
                }

                renderGolemMarker(golem, player, event.getPartialTicks());
            }
        }

        frameCounter++;
        if (frameCounter % 100 == 0) {
        }
    }

    /**
     * Draws a light-blue cube with half-size 0.3, so 0.6 blocks across, 3 blocks above the golem,
     * even when the golem has no path. Both positions blend the previous-tick and current
     * coordinates by partialTicks: previous X 10, current X 11 and partialTicks 0.25 give 10.25,
     * so the marker moves smoothly between ticks.
     */
    private void renderGolemMarker(CustomIronGolem golem, EntityPlayer player, float partialTicks) {
        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;

        double golemX = golem.field_70142_S + (golem.field_70165_t - golem.field_70142_S) * partialTicks;
        double golemY = golem.field_70137_T + (golem.field_70163_u - golem.field_70137_T) * partialTicks;
        double golemZ = golem.field_70136_U + (golem.field_70161_v - golem.field_70136_U) * partialTicks;

        GlStateManager.func_179094_E();
        // Translating by minus the player position turns the world coordinates used below into
        // coordinates relative to the viewer.
        GlStateManager.func_179137_b(-playerX, -playerY, -playerZ);

        // Texture and lighting are switched off so the vertex colours show unshaded. They are
        // switched back on before the outer pop, so the change does not carry into the rest of the
        // frame.
        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179126_j();
        GlStateManager.func_179147_l();

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        GlStateManager.func_179094_E();
        // This nested push places the golem offset on top of the player offset, and the inner pop
        // below undoes it.
        GlStateManager.func_179137_b(golemX, golemY + 3.0, golemZ);

        // Mode 7 is GL_QUADS with position-plus-colour vertices, the layout that renderSimpleCube
        // writes; draw then submits the quads.
        buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
        renderSimpleCube(buffer, 0.3, 0.4f, 0.8f, 1.0f, 1.0f);
        tessellator.func_78381_a();

        GlStateManager.func_179121_F();

        GlStateManager.func_179126_j();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();

        GlStateManager.func_179121_F();
    }

    /**
     * Draws the current path as a line strip and a cube at each waypoint, all 1.5 blocks above the
     * waypoints. Colours follow progress against getCurrentWaypointIndex: earlier waypoints are
     * dim and translucent, the current one is yellow and largest, and later ones are light blue.
     * Golems more than 64 blocks from the player are skipped, and the path is fetched again from
     * the golem rather than passed in.
     */
    private void renderGolemPath(CustomIronGolem golem, EntityPlayer player, float partialTicks) {
        List<HeightmapPathfinder.Waypoint> path = golem.getCurrentPath();
        if (path == null || path.isEmpty()) return;

        double distance = golem.func_70032_d(player);
        // This is the straight-line distance between the two entities; a distance of exactly 64.0
        // still draws.
        if (distance > 64.0) return;

        if (!hasLoggedRender) {
            hasLoggedRender = true;
        }

        double playerX = player.field_70142_S + (player.field_70165_t - player.field_70142_S) * partialTicks;
        double playerY = player.field_70137_T + (player.field_70163_u - player.field_70137_T) * partialTicks;
        double playerZ = player.field_70136_U + (player.field_70161_v - player.field_70136_U) * partialTicks;

        GlStateManager.func_179094_E();
        GlStateManager.func_179137_b(-playerX, -playerY, -playerZ);

        GlStateManager.func_179090_x();
        GlStateManager.func_179140_f();
        GlStateManager.func_179126_j();
        GlStateManager.func_179147_l();
        // Standard alpha blending, so the 0.6 and 0.9 alpha colours below mix with what lies
        // behind them.
        GlStateManager.func_187401_a(
                GlStateManager.SourceFactor.SRC_ALPHA,
                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA
        );
        // Line width for the strip; renderFailedPath uses 4.
        GlStateManager.func_187441_d(3.0F);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        // Compared against each list index to pick colours. A value of -1 makes every index count
        // as upcoming, and a value at or past path.size() makes every index count as passed, so no
        // yellow waypoint appears in either case.
        int currentWaypointIndex = golem.getCurrentWaypointIndex();

        // Mode 3 is GL_LINE_STRIP, which joins consecutive waypoints in list order, so n waypoints
        // give n-1 segments. Each vertex carries its own colour.
        buffer.func_181668_a(3, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i < path.size(); i++) {
            HeightmapPathfinder.Waypoint wp = path.get(i);
            // The cubes drawn below use the same 1.5 offset, so they sit on the line.
            double renderY = wp.y + 1.5;

            float r, g, b, a;
            if (i == currentWaypointIndex) {
                r = 1.0f;
                g = 1.0f;
                b = 0.0f;
                a = 1.0f;
            } else if (i < currentWaypointIndex) {
                r = 0.2f;
                g = 0.4f;
                b = 0.5f;
                a = 0.6f;
            } else {
                r = 0.4f;
                g = 0.8f;
                b = 1.0f;
                a = 0.9f;
            }

            buffer.func_181662_b(wp.x, renderY, wp.z).func_181666_a(r, g, b, a).func_181675_d();
        }

        tessellator.func_78381_a();

        // Each cube gets its own begin and draw pair because its translation must be in effect
        // when its vertices are drawn. Batching all cubes into one draw would place every cube at
        // a single spot, since renderSimpleCube writes the same centred vertices each time.
        for (int i = 0; i < path.size(); i++) {
            HeightmapPathfinder.Waypoint wp = path.get(i);
            double renderY = wp.y + 1.5;

            GlStateManager.func_179094_E();
            GlStateManager.func_179137_b(wp.x, renderY, wp.z);

            double size;
            float r, g, b, a;

            // Example: with current index 2, waypoints 0 and 1 get dim cubes of half-size 0.08,
            // waypoint 2 gets a yellow 0.2 cube, and waypoints 3 onward get blue 0.12 cubes,
            // matching the line colours above.
            if (i == currentWaypointIndex) {
                size = 0.2;
                r = 1.0f;
                g = 1.0f;
                b = 0.0f;
                a = 1.0f;
            } else if (i < currentWaypointIndex) {
                size = 0.08;
                r = 0.2f;
                g = 0.4f;
                b = 0.5f;
                a = 0.6f;
            } else {
                size = 0.12;
                r = 0.4f;
                g = 0.8f;
                b = 1.0f;
                a = 0.9f;
            }

            buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
            renderSimpleCube(buffer, size, r, g, b, a);
            tessellator.func_78381_a();

            GlStateManager.func_179121_F();
        }

        // Restores lighting and texture and turns blending off before popping the player offset.
        GlStateManager.func_179126_j();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();

        GlStateManager.func_179121_F();
    }

    /**
     * Draws the list returned by getFailedPath as a 4-pixel red line strip 1.5 blocks above its
     * waypoints, with a solid red cube on the last waypoint. Unlike renderGolemPath, it has no
     * distance limit and no per-waypoint progress colours.
     */
    private void renderFailedPath(List<HeightmapPathfinder.Waypoint> path, EntityPlayer player, float partialTicks) {
        if (path == null || path.isEmpty()) return;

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
        GlStateManager.func_187441_d(4.0F);

        Tessellator tessellator = Tessellator.func_178181_a();
        BufferBuilder buffer = tessellator.func_178180_c();

        buffer.func_181668_a(3, DefaultVertexFormats.field_181706_f);

        for (int i = 0; i < path.size(); i++) {
            HeightmapPathfinder.Waypoint wp = path.get(i);
            double renderY = wp.y + 1.5;
            buffer.func_181662_b(wp.x, renderY, wp.z).func_181666_a(1.0f, 0.2f, 0.2f, 0.9f).func_181675_d();
        }

        tessellator.func_78381_a();

        if (path.size() > 0) {
            // The last list entry is where the failed path ends. The cube's half-size is 0.25, so
            // it is 0.5 blocks across.
            HeightmapPathfinder.Waypoint lastWp = path.get(path.size() - 1);
            double renderY = lastWp.y + 1.5;

            GlStateManager.func_179094_E();
            GlStateManager.func_179137_b(lastWp.x, renderY, lastWp.z);

            buffer.func_181668_a(7, DefaultVertexFormats.field_181706_f);
            renderSimpleCube(buffer, 0.25, 1.0f, 0.0f, 0.0f, 1.0f);
            tessellator.func_78381_a();

            GlStateManager.func_179121_F();
        }

        GlStateManager.func_179126_j();
        GlStateManager.func_179145_e();
        GlStateManager.func_179098_w();
        GlStateManager.func_179084_k();

        GlStateManager.func_179121_F();
    }

    /**
     * Writes the six faces of an axis-aligned cube centred on the origin as 24 vertices, four per
     * face, all in one colour. The cube spans -s to s on each axis, so size 0.2 gives a cube 0.4
     * blocks across. The caller must already have begun a quad buffer with position and colour
     * format and translated to the cube's centre; this method only adds vertices and never draws.
     */
    private void renderSimpleCube(BufferBuilder buffer, double size, float r, float g, float b, float a) {
        double s = size;

        // Bottom face at y = -s.
        buffer.func_181662_b(-s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, -s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, -s, s).func_181666_a(r, g, b, a).func_181675_d();

        // Top face at y = s.
        buffer.func_181662_b(-s, s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, -s).func_181666_a(r, g, b, a).func_181675_d();

        // Face at z = -s.
        buffer.func_181662_b(-s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();

        // Face at z = s.
        buffer.func_181662_b(-s, -s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, -s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, s, s).func_181666_a(r, g, b, a).func_181675_d();

        // Face at x = -s.
        buffer.func_181662_b(-s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, -s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(-s, s, -s).func_181666_a(r, g, b, a).func_181675_d();

        // Face at x = s.
        buffer.func_181662_b(s, -s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, -s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, s, s).func_181666_a(r, g, b, a).func_181675_d();
        buffer.func_181662_b(s, -s, s).func_181666_a(r, g, b, a).func_181675_d();
    }
}
