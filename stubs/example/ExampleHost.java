// The example host (the host's part, not the mod's): loads the mod the way Forge does, builds a small
// flat world with one village, runs the server ticks given as its argument with one client frame
// after each, and prints what the world holds at the end. It never calls the mod's handlers itself.
package example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.brinovo.villagelife.CustomIronGolem;
import com.brinovo.villagelife.VillageLife;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.EntityPlayerSP;
import net.minecraft.client.multiplayer.WorldClient;
import net.minecraft.client.renderer.RenderLog;
import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.monster.EntityIronGolem;
import net.minecraft.entity.monster.EntityZombie;
import net.minecraft.entity.passive.EntityVillager;
import net.minecraft.init.Blocks;
import net.minecraft.pathfinding.Path;
import net.minecraft.pathfinding.PathPoint;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.math.BlockPos;
import net.minecraft.village.Village;
import net.minecraft.world.World;
import net.minecraft.world.WorldServer;
import net.minecraft.block.BlockFenceGate;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.relauncher.Side;

public class ExampleHost {
    static final BlockPos GATE = new BlockPos(8, 64, 0);

    public static void main(String[] args) throws Exception {
        int ticks = args.length > 0 ? Integer.parseInt(args[0]) : 300;

        File configDir = new File("run", "config");
        Loader.loadMod(VillageLife.class, configDir, Side.CLIENT);
        Mod mod = VillageLife.class.getAnnotation(Mod.class);
        System.out.println("Loaded mod " + mod.modid() + " (" + mod.name() + " " + mod.version() + "), settings in "
                + new File(configDir, "villagelife.cfg"));

        WorldServer world = new WorldServer(0);
        buildVillage(world);
        MinecraftServer server = new MinecraftServer(world);

        Minecraft mc = Minecraft.func_71410_x();
        mc.field_71441_e = new WorldClient(world);
        mc.field_71439_g = new EntityPlayerSP(mc.field_71441_e);
        mc.field_71439_g.func_70012_b(0.5, 70, -12.5, 0, 30);

        EntityVillager walker = villager(world, 5.5, 0.5);
        List<PathPoint> points = new ArrayList<>();
        for (int x = 6; x <= 13; x++) {
            points.add(new PathPoint(x, 64, 0));
        }
        walker.func_70661_as().setPath(new Path(points.toArray(new PathPoint[0])), 0.1);
        villager(world, -3.5, -3.5);
        villager(world, -2.5, -2.5);
        EntityVillager target = villager(world, -4.5, 6.5);

        EntityIronGolem golem = new EntityIronGolem(world);
        golem.func_70012_b(-2.5, 64, -8.5, 0, 0);
        world.func_72838_d(golem);

        EntityZombie zombie = new EntityZombie(world);
        zombie.func_70012_b(-13.5, 64, 6.5, 0, 0);
        zombie.setAttackTarget(target);
        world.func_72838_d(zombie);

        boolean gateOpen = false;
        List<String> gateLog = new ArrayList<>();
        for (int tick = 1; tick <= ticks; tick++) {
            server.tick();
            mc.field_71441_e.updateFromServer();
            RenderLog.clear();
            mc.renderFrame(0.5F);
            boolean open = world.func_180495_p(GATE).func_177229_b(BlockFenceGate.field_176466_a);
            if (open != gateOpen) {
                gateOpen = open;
                gateLog.add("tick " + tick + ": " + (open ? "opened" : "closed"));
            }
        }

        System.out.println("After " + ticks + " server ticks:");
        for (Entity entity : world.field_72996_f) {
            String line = String.format("  %-16s #%-3d at (%.1f, %.1f, %.1f) health %.0f", entity.getClass().getSimpleName(),
                    entity.func_145782_y(), entity.field_70165_t, entity.field_70163_u, entity.field_70161_v,
                    ((EntityLiving) entity).func_110143_aJ());
            if (entity instanceof CustomIronGolem) {
                line += ", state " + ((CustomIronGolem) entity).getState();
            } else if (entity instanceof EntityIronGolem) {
                line += ", vanilla golem";
            }
            System.out.println(line);
        }
        if (!world.field_72996_f.contains(golem)) {
            System.out.println("  (the vanilla iron golem never joined: the mod put its own golem in its place)");
        }
        if (!world.field_72996_f.contains(zombie)) {
            System.out.println("  (the zombie is gone: dead)");
        }
        System.out.println("Gate at " + GATE + ": " + (gateLog.isEmpty() ? "never opened" : String.join(", ", gateLog)));
        Map<String, Integer> kinds = new TreeMap<>();
        for (RenderLog.Draw draw : RenderLog.draws()) {
            kinds.merge(draw.text != null ? "text \"" + draw.text + "\"" : "GL mode " + draw.mode, 1, Integer::sum);
        }
        System.out.println("Last frame recorded " + RenderLog.draws().size() + " draws: " + kinds);
    }

    /** A flat grass floor at y 63, a wall with a closed fence gate at x 8, and a village of three doors. */
    static void buildVillage(World world) {
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                world.func_180501_a(new BlockPos(x, 63, z), Blocks.GRASS.getDefaultState(), 3);
            }
        }
        for (int z = -6; z <= 6; z++) {
            for (int y = 64; y <= 65; y++) {
                world.func_180501_a(new BlockPos(8, y, z), Blocks.STONE.getDefaultState(), 3);
            }
        }
        world.func_180501_a(GATE, Blocks.OAK_FENCE_GATE.getDefaultState(), 3);
        world.func_180501_a(GATE.func_177984_a(), Blocks.field_150350_a.getDefaultState(), 3);
        List<BlockPos> doors = Arrays.asList(new BlockPos(-6, 64, -10), new BlockPos(0, 64, -10), new BlockPos(-10, 64, 0));
        for (BlockPos door : doors) {
            world.func_180501_a(door, Blocks.OAK_DOOR.getDefaultState(), 3);
        }
        world.func_175714_ae().func_75540_b().add(new Village(world, new BlockPos(0, 64, 0), 16, doors));
    }

    static EntityVillager villager(World world, double x, double z) {
        EntityVillager villager = new EntityVillager(world);
        villager.func_70012_b(x, 64, z, 0, 0);
        world.func_72838_d(villager);
        return villager;
    }
}
