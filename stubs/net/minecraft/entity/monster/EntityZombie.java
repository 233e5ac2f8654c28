// Stand-in for Minecraft 1.12.2's EntityZombie (not the game's code): a hostile mob that walks to its attack target and hits it once a second.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.EntityLivingBase;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

/**
 * Chasing and hitting are coded in its update, not in AI tasks as in the game.
 */
public class EntityZombie extends EntityLiving implements IMob {
    private int attackCooldown;

    public EntityZombie(World world) {
        super(world);
        this.func_70105_a(0.6F, 1.95F);
    }

    @Override
    protected void updateEntityActionState() {
        super.updateEntityActionState();
        EntityLivingBase target = func_70638_az();
        if (attackCooldown > 0) {
            attackCooldown--;
        }
        if (target == null || !target.func_70089_S()) {
            return;
        }
        double dx = target.field_70165_t - field_70165_t;
        double dz = target.field_70161_v - field_70161_v;
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance > 1.5) {
            field_70159_w = dx / distance * 0.15;
            field_70179_y = dz / distance * 0.15;
        } else if (attackCooldown == 0) {
            target.func_70097_a(DamageSource.causeMobDamage(this), 3.0F);
            attackCooldown = 20;
        }
    }
}
