package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Blocks;
import net.minecraftforge.fml.relauncher.Side;

/** Pressure-plate avoidance (job 5) and personal space (job 6), with the default 4-block space. */
class VillagerMovementTest {
    @TempDir
    File dir;

    /** Job 5: an idle villager on a plate steps to the first safe side (north a plate, south a hole, so east); one on a path stays. */
    @Test
    void idleVillagerStepsOffPlateWhilePathingOneStays() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        game.set(5, 64, 5, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        game.set(5, 64, 4, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE.getDefaultState());
        game.set(5, 63, 6, Blocks.field_150350_a.getDefaultState());
        EntityVillager idle = game.villager(5.5, 5.5);
        game.set(15, 64, 5, Blocks.LIGHT_WEIGHTED_PRESSURE_PLATE.getDefaultState());
        EntityVillager walker = game.villager(15.5, 5.5);
        TestGame.walk(walker, 0.05, new int[] {15, 64, 9});
        game.tick(1);
        assertEquals(6.5, idle.field_70165_t, 1e-9);
        assertEquals(64, idle.field_70163_u, 1e-9);
        assertEquals(5.5, idle.field_70161_v, 1e-9);
        assertEquals(0, idle.field_70159_w);
        assertEquals(15.5, walker.field_70165_t, 1e-9);
        assertEquals(5.55, walker.field_70161_v, 1e-9);
    }

    /** Job 5: an idle villager moving toward a plate within 2 blocks is halted; one moving away or on a path is not. */
    @Test
    void villagerHeadingForPlateIsHalted() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        EntityVillager toward = game.villager(0.5, -5.5);
        EntityVillager away = game.villager(10.5, -5.5);
        EntityVillager pathing = game.villager(-9.5, -5.5);
        game.set(2, 64, -6, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        game.set(12, 64, -6, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        game.set(-8, 64, -6, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        toward.field_70159_w = 0.1;
        away.field_70159_w = -0.1;
        TestGame.walk(pathing, 0.1, new int[] {-8, 64, -6});
        game.tick(2);
        assertEquals(0.5, toward.field_70165_t, 1e-9);
        assertEquals(0, toward.field_70159_w);
        assertTrue(away.field_70165_t < 10.4);
        assertEquals(-9.3, pathing.field_70165_t, 1e-9);
    }

    /** Job 6: two idle villagers 1 block apart are pushed gently (0.03 x urgency squared) and drift apart tick by tick. */
    @Test
    void idleVillagersTooCloseMoveApart() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        EntityVillager first = game.villager(0.5, 10.5);
        EntityVillager second = game.villager(1.5, 10.5);
        game.tick(1);
        assertEquals(0.03 * 0.75 * 0.75, 0.5 - first.field_70165_t, 1e-9);
        double distance = second.field_70165_t - first.field_70165_t;
        for (int tick = 0; tick < 20; tick++) {
            game.tick(1);
            double now = second.field_70165_t - first.field_70165_t;
            assertTrue(now > distance, "distance grows at tick " + tick);
            distance = now;
        }
        assertTrue(distance > 2);
    }

    /** Job 6 rules: villagers closer than 0.65 are pushed hard (0.12 a tick), toward a wall only half its free space. */
    @Test
    void closeVillagersPushedHardButLessTowardAWall() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        EntityVillager first = game.villager(10.5, 15.5);
        game.villager(10.9, 15.5);
        for (int z = 13; z <= 18; z++) {
            game.set(-1, 64, z, Blocks.STONE.getDefaultState());
            game.set(-1, 65, z, Blocks.STONE.getDefaultState());
        }
        EntityVillager byWall = game.villager(0.5, 15.5);
        game.villager(1.0, 15.5);
        game.tick(1);
        assertEquals(0.12, 10.5 - first.field_70165_t, 1e-9);
        assertEquals((0.5 - 0.35) / 2, 0.5 - byWall.field_70165_t, 1e-9);
    }
}
