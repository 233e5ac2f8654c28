/*
 * Server-side tests of the mod's golem, each on a fresh TestGame: a joining vanilla
 * EntityIronGolem is swapped for a CustomIronGolem, which roams on its own heightmap paths, fights
 * nearby hostile mobs and returns when it strays. HeightmapScanner, HeightmapPathfinder and
 * GolemGridAnalyzer, which the golem uses, are also tested directly on built terrain.
 */
package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GolemTest {
    @TempDir
    File configDir;

    private static List<CustomIronGolem> golems(TestGame game) {
        List<CustomIronGolem> found = new ArrayList<>();
        for (Entity entity : game.world.field_72996_f) {
            if (entity instanceof CustomIronGolem) found.add((CustomIronGolem) entity);
        }
        return found;
    }

    private static double horizontalDistance(Entity entity, double x, double z) {
        return Math.sqrt(Math.pow(entity.field_70165_t - x, 2) + Math.pow(entity.field_70161_v - z, 2));
    }

    /** Job 7: a vanilla golem joining the world is replaced by the mod's golem at the same place. */
    @Test
    void vanillaGolemIsReplacedInPlace() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(0, 64, 0), 16, new BlockPos(-8, 64, -8));

        // spawn reports false for the vanilla golem, and the world then holds one entity, the
        // custom golem, so the vanilla one was not kept.
        assertFalse(game.spawn(new EntityIronGolem(game.world), 2.5, 64, 3.5));

        List<CustomIronGolem> golems = golems(game);
        assertEquals(1, golems.size());
        assertEquals(1, game.world.field_72996_f.size());
        assertEquals(2.5, golems.get(0).field_70165_t, 1e-9);
        assertEquals(64.0, golems.get(0).field_70163_u, 1e-9);
        assertEquals(3.5, golems.get(0).field_70161_v, 1e-9);
    }

    /** The replacement's rules: a solid spot lifts the golem, a player-built one stays player-built, a village with its share gets none, no village no cap. */
    @Test
    void replacementLiftsFromSolidAndKeepsTheVillageShare() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        EntityIronGolem built = new EntityIronGolem(game.world);
        built.func_70849_f(true);
        // 63.2 lies inside the ground block under y 64, so the replacement is lifted to 64.0. With
        // no village yet, no share limit applies.
        game.spawn(built, 5.5, 63.2, 5.5);
        assertEquals(64.0, golems(game).get(0).field_70163_u, 1e-9);
        assertTrue(golems(game).get(0).func_70850_q(), "player-built");

        game.village(new BlockPos(0, 64, 0), 16, new BlockPos(-8, 64, -8));
        for (int i = 0; i < 9; i++) {
            game.villager(-6.5 + i, 8.5);
        }
        // With nine villagers the village already holds its golem share, so this vanilla golem
        // yields no second custom one.
        game.spawn(new EntityIronGolem(game.world), -3.5, 64, -3.5);
        assertEquals(1, golems(game).size());
    }

    /**
     * Callers start on a fresh game with no golem, so the first one found is the one just spawned.
     */
    private static CustomIronGolem golemAt(TestGame game, double x, double z) {
        game.spawn(new EntityIronGolem(game.world), x, 64, z);
        return golems(game).get(0);
    }

    /** Job 8: the golem roams its village on paths from its own heightmap search, and turns at once on a hostile mob near it. */
    @Test
    void golemRoamsOnItsOwnPathsAndAttacksHostileMob() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(0, 64, 0), 16, new BlockPos(-8, 64, -8));
        CustomIronGolem golem = golemAt(game, -12.5, 0.5);

        // On the flat test ground every waypoint of the first roam sits at y 64, the ground's top.
        assertTrue(game.tickUntil(() -> golem.getCurrentPath() != null, 400, 0));
        List<HeightmapPathfinder.Waypoint> path = golem.getCurrentPath();
        for (HeightmapPathfinder.Waypoint waypoint : path) {
            assertEquals(64.0, waypoint.y, 1e-9);
        }
        game.tick(10);
        assertTrue(horizontalDistance(golem, -12.5, 0.5) > 1);

        HeightmapPathfinder.Waypoint end = path.get(path.size() - 1);
        double ahead = horizontalDistance(golem, end.x, end.z);
        EntityZombie zombie = new EntityZombie(game.world);
        // The zombie is placed 7 blocks behind the golem: the golem's position minus 7 times the
        // unit vector toward the path's end. With the end due east, it lands 7 blocks west.
        game.spawn(zombie, golem.field_70165_t - 7 * (end.x - golem.field_70165_t) / ahead, 64,
                golem.field_70161_v - 7 * (end.z - golem.field_70161_v) / ahead);
        float health = zombie.func_110143_aJ();
        int firstHit = 0;
        double farthest = 0;
        while (firstHit < 300 && zombie.func_110143_aJ() == health) {
            game.tick(1);
            firstHit++;
            farthest = Math.max(farthest, horizontalDistance(golem, zombie.field_70165_t, zombie.field_70161_v));
        }
        String seen = "first hit at tick " + firstHit + ", farthest " + farthest;
        // A first hit within 60 ticks, with the gap never over 10, means the golem turned at once
        // instead of walking on along its path.
        assertTrue(firstHit <= 60 && farthest <= 10, seen);
        assertTrue(game.tickUntil(() -> zombie.field_70128_L, 200, 0));
        assertFalse(game.world.field_72996_f.contains(zombie));
        game.tick(1);
        assertEquals(CustomIronGolem.GolemState.IDLE, golem.getState());
    }

    /** A golem more than 10 blocks outside its village returns, and is idle again once back within that margin. */
    @Test
    void golemOutsideItsVillageReturns() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(8, 64, 0), 12, new BlockPos(8, 64, -8));
        // Starting at x -20.5, 28.5 blocks from the centre at x 8, puts the golem past the
        // village's 12 plus the 10-block margin.
        CustomIronGolem golem = golemAt(game, -20.5, 0.5);

        game.tick(1);
        assertEquals(CustomIronGolem.GolemState.RETURNING, golem.getState());
        assertTrue(game.tickUntil(() -> golem.getState() == CustomIronGolem.GolemState.IDLE, 200, 0));
        // 22 is that 12 plus 10: the golem only has to come back inside the margin, not reach the
        // centre.
        assertTrue(horizontalDistance(golem, 8, 0) <= 22);
    }

    /** HeightmapScanner: heights where a villager can stand, relative to the scan's center height. */
    @Test
    void scannerFindsStandingSurfaces() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        // Heights are relative to the scan's centre at y 65. Tall grass gives no footing, so the
        // ground top at 64 reads -1.0; stone at 64 reads 0.0 and a bottom slab reads -0.5.
        game.set(2, 64, 0, Blocks.TALLGRASS.getDefaultState());
        game.set(3, 64, 0, Blocks.STONE.getDefaultState());
        game.set(4, 64, 0, Blocks.STONE_SLAB.getDefaultState());
        game.set(6, 66, 0, Blocks.STONE.getDefaultState());
        game.set(7, 63, 0, Blocks.field_150350_a.getDefaultState());

        HeightmapScanner scanner = new HeightmapScanner(game.world, 16);
        assertTrue(scanner.scanTerrain(new BlockPos(0, 65, 0)));

        assertEquals(-1.0F, scanner.getHeightAt(2, 0));
        assertEquals(0.0F, scanner.getHeightAt(3, 0));
        assertEquals(-0.5F, scanner.getHeightAt(4, 0));
        assertEquals(2.0F, scanner.getHeightAt(6, 0), "a roof with no headroom under it: its top is the surface");
        assertEquals(-999.0F, scanner.getHeightAt(7, 0), "no ground within 10 blocks");
        // A scan size of 16 around x 0 covers x 7 but not x 8, and out-of-range cells read the
        // same -999.0.
        assertEquals(-999.0F, scanner.getHeightAt(8, 0), "outside the scan");
    }

    /** HeightmapPathfinder: a step up of 1.0 is climbed, one of 2.0 is not; a failed search keeps a partial path and at most 500 checked cells. */
    @Test
    void pathfinderClimbsOneBlockButNotMore() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        for (int z = -24; z < 24; z++) {
            for (int x = 4; x < 24; x++) {
                game.set(x, 64, z, Blocks.STONE.getDefaultState());
            }
        }
        HeightmapScanner scanner = new HeightmapScanner(game.world, 64);
        HeightmapPathfinder pathfinder = new HeightmapPathfinder(scanner);
        scanner.scanTerrain(new BlockPos(0, 64, 0));
        // The stone layer lifts x 4 to 23 by one block and the target (10, 0) is on it, so the
        // path ends at y 65.
        List<HeightmapPathfinder.Waypoint> path = pathfinder.findPath(0, 0, 10, 0, 5000);
        assertNotNull(path);
        assertEquals(65.0, path.get(path.size() - 1).y, 1e-9);

        for (int z = -24; z < 24; z++) {
            for (int x = 4; x < 24; x++) {
                game.set(x, 65, z, Blocks.STONE.getDefaultState());
            }
        }
        scanner.scanTerrain(new BlockPos(0, 64, 0));
        // The second layer makes the step two blocks high; the rescan is what lets the pathfinder
        // see it.
        assertNull(pathfinder.findPath(0, 0, 10, 0, 5000));
        List<HeightmapPathfinder.Waypoint> partial = pathfinder.getLastPartialPath();
        assertTrue(partial.get(partial.size() - 1).x <= 4);
        int checked = pathfinder.getCheckedGrids().size();
        // The 5000 passed to findPath does not raise this limit: at most 500 checked cells are
        // kept.
        assertTrue(checked > 0 && checked <= 500, checked + " checked cells");
    }

    /**
     * GolemGridAnalyzer: the 7x7 cells around the golem that it can walk on (not a 2-high wall, nor lava on
     * level ground), with their passability; the passable cells of its own level next to it are reachable;
     * at a negative fractional x the grid is centred on the golem's block.
     */
    @Test
    void gridAnalyzerKeepsWalkableCells() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.set(1, 64, 0, Blocks.STONE.getDefaultState());
        for (int y = 64; y <= 66; y++) {
            game.set(2, y, 0, Blocks.STONE.getDefaultState());
        }
        game.set(-1, 63, 0, Blocks.field_150350_a.getDefaultState());
        game.set(-2, 64, 2, Blocks.STONE.getDefaultState());
        game.set(-2, 65, 2, Blocks.STONE.getDefaultState());
        game.set(0, 64, -2, Blocks.field_150353_l.getDefaultState());
        CustomIronGolem golem = golemAt(game, 0.5, 0.5);
        GolemGridAnalyzer analyzer = golem.getGridAnalyzer();

        analyzer.updateGrid(golem);
        List<GolemGridAnalyzer.BlockData> walkable = analyzer.getWalkableSurfaces();

        // At 0.5, 0.5 the 7x7 grid spans x and z -3 to 3, which is 49 cells. Removing the
        // three-high column at (2, 0), the hole at (-1, 0), the two-high wall at (-2, 2) and the
        // level lava at (0, -2) leaves 45.
        assertEquals(45, walkable.size());
        for (GolemGridAnalyzer.BlockData cell : walkable) {
            assertFalse(cell.blockZ == 0 && (cell.blockX == 2 || cell.blockX == -1));
            assertFalse(cell.blockX == -2 && cell.blockZ == 2 || cell.blockX == 0 && cell.blockZ == -2);
            // Only (1, 0), a one-block step up, has passability 1.0; every other kept cell is
            // level at 0.0.
            assertEquals(cell.blockX == 1 && cell.blockZ == 0 ? 1.0F : 0.0F, cell.passabilityValue);
        }
        assertEquals(walkable, analyzer.getPassablePositions());
        // The 7 match the golem's own cell and its eight neighbours, less the hole at (-1, 0) and
        // the step at (1, 0), which is not on its level.
        assertEquals(7, analyzer.getReachableGroundPositions().size());
        assertFalse(analyzer.getReachableGroundPositions().contains(new BlockPos(1, 65, 0)));

        // At x -0.5 the golem's block is floor(-0.5) = -1, so the grid spans x -4 to 2. Rounding
        // toward zero would give block 0 and a minimum of -3.
        golem.func_70107_b(-0.5, 64, 0.5);
        analyzer.updateGrid(golem);
        assertEquals(-4, analyzer.getWalkableSurfaces().stream().mapToInt(cell -> cell.blockX).min().getAsInt());
    }
}
