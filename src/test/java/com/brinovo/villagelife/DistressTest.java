/*
 * Server-side tests of villager distress in a TestGame: a hostile mob that hurts or chases a
 * villager opens an entry in VillagerDistressManager, and the nearest unassigned CustomIronGolem
 * is tied to it in DEFEND. The mob's death frees the golem and clears the entry. Results are
 * awaited with tickUntil rather than a fixed number of ticks.
 */
package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import net.minecraft.entity.Entity;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DistressTest {
    @TempDir
    File configDir;

    private static final VillagerDistressManager MANAGER = VillagerDistressManager.getInstance();

    /**
     * Spawns a vanilla golem and returns the CustomIronGolem that replaced it. Matching on the
     * exact x and z finds the right one among several golems, because the replacement keeps the
     * spawn position.
     */
    private static CustomIronGolem golemAt(TestGame game, double x, double z) {
        game.spawn(new EntityIronGolem(game.world), x, 64, z);
        for (Entity entity : game.world.field_72996_f) {
            if (entity instanceof CustomIronGolem && entity.field_70165_t == x && entity.field_70161_v == z) {
                return (CustomIronGolem) entity;
            }
        }
        throw new AssertionError("no golem at " + x + ", " + z);
    }

    /**
     * The target is set before the spawn, so the zombie joins the world already after the
     * villager.
     */
    private static EntityZombie zombieAfter(TestGame game, EntityVillager target, double x, double z) {
        EntityZombie zombie = new EntityZombie(game.world);
        zombie.setAttackTarget(target);
        game.spawn(zombie, x, 64, z);
        return zombie;
    }

    /** Job 9: a villager hurt by a mob raises distress; the nearest free golem defends it, kills the mob and is released. */
    @Test
    void hurtVillagerIsDefendedByTheNearestGolem() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        game.village(new BlockPos(0, 64, 0), 16, new BlockPos(-8, 64, -8));
        CustomIronGolem golem = golemAt(game, 10.5, 0.5);
        EntityVillager villager = game.villager(-3.5, 0.5);
        EntityZombie zombie = zombieAfter(game, villager, -5.5, 0.5);

        // The golem 14 blocks east is the only one, so it must be the one assigned within 40
        // ticks.
        assertTrue(game.tickUntil(() -> MANAGER.getDistressInfo(villager) != null, 40, 0));
        assertSame(golem, MANAGER.getDistressInfo(villager).assignedGolem);
        assertTrue(MANAGER.isGolemAssigned(golem));
        assertEquals(CustomIronGolem.GolemState.DEFEND, golem.getState());

        assertTrue(game.tickUntil(() -> zombie.field_70128_L, 300, 0));
        assertTrue(villager.func_70089_S());
        // Release is checked only after the zombie dies, with up to 40 more ticks for the entry to
        // clear.
        assertTrue(game.tickUntil(() -> MANAGER.getDistressInfo(villager) == null, 40, 0));
        assertEquals(CustomIronGolem.GolemState.IDLE, golem.getState());
        assertFalse(MANAGER.isGolemAssigned(golem));
    }

    /** Only hostile mobs raise distress, an assigned golem is not taken twice, and a chase of 1.5 s raises it unhurt. */
    @Test
    void distressRules() throws Exception {
        TestGame game = new TestGame(configDir, Side.SERVER, null);
        // Near is 5.7 blocks from first and 4.5 from second; far is 12.6 and 10.8. So near wins
        // both, and far gets second only because first, hurt first, already holds near.
        CustomIronGolem near = golemAt(game, 4.5, 4.5);
        CustomIronGolem far = golemAt(game, 12.5, 4.5);
        game.village(new BlockPos(0, 64, 0), 16, new BlockPos(-8, 64, -8));
        EntityVillager first = game.villager(0.5, 0.5);
        EntityVillager second = game.villager(2.5, 0.5);

        EntityPlayer player = new EntityPlayer(game.world);
        first.func_70097_a(DamageSource.causeMobDamage(player), 1.0F);
        first.func_70097_a(new DamageSource("fall"), 1.0F);
        assertNull(MANAGER.getDistressInfo(first));

        EntityZombie zombie = new EntityZombie(game.world);
        game.spawn(zombie, -3.5, 64, 0.5);
        first.func_70097_a(DamageSource.causeMobDamage(zombie), 1.0F);
        second.func_70097_a(DamageSource.causeMobDamage(zombie), 1.0F);
        assertSame(near, MANAGER.getDistressInfo(first).assignedGolem);
        assertSame(far, MANAGER.getDistressInfo(second).assignedGolem);

        // The two-high wall at x -15, z -16 to -9, stands between the chaser at x -18.5 and the
        // villager, so the zombie chases but cannot hit.
        EntityVillager chased = game.villager(-12.5, -12.5);
        for (int z = -16; z <= -9; z++) {
            game.set(-15, 64, z, Blocks.STONE.getDefaultState());
            game.set(-15, 65, z, Blocks.STONE.getDefaultState());
        }
        EntityZombie chaser = zombieAfter(game, chased, -18.5, -12.5);
        // Wall-clock time is measured because the rule is a 1.5 s chase, not a tick count.
        long start = System.currentTimeMillis();
        assertTrue(game.tickUntil(() -> MANAGER.getDistressInfo(chased) != null, 100, 50));
        assertTrue(System.currentTimeMillis() - start >= 1500);
        // Full health shows that the chase alone raised the distress.
        assertEquals(20.0F, chased.func_110143_aJ());
        assertTrue(MANAGER.getDistressInfo(chased).attackers.contains(chaser));
    }
}
