package com.brinovo.villagelife;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.block.state.IBlockState;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.entity.Entity;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Blocks;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraft.world.WorldServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.relauncher.Side;

/**
 * A fresh game for one test, played as the host does: the mod loaded the way Forge loads it (pre-init
 * with the given settings file, then init on the given side), a flat grass floor at y 63 from -24 to
 * 23 on x and z, an integrated server and, on the client side, a client world with the player.
 */
final class TestGame {
    final File configDir;
    final WorldServer world = new WorldServer(0);
    final MinecraftServer server;
    final Minecraft mc;

    /** settings: the text of villagelife.cfg before the start, or null for a first start. */
    TestGame(File configDir, Side side, String settings) throws IOException, ReflectiveOperationException {
        this.configDir = configDir;
        if (settings != null) {
            configDir.mkdirs();
            Files.write(configFile().toPath(), settings.getBytes(StandardCharsets.UTF_8));
        }
        MinecraftForge.EVENT_BUS.clear();
        Loader.loadMod(VillageLife.class, configDir, side);
        for (int x = -24; x < 24; x++) {
            for (int z = -24; z < 24; z++) {
                set(x, 63, z, Blocks.GRASS.getDefaultState());
            }
        }
        server = new MinecraftServer(world);
        if (side == Side.CLIENT) {
            mc = Minecraft.func_71410_x();
            mc.field_71441_e = new WorldClient(world);
            mc.field_71439_g = new EntityPlayerSP(mc.field_71441_e);
            mc.field_71439_g.func_70012_b(0.5, 70, -10.5, 0, 0);
        } else {
            mc = null;
        }
    }

    File configFile() {
        return new File(configDir, "villagelife.cfg");
    }

    String settingsText() throws IOException {
        return new String(Files.readAllBytes(configFile().toPath()), StandardCharsets.UTF_8);
    }

    void set(int x, int y, int z, IBlockState state) {
        world.func_180501_a(new BlockPos(x, y, z), state, 3);
    }

    IBlockState get(int x, int y, int z) {
        return world.func_180495_p(new BlockPos(x, y, z));
    }

    /** Spawns through the world, so EntityJoinWorldEvent is posted; true when it was added. */
    boolean spawn(Entity entity, double x, double y, double z) {
        entity.func_70012_b(x, y, z, 0, 0);
        return world.func_72838_d(entity);
    }

    EntityVillager villager(double x, double z) {
        EntityVillager villager = new EntityVillager(world);
        spawn(villager, x, 64, z);
        return villager;
    }

    /** Sends the villager along the given block positions ({x, y, z} each), at speed blocks per tick. */
    static void walk(EntityVillager villager, double speed, int[]... points) {
        PathPoint[] path = new PathPoint[points.length];
        for (int i = 0; i < points.length; i++) {
            path[i] = new PathPoint(points[i][0], points[i][1], points[i][2]);
        }
        villager.func_70661_as().setPath(new Path(path), speed);
    }

    Village village(BlockPos center, int radius, BlockPos... doors) {
        for (BlockPos door : doors) {
            world.func_180501_a(door, Blocks.OAK_DOOR.getDefaultState(), 3);
        }
        Village village = new Village(world, center, radius, Arrays.asList(doors));
        world.func_175714_ae().func_75540_b().add(village);
        return village;
    }

    /** Server ticks, each followed on the client side by the client world's update from the server. */
    void tick(int ticks) throws ReflectiveOperationException {
        for (int i = 0; i < ticks; i++) {
            server.tick();
            if (mc != null) {
                mc.field_71441_e.updateFromServer();
            }
        }
    }

    /** Ticks until the condition holds, at most maxTicks, pausing pauseMillis after each tick. */
    boolean tickUntil(BooleanSupplier condition, int maxTicks, long pauseMillis) throws Exception {
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            tick(1);
            if (pauseMillis > 0) {
                Thread.sleep(pauseMillis);
            }
        }
        return condition.getAsBoolean();
    }

    /** One client frame; what the renderer recorded. */
    List<RenderLog.Draw> frame() {
        RenderLog.clear();
        mc.renderFrame(1.0F);
        return RenderLog.draws();
    }
}
