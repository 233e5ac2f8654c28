// Stand-in for Minecraft 1.12.2's Entity (not the game's code): position, motion, a box, synced data and a plain move with block collision.
package net.minecraft.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.command.ICommandSender;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.util.math.AxisAlignedBB;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Blocks that stop sideways motion stop it outright instead of letting the entity slide up to the
 * wall as the game's move does.
 */
public abstract class Entity implements ICommandSender {
    private static int nextEntityID;

    private int entityId;
    public double field_70165_t;
    public double field_70163_u;
    public double field_70161_v;
    public double field_70142_S;
    public double field_70137_T;
    public double field_70136_U;
    public double field_70159_w;
    public double field_70181_x;
    public double field_70179_y;
    public float field_70177_z;
    public float field_70125_A;
    public boolean field_70122_E;
    public boolean field_70123_F;
    public boolean field_70128_L;
    public World field_70170_p;
    public int field_70173_aa;
    protected Random field_70146_Z = new Random();
    protected EntityDataManager field_70180_af;
    public float width = 0.6F;
    public float height = 1.8F;
    private AxisAlignedBB boundingBox;

    /** The game's order: world, data manager, then entityInit. */
    public Entity(World world) {
        this.entityId = nextEntityID++;
        this.field_70170_p = world;
        this.func_70107_b(0, 0, 0);
        this.field_70180_af = new EntityDataManager();
        this.func_70088_a();
    }

    protected abstract void func_70088_a();

    public int func_145782_y() {
        return entityId;
    }

    public void setEntityId(int id) {
        this.entityId = id;
    }

    public EntityDataManager getDataManager() {
        return field_70180_af;
    }

    public AxisAlignedBB func_174813_aQ() {
        return boundingBox;
    }

    /** Squared distance to the block's integer corner. */
    public double func_174818_b(BlockPos pos) {
        double dx = field_70165_t - pos.func_177958_n();
        double dy = field_70163_u - pos.func_177956_o();
        double dz = field_70161_v - pos.func_177952_p();
        return dx * dx + dy * dy + dz * dz;
    }

    public float func_70032_d(Entity other) {
        double dx = field_70165_t - other.field_70165_t;
        double dy = field_70163_u - other.field_70163_u;
        double dz = field_70161_v - other.field_70161_v;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    public void func_70012_b(double x, double y, double z, float yaw, float pitch) {
        field_70142_S = x;
        field_70137_T = y;
        field_70136_U = z;
        field_70177_z = yaw;
        field_70125_A = pitch;
        func_70107_b(x, y, z);
    }

    public void func_70107_b(double x, double y, double z) {
        field_70165_t = x;
        field_70163_u = y;
        field_70161_v = z;
        boundingBox = new AxisAlignedBB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    protected void func_70105_a(float width, float height) {
        this.width = width;
        this.height = height;
        func_70107_b(field_70165_t, field_70163_u, field_70161_v);
    }

    public void func_70071_h_() {
        field_70142_S = field_70165_t;
        field_70137_T = field_70163_u;
        field_70136_U = field_70161_v;
        // Only this bookkeeping is done; the game's tick also handles fire, water, lava and
        // falling out of the world.
        field_70173_aa++;
    }

    public boolean func_70089_S() {
        return !field_70128_L;
    }

    public boolean func_70097_a(DamageSource source, float amount) {
        return false;
    }

    public void setDead() {
        field_70128_L = true;
    }

    @Override
    public String func_70005_c_() {
        // This gives the class's simple name, while the game's gives the custom name or the
        // translated entity name.
        return getClass().getSimpleName();
    }

    @Override
    public BlockPos func_180425_c() {
        return new BlockPos(field_70165_t, field_70163_u + 0.5, field_70161_v);
    }

    /**
     * Moves by the motion: block collision boxes (taken relative to their block) stop the fall and
     * set onGround; sideways, one that rises more than 0.6 above the feet stops that axis and sets
     * collidedHorizontally, a lower one is stepped onto. Boxes the entity is already inside are
     * ignored, so it can walk out of them. Then gravity and friction.
     */
    protected void moveByMotion() {
        AxisAlignedBB box = boundingBox;
        List<AxisAlignedBB> obstacles = collisionBoxes(box.func_186662_g(1.0).offset(field_70159_w, field_70181_x, field_70179_y));
        obstacles.removeIf(obstacle -> obstacle.intersects(box));

        double dy = field_70181_x;
        for (AxisAlignedBB obstacle : obstacles) {
            if (overlapsHorizontally(obstacle, box)) {
                if (dy <= 0 && obstacle.field_72337_e <= box.field_72338_b + 1e-7) {
                    dy = Math.max(dy, obstacle.field_72337_e - box.field_72338_b);
                } else if (dy > 0 && obstacle.field_72338_b >= box.field_72337_e - 1e-7) {
                    dy = Math.min(dy, obstacle.field_72338_b - box.field_72337_e);
                }
            }
        }
        field_70122_E = field_70181_x <= 0 && restsOnObstacle(obstacles, box.offset(0, dy, 0));
        if (dy != field_70181_x) {
            field_70181_x = 0;
        }

        AxisAlignedBB moved = box.offset(0, dy, 0);
        double dx = field_70159_w;
        double dz = field_70179_y;
        double riseX = highestRise(obstacles, moved.offset(dx, 0, 0));
        if (riseX > 0.6) {
            dx = field_70159_w = 0;
        }
        double riseZ = highestRise(obstacles, moved.offset(dx, 0, dz));
        if (riseZ > 0.6) {
            dz = field_70179_y = 0;
        }
        field_70123_F = riseX > 0.6 || riseZ > 0.6;
        double stepUp = Math.max(riseX > 0.6 ? 0 : riseX, riseZ > 0.6 ? 0 : riseZ);
        // The step-up applies in midair too, where the game steps only from the ground.
        if (stepUp > 0) field_70122_E = true;

        func_70107_b(field_70165_t + dx, field_70163_u + dy + stepUp, field_70161_v + dz);

        field_70181_x = (field_70181_x - 0.08) * 0.98;
        double friction = field_70122_E ? 0.546 : 0.91;
        field_70159_w *= friction;
        field_70179_y *= friction;
    }

    /** How far the highest box in the way rises above the box's feet; 0 when none is in the way. */
    private static double highestRise(List<AxisAlignedBB> obstacles, AxisAlignedBB box) {
        double rise = 0;
        for (AxisAlignedBB obstacle : obstacles) {
            if (obstacle.intersects(box)) {
                rise = Math.max(rise, obstacle.field_72337_e - box.field_72338_b);
            }
        }
        return rise;
    }

    private static boolean overlapsHorizontally(AxisAlignedBB a, AxisAlignedBB b) {
        return a.minX < b.maxX && a.maxX > b.minX && a.minZ < b.maxZ && a.maxZ > b.minZ;
    }

    private static boolean restsOnObstacle(List<AxisAlignedBB> obstacles, AxisAlignedBB box) {
        for (AxisAlignedBB obstacle : obstacles) {
            if (overlapsHorizontally(obstacle, box) && Math.abs(obstacle.field_72337_e - box.field_72338_b) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The world-space collision boxes of the blocks that the area touches. */
    private List<AxisAlignedBB> collisionBoxes(AxisAlignedBB area) {
        List<AxisAlignedBB> found = new ArrayList<>();
        for (BlockPos pos : BlockPos.func_177975_b(new BlockPos(area.minX, area.field_72338_b - 1, area.minZ),
                new BlockPos(area.maxX, area.field_72337_e, area.maxZ))) {
            AxisAlignedBB local = field_70170_p.func_180495_p(pos).func_185890_d(field_70170_p, pos);
            if (local != null) {
                found.add(local.offset(pos.func_177958_n(), pos.func_177956_o(), pos.func_177952_p()));
            }
        }
        return found;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Entity && ((Entity) o).entityId == entityId;
    }

    @Override
    public int hashCode() {
        return entityId;
    }

    @Override
    public String toString() {
        // This leaves out the world name that the game's string includes.
        return String.format("%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(), func_70005_c_(),
                entityId, field_70165_t, field_70163_u, field_70161_v);
    }
}
