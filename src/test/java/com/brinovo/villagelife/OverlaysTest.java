/*
 * Drives each visualization overlay in a client TestGame and checks what the renderer records for
 * one frame. start writes a settings file in which only the chosen flag is true and then builds a
 * fresh game. Scene helpers spawn villagers, zombies and golems, then tick until the state to draw
 * exists. frame returns the recorded Draw list, which the tests pick apart by mode, draw order and
 * vertex values. assertAt turns each expected world position into coordinates relative to the
 * camera entity, so every position check depends on where that entity stands.
 */
package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.client.renderer.RenderLog.Draw;
import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.opengl.GL11;

import com.brinovo.villagelife.HeightmapPathfinder.Waypoint;

class OverlaysTest {
    /**
     * The five switches of the visualization block. start sets each to whether it equals the
     * chosen flag, so an empty or unknown flag turns all five off.
     */
    private static final String[] FLAGS = {"showGolemPath", "showHeightMap", "showPathLines", "showPersonalSpace",
            "showDistressCircles"};
    /**
     * Equals the OpenGL line-strip mode, under which the path overlay's strips are recorded.
     */
    private static final int LINE_STRIP = 3;

    /**
     * JUnit gives each test its own directory, so every TestGame reads a settings file written
     * only for that test.
     */
    @TempDir
    File dir;
    /**
     * Set by start, and read by every helper below, so start must run before any of them.
     */
    private TestGame game;

    /** A client game whose settings turn on only the given overlay. */
    private void start(String flag, String extra) throws Exception {
        // extra goes before the visualization block so a test can add another category. For
        // example, start("showPathLines", "") yields five B: lines where only showPathLines=true.
        StringBuilder text = new StringBuilder(extra).append("visualization {\n");
        for (String f : FLAGS) {
            text.append("    B:").append(f).append('=').append(f.equals(flag)).append('\n');
        }
        game = new TestGame(dir, Side.CLIENT, text.append("}\n").toString());
    }

    /** Spawns a vanilla golem; the mod puts its own golem in its place. */
    private CustomIronGolem golem(double x, double z) {
        game.spawn(new EntityIronGolem(game.world), x, 64, z);
        // The mod's golem is read as the last entity in the server world's list, so nothing else
        // may be added between the spawn and this read; otherwise the cast throws.
        return (CustomIronGolem) game.world.field_72996_f.get(game.world.field_72996_f.size() - 1);
    }

    /** Two villages: in one a golem roams on paths, in the other a golem walled into a 5x5 pen fails its paths. */
    private CustomIronGolem[] pathScene() throws Exception {
        // Both villages have radius 8, and their centres are 22 blocks apart on each axis.
        game.village(new BlockPos(10, 64, 10), 8);
        game.village(new BlockPos(-12, 64, -12), 8);
        // Two-high stone walls on x -15 and -9 and on z -15 and -9 enclose the cells from -14 to
        // -10, a 5x5 pen around the second golem at (-11.5, -11.5).
        for (int i = -15; i <= -9; i++) {
            for (int y = 64; y <= 65; y++) {
                game.set(i, y, -15, Blocks.STONE.getDefaultState());
                game.set(i, y, -9, Blocks.STONE.getDefaultState());
                game.set(-15, y, i, Blocks.STONE.getDefaultState());
                game.set(-9, y, i, Blocks.STONE.getDefaultState());
            }
        }
        CustomIronGolem roamer = golem(10.5, 10.5);
        CustomIronGolem penned = golem(-11.5, -11.5);
        // Allows up to 600 ticks for the roamer to hold a path and the penned golem to record a
        // failed one; the test fails if either is missing by then.
        assertTrue(game.tickUntil(() -> roamer.getCurrentPath() != null && penned.getFailedPath() != null, 600, 0));
        return new CustomIronGolem[] {roamer, penned};
    }

    /** Asserts that the vertex lies at the world position (x, y, z) seen from the camera. */
    private void assertAt(double[] vertex, double x, double y, double z) {
        Entity camera = game.mc.field_71439_g;
        assertEquals(x - camera.field_70165_t, vertex[0], 1e-6);
        assertEquals(y - camera.field_70163_u, vertex[1], 1e-6);
        assertEquals(z - camera.field_70161_v, vertex[2], 1e-6);
    }

    /**
     * A ring is one line loop of 32 vertices, with vertex i at angle 2πi/32 around the entity,
     * raised by lift. For i = 8 the angle is π/2, so the vertex lies at (x, y + lift, z + radius).
     */
    private void assertRing(Draw ring, Entity around, double radius, double lift) {
        assertEquals(GL11.GL_LINE_LOOP, ring.mode);
        assertEquals(32, ring.vertices.size());
        for (int i = 0; i < 32; i++) {
            double angle = 2 * Math.PI * i / 32;
            assertAt(ring.vertices.get(i), around.field_70165_t + radius * Math.cos(angle), around.field_70163_u + lift,
                    around.field_70161_v + radius * Math.sin(angle));
        }
    }

    /**
     * Mean of the first three elements over all vertices; each term is divided by the count as it
     * is added. A draw with no vertices gives (0, 0, 0).
     */
    private static double[] centre(Draw cube) {
        double[] centre = new double[3];
        for (double[] v : cube.vertices) {
            for (int k = 0; k < 3; k++) {
                centre[k] += v[k] / cube.vertices.size();
            }
        }
        return centre;
    }

    /**
     * Keeps the original draw order, so indexes into the result follow the order in which the
     * overlay drew.
     */
    private static List<Draw> ofMode(List<Draw> draws, int mode) {
        return draws.stream().filter(d -> d.mode == mode).collect(Collectors.toList());
    }

    /** Job 11: a zombie hurting a villager with a golem near gives the radius-8 ring, the lines and the labels. */
    @Test
    void distressOverlay() throws Exception {
        start("showDistressCircles", "");
        EntityVillager villager = game.villager(0.5, 0.5);
        EntityZombie zombie = new EntityZombie(game.world);
        zombie.setAttackTarget(villager);
        // The zombie stands 1 block east of the villager and the golem 7 blocks east, inside the
        // radius-8 ring.
        game.spawn(zombie, 1.5, 64, 0.5);
        CustomIronGolem golem = golem(7.5, 0.5);
        // The distress record must exist within 40 ticks before a frame is worth drawing.
        assertTrue(game.tickUntil(() -> VillagerDistressManager.getInstance().getDistressInfo(villager) != null, 40, 0));
        List<Draw> draws = game.frame();
        assertRing(draws.get(0), villager, 8, 0.1);
        List<Draw> lines = ofMode(draws, GL11.GL_LINES);
        // Only the far end of each line is checked: the first line ends 1 block above the zombie,
        // the second 1.5 above the golem.
        assertAt(lines.get(0).vertices.get(1), zombie.field_70165_t, zombie.field_70163_u + 1, zombie.field_70161_v);
        assertAt(lines.get(1).vertices.get(1), golem.field_70165_t, golem.field_70163_u + 1.5, golem.field_70161_v);
        List<String> texts = draws.stream().filter(d -> d.text != null).map(d -> d.text).collect(Collectors.toList());
        assertEquals(Arrays.asList("DISTRESS! (1 attacker) [HELP COMING]", "DEFENDING"), texts);
    }

    /** Job 12: the current path as a line strip with cubes on it, a marker over the golem, the failed path in red. */
    @Test
    void pathLinesOverlay() throws Exception {
        start("showPathLines", "");
        CustomIronGolem[] golems = pathScene();
        List<Draw> draws = game.frame();
        List<Waypoint> path = golems[0].getCurrentPath();
        List<Waypoint> failed = golems[1].getFailedPath();
        List<Draw> strips = ofMode(draws, LINE_STRIP);
        // The first strip has one vertex per waypoint, each 1.5 above it.
        assertEquals(path.size(), strips.get(0).vertices.size());
        // The cubes come straight after the first strip in draw order, cube i on waypoint i. After
        // the last cube comes the marker 3 blocks above the roaming golem.
        int first = draws.indexOf(strips.get(0)) + 1;
        for (int i = 0; i < path.size(); i++) {
            Waypoint wp = path.get(i);
            assertAt(strips.get(0).vertices.get(i), wp.x, wp.y + 1.5, wp.z);
            assertAt(centre(draws.get(first + i)), wp.x, wp.y + 1.5, wp.z);
        }
        Entity roamer = golems[0];
        assertAt(centre(draws.get(first + path.size())), roamer.field_70165_t, roamer.field_70163_u + 3,
                roamer.field_70161_v);
        // The second strip is the penned golem's failed path. Element 4 of every vertex must be
        // 0.2.
        Draw red = strips.get(1);
        assertEquals(failed.size(), red.vertices.size());
        for (int i = 0; i < failed.size(); i++) {
            Waypoint wp = failed.get(i);
            assertAt(red.vertices.get(i), wp.x, wp.y + 1.5, wp.z);
            assertEquals(0.2, red.vertices.get(i)[4], 1e-6);
        }
    }

    /** Job 13: a villager near another gets its space ring, its hard-minimum ring and a line to the other; one nearer a wall than the clearance has no space toward it. */
    @Test
    void personalSpaceOverlay() throws Exception {
        // The extra category sets the personal space to 3.0, below the default, so the first
        // ring's radius shows that the setting is read.
        start("showPersonalSpace", "personal_space {\n    S:villagerPersonalSpace=3.0\n}\n");
        EntityVillager a = game.villager(0.5, 0.5);
        EntityVillager b = game.villager(2.5, 0.5);
        // The stone's east face is at x -10, so the villager at -9.68 stands 0.32 blocks from the
        // wall.
        game.set(-11, 64, 0, Blocks.STONE.getDefaultState());
        EntityVillager byWall = game.villager(-9.68, 0.5);
        game.tick(1);
        List<Draw> draws = game.frame();
        // Each villager's two rings come first: the space ring at lift 0.1, then the hard-minimum
        // ring of radius 0.65 at lift 0.15.
        assertRing(draws.get(0), a, 3.0, 0.1);
        assertRing(draws.get(1), a, 0.65, 0.15);
        List<Draw> lines = ofMode(draws, GL11.GL_LINES);
        assertAt(lines.get(4).vertices.get(0), a.field_70165_t, a.field_70163_u + 1, a.field_70161_v);
        assertAt(lines.get(4).vertices.get(1), b.field_70165_t, b.field_70163_u + 1, b.field_70161_v);
        for (double[] westEnd : lines.get(11).vertices) {
            assertAt(westEnd, byWall.field_70165_t, byWall.field_70163_u + 0.5, byWall.field_70161_v);
        }
    }

    /** Job 14: green 2x2 squares centred on the current path's waypoints, red ones from the failed path's points. */
    @Test
    void golemPathSquares() throws Exception {
        start("showGolemPath", "");
        CustomIronGolem[] golems = pathScene();
        List<Draw> draws = game.frame();
        // Current-path squares are offset by -1 so they are centred on each waypoint, with element
        // 4 of 1.0. Failed-path squares start at the point with offset 0 and have element 4 of
        // 0.2.
        assertSquares(draws.get(0), golems[0].getCurrentPath(), -1, 1.0F);
        assertSquares(draws.get(1), golems[1].getFailedPath(), 0, 0.2F);
    }

    /**
     * Each square is four vertices, and vertices 0 and 2 are opposite corners 2 blocks apart,
     * lifted 0.05. For waypoint (10, 64, 10) with offset -1, the corners are (9, 64.05, 9) and
     * (11, 64.05, 11).
     */
    private void assertSquares(Draw quads, List<Waypoint> points, double offset, float green) {
        assertEquals(GL11.GL_QUADS, quads.mode);
        assertEquals(4 * points.size(), quads.vertices.size());
        for (int i = 0; i < points.size(); i++) {
            Waypoint p = points.get(i);
            assertAt(quads.vertices.get(4 * i), p.x + offset, p.y + 0.05, p.z + offset);
            assertAt(quads.vertices.get(4 * i + 2), p.x + offset + 2, p.y + 0.05, p.z + offset + 2);
            assertEquals(green, quads.vertices.get(4 * i)[4], 1e-6);
        }
    }

    /** Job 15: one quad per walkable cell of the 7x7 grid around the golem, at the cell's height. */
    @Test
    void heightGridOverlay() throws Exception {
        start("showHeightMap", "");
        // The single stone at (4, 64, 2) raises that cell to 65. The three-high column at (2,
        // 64..66, 4) makes its cell not walkable.
        game.set(4, 64, 2, Blocks.STONE.getDefaultState());
        for (int y = 64; y <= 66; y++) {
            game.set(2, y, 4, Blocks.STONE.getDefaultState());
        }
        golem(2.5, 2.5);
        game.tick(1);
        Draw quads = game.frame().get(0);
        Set<String> cells = new HashSet<>();
        // Each quad's block cell is recovered by adding the camera position back to its first
        // vertex and rounding.
        for (int i = 0; i < quads.vertices.size(); i += 4) {
            double[] v = quads.vertices.get(i);
            int x = (int) Math.round(v[0] + game.mc.field_71439_g.field_70165_t);
            int z = (int) Math.round(v[2] + game.mc.field_71439_g.field_70161_v);
            cells.add(x + "," + z);
            // Quads lie 0.02 above the cell top: 65.02 on the raised cell and 64.02 elsewhere.
            double y = x == 4 && z == 2 ? 65.02 : 64.02;
            assertAt(v, x, y, z);
            assertAt(quads.vertices.get(i + 2), x + 1, y, z + 1);
        }
        Set<String> expected = new HashSet<>();
        // The golem's block is (2, 2), so the 7x7 grid runs from -1 to 5 on both axes, 49 cells.
        for (int x = -1; x <= 5; x++) {
            for (int z = -1; z <= 5; z++) {
                expected.add(x + "," + z);
            }
        }
        expected.remove("2,4");
        assertEquals(expected, cells);
        // 49 cells minus the blocked one gives 48 quads of 4 vertices, 192 vertices.
        assertEquals(4 * 48, quads.vertices.size());
    }

    /** The client copy of a golem reports the server golem's state, path and waypoint through the synced data, also on a new path. */
    @Test
    void clientCopyReportsSyncedState() throws Exception {
        // All overlays are off; only the client copy's synced state is under test.
        start("", "");
        CustomIronGolem golem = golem(-5.5, 0.5);
        game.spawn(new EntityZombie(game.world), 4, 64, 2);
        assertTrue(game.tickUntil(() -> golem.getCurrentPath() != null, 20, 0));
        // The client world's entity that equals the server golem; assertNotSame then requires it
        // to be a separate object.
        CustomIronGolem copy = (CustomIronGolem) game.mc.field_71441_e.field_72996_f.stream()
                .filter(golem::equals).findFirst().get();
        assertNotSame(golem, copy);
        assertEquals(CustomIronGolem.GolemState.ATTACK, golem.getState());
        assertEquals(golem.getState(), copy.getState());
        assertEquals(coordinates(golem.getCurrentPath()), coordinates(copy.getCurrentPath()));
        assertEquals(golem.getCurrentWaypointIndex(), copy.getCurrentWaypointIndex());

        // After the fight the golem must return to IDLE. A zombie placed 9 blocks west then has to
        // give it a new path within 5 ticks, so the index comparison covers a second path.
        assertTrue(game.tickUntil(() -> golem.getState() == CustomIronGolem.GolemState.IDLE, 200, 0));
        game.spawn(new EntityZombie(game.world), golem.field_70165_t - 9, 64, golem.field_70161_v);
        assertTrue(game.tickUntil(() -> golem.getCurrentPath() != null, 5, 0));
        assertEquals(golem.getCurrentWaypointIndex(), copy.getCurrentWaypointIndex(), "on a new path");
    }

    /**
     * Turns each waypoint into a list of its coordinates, so two paths compare by value element by
     * element.
     */
    private static List<List<Double>> coordinates(List<Waypoint> path) {
        List<List<Double>> out = new ArrayList<>();
        for (Waypoint wp : path) {
            out.add(Arrays.asList(wp.x, wp.y, wp.z));
        }
        return out;
    }
}
