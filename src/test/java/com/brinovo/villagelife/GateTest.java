package com.brinovo.villagelife;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.block.BlockDoor;
import net.minecraft.block.BlockFenceGate;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.init.Blocks;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.fml.relauncher.Side;

/** Gates and doors (jobs 3 and 4). The handler keeps its tracking in static maps, so each test uses its own spots. */
class GateTest {
    @TempDir
    File dir;

    /** Job 3: the walker opens the closed gate on its path within 2 blocks, closes it 2 blocks on and gets through. */
    @Test
    void villagerOpensGateOnItsPathAndClosesItBehind() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        BlockPos gate = wallWithGate(game, -10, -11);
        EntityVillager villager = game.villager(-12.5, -10.5);
        TestGame.walk(villager, 0.1, row(-12, -4, -11));
        List<double[]> changes = new ArrayList<>();
        boolean open = false;
        for (int tick = 0; tick < 120; tick++) {
            game.tick(1);
            if (gateOpen(game, gate) != open) {
                open = !open;
                changes.add(new double[] {open ? 1 : 0, villager.field_70165_t});
            }
        }
        assertTrue(changes.size() >= 2, "the gate opened and closed again");
        assertEquals(1, changes.get(0)[0]);
        assertTrue(changes.get(0)[1] > -12 && changes.get(0)[1] < -10.3, "opened within 2 blocks, before the villager touched it");
        for (int i = 1; i < changes.size(); i += 2) {
            assertTrue(changes.get(i)[1] - changes.get(i - 1)[1] > 2, "closed only after walking 2 blocks on");
        }
        assertFalse(gateOpen(game, gate));
        assertTrue(villager.field_70165_t > -6, "the villager went through the wall");
    }

    /** Job 4: after 5 s an open gate and door that the walker passed close; a player-opened gate and one still on a path stay open. */
    @Test
    void openGatesAndDoorsCloseAfterFiveSecondsUnlessPlayerOpenedOrInUse() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        BlockPos gate = new BlockPos(10, 64, -14);
        BlockPos door = new BlockPos(10, 64, -16);
        BlockPos playerGate = new BlockPos(13, 64, -13);
        BlockPos usedGate = new BlockPos(1, 64, -14);
        game.world.func_180501_a(gate, Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        game.world.func_180501_a(usedGate, Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        game.world.func_180501_a(door, Blocks.OAK_DOOR.getDefaultState().func_177226_a(BlockDoor.field_176519_b, true), 3);
        game.world.func_180501_a(playerGate, Blocks.OAK_FENCE_GATE.getDefaultState(), 3);
        EntityPlayer player = new EntityPlayer(game.world);
        player.rightClickBlock(playerGate);
        EntityVillager walker = game.villager(8.5, -14.5);
        TestGame.walk(walker, 0.2, row(9, 11, -15));
        TestGame.walk(game.villager(0.5, -14.5), 0.001, new int[] {1, 64, -15});
        long start = System.currentTimeMillis();
        game.tick(30);
        assertTrue(walker.func_70661_as().func_75500_f(), "the walker arrived and has no path");
        assertTrue(game.tickUntil(() -> !gateOpen(game, gate) && !doorOpen(game, door), 200, 50));
        assertTrue(System.currentTimeMillis() - start >= 5000, "closed only after 5 s");
        game.tickUntil(() -> false, 25, 50);
        assertTrue(gateOpen(game, playerGate), "player-opened gate stays open");
        assertTrue(gateOpen(game, usedGate), "gate on a waiting villager's path stays open");
        player.rightClickBlock(playerGate);
    }

    /**
     * Rules: a villager standing in an open gate is moved to the first free side (north) and the gate
     * closes, one walking through is moved to the side its path goes; a gate the player closed is no longer
     * player-opened; a door the player opened by its upper half is player-opened; a villager on a pressure
     * plate does not hold a gate open with its path. Untracked open gates near a villager close at its
     * first check.
     */
    @Test
    void gateRules() throws Exception {
        TestGame game = new TestGame(dir, Side.SERVER, null);
        BlockPos inGate = new BlockPos(-6, 64, 6);
        game.world.func_180501_a(inGate, Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        EntityVillager standing = game.villager(-5.5, 6.5);
        for (int x = 12; x <= 16; x++) {
            game.set(x, 64, -18, Blocks.STONE.getDefaultState());
            game.set(x, 65, -18, Blocks.STONE.getDefaultState());
        }
        game.world.func_180501_a(new BlockPos(14, 64, -18), Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        game.set(14, 65, -18, Blocks.field_150350_a.getDefaultState());
        EntityVillager walking = game.villager(14.5, -17.5);
        TestGame.walk(walking, 0.1, new int[] {14, 64, -17}, new int[] {14, 64, -14});

        BlockPos reclosed = new BlockPos(6, 64, 10);
        game.world.func_180501_a(reclosed, Blocks.OAK_FENCE_GATE.getDefaultState(), 3);
        EntityPlayer player = new EntityPlayer(game.world);
        player.rightClickBlock(reclosed);
        player.rightClickBlock(reclosed);
        game.world.func_180501_a(reclosed, Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        game.villager(6.5, 8.5);
        BlockPos door = new BlockPos(8, 64, 9);
        game.world.func_180501_a(door, Blocks.OAK_DOOR.getDefaultState(), 3);
        game.world.func_180501_a(door.func_177984_a(), Blocks.OAK_DOOR.getDefaultState()
                .func_177226_a(BlockDoor.field_176523_O, BlockDoor.EnumDoorHalf.UPPER), 3);
        player.rightClickBlock(door.func_177984_a());

        BlockPos plateGate = new BlockPos(-15, 64, -5);
        game.world.func_180501_a(plateGate, Blocks.OAK_FENCE_GATE.getDefaultState().func_177226_a(BlockFenceGate.field_176466_a, true), 3);
        game.set(-13, 64, -6, Blocks.WOODEN_PRESSURE_PLATE.getDefaultState());
        TestGame.walk(game.villager(-12.5, -5.5), 0.01, new int[] {-14, 64, -5});

        game.tick(1);
        assertEquals(-5.5, standing.field_70165_t, 1e-9);
        assertEquals(5.5, standing.field_70161_v, 1e-9);
        assertFalse(gateOpen(game, inGate));
        assertEquals(-16.5, walking.field_70161_v, 0.2, "moved on to the side its path goes");
        assertTrue(doorOpen(game, door), "the player's door stays open");
        assertFalse(gateOpen(game, reclosed), "the player's close cleared its mark");
        assertFalse(gateOpen(game, plateGate), "a villager on a plate does not count as using the gate");
    }

    /** A stone wall 2 high along z at x from z-3 to z+3, with a closed gate at (x, 64, z) and air above it. */
    private static BlockPos wallWithGate(TestGame game, int x, int z) {
        for (int dz = -3; dz <= 3; dz++) {
            game.set(x, 64, z + dz, Blocks.STONE.getDefaultState());
            game.set(x, 65, z + dz, Blocks.STONE.getDefaultState());
        }
        game.set(x, 64, z, Blocks.OAK_FENCE_GATE.getDefaultState());
        game.set(x, 65, z, Blocks.field_150350_a.getDefaultState());
        return new BlockPos(x, 64, z);
    }

    private static int[][] row(int fromX, int toX, int z) {
        int[][] points = new int[toX - fromX + 1][];
        for (int x = fromX; x <= toX; x++) {
            points[x - fromX] = new int[] {x, 64, z};
        }
        return points;
    }

    private static boolean gateOpen(TestGame game, BlockPos pos) {
        return game.world.func_180495_p(pos).func_177229_b(BlockFenceGate.field_176466_a);
    }

    private static boolean doorOpen(TestGame game, BlockPos pos) {
        return game.world.func_180495_p(pos).func_177229_b(BlockDoor.field_176519_b);
    }
}
