/*
 * Checks the mod's villager repopulation on a server-side TestGame by ticking in steps of 400 and
 * counting villagers. Each test builds villages through game.village or the world's village list,
 * kills or keeps villagers, and asserts the count after each step. assertSpawnedOutside checks
 * where a new villager stands relative to a village centred on the origin block.
 */
package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;

import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RepopulatorTest {
    @TempDir
    File configDir;

    private static List<EntityVillager> villagers(TestGame game) {
        // The box reaches well past the floor from -24 to 23, so every villager in the world is
        // counted.
        return game.world.func_72872_a(EntityVillager.class, new AxisAlignedBB(-100, 0, -100, 100, 256, 100));
    }

    /**
     * Distance is measured from (0.5, 0.5), the centre of the village's centre block. For radius 4
     * the allowed band runs from 10.5 to 20.5, and the villager must stand at y 64 on the grass.
     */
    private static void assertSpawnedOutside(EntityVillager villager, int radius) {
        double distance = Math.sqrt(Math.pow(villager.field_70165_t - 0.5, 2) + Math.pow(villager.field_70161_v - 0.5, 2));
        assertTrue(distance >= radius + 8 - 1.5 && distance <= radius + 16 + 0.5, "spawned at " + distance);
        assertEquals(64.0, villager.field_70163_u, 1e-9);
    }

    /** Job 10: an empty village with doors gets a villager 8 to 16 blocks outside its radius on the 400th tick. */
    @Test
    void emptyVillageGetsAVillager() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(0, 64, 0), 4, new BlockPos(2, 64, 2));

        // Nothing is spawned within the first 399 ticks; the spawn must land exactly on tick 400.
        game.tick(399);
        assertEquals(0, villagers(game).size());
        game.tick(1);
        assertEquals(1, villagers(game).size());
        assertSpawnedOutside(villagers(game).get(0), 4);
    }

    /** A village with one villager waits out the cooldown after a spawn, while an empty one does not; doorless ones get none. */
    @Test
    void cooldownHoldsBackThinVillagesButNotEmptyOnes() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(0, 64, 0), 4, new BlockPos(2, 64, 2));
        EntityVillager resident = game.villager(0.5, 0.5);
        // This second village has no doors, so it must never receive a villager.
        game.world.func_175714_ae().func_75540_b().add(new Village(game.world, new BlockPos(0, 64, -14), 4,
                Collections.<BlockPos>emptyList()));

        game.tick(400);
        assertEquals(2, villagers(game).size());
        // The extra 800 ticks bring no spawn for the village that still holds its resident.
        game.tick(800);
        assertEquals(2, villagers(game).size());

        // Killing the resident leaves one villager. The count returning to two shows a spawn in
        // the next 400 ticks for the now empty village.
        resident.setDead();
        game.tick(400);
        assertEquals(2, villagers(game).size());
    }

    /** A remembered village that disappears gets a villager at its remembered place, but only after the 800-tick grace. */
    @Test
    void vanishedVillageIsRevivedAfterTheGrace() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        Village village = game.village(new BlockPos(0, 64, 0), 4, new BlockPos(2, 64, 2));
        EntityVillager first = game.villager(0.5, 0.5);
        EntityVillager second = game.villager(1.5, 0.5);

        // The first 400 ticks let the village be remembered while it still exists. After that it
        // is removed and emptied, and the first 800 ticks must bring nothing.
        game.tick(400);
        game.world.func_175714_ae().func_75540_b().remove(village);
        first.setDead();
        second.setDead();
        game.tick(800);
        assertEquals(0, villagers(game).size());
        game.tick(400);
        assertEquals(1, villagers(game).size());
        assertSpawnedOutside(villagers(game).get(0), 4);
    }
}
