// Stand-in for Minecraft 1.12.2's PathNavigate (not the game's code): follows a path that the host sets, by motion.
package net.minecraft.pathfinding;

import net.minecraft.entity.EntityLiving;

public class PathNavigate {
    private final EntityLiving entity;
    private Path path;
    private double speed;

    public PathNavigate(EntityLiving entity) {
        this.entity = entity;
    }

    /** The host's way to send the entity along a path, at speed blocks per tick. */
    public boolean setPath(Path path, double speed) {
        this.path = path;
        this.speed = speed;
        return path != null;
    }

    public Path func_75505_d() {
        return path;
    }

    public boolean func_75500_f() {
        return path == null || path.func_75879_b();
    }

    public void func_75499_g() {
        path = null;
    }

    /** Steers toward the centre of the current point and moves on to the next one on reaching it. */
    public void onUpdateNavigation() {
        if (func_75500_f()) {
            return;
        }
        PathPoint target = path.func_75877_a(path.func_75873_e());
        double dx = target.field_75839_a + 0.5 - entity.field_70165_t;
        double dz = target.field_75838_c + 0.5 - entity.field_70161_v;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 0.3) {
            path.incrementPathIndex();
            return;
        }
        entity.field_70159_w = dx / distance * Math.min(speed, distance);
        entity.field_70179_y = dz / distance * Math.min(speed, distance);
        if (entity.field_70123_F && entity.field_70122_E && target.field_75837_b > entity.field_70163_u) {
            entity.field_70181_x = 0.42;
        }
    }
}
