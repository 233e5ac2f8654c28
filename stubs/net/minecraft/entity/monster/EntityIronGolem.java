// Stand-in for Minecraft 1.12.2's EntityIronGolem (not the game's code): the golem's size, 100 health, its melee hit and
// whether a player built it; no AI of its own.
package net.minecraft.entity.monster;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLiving;
import net.minecraft.entity.SharedMonsterAttributes;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;

public class EntityIronGolem extends EntityLiving {
    private boolean playerCreated;

    public EntityIronGolem(World world) {
        super(world);
        this.func_70105_a(1.4F, 2.7F);
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        this.func_110148_a(SharedMonsterAttributes.field_111267_a).func_111128_a(100.0D);
    }

    public boolean func_70850_q() {
        return playerCreated;
    }

    public void func_70849_f(boolean playerCreated) {
        this.playerCreated = playerCreated;
    }

    /** Hits the target with mob damage of 7 to 21 and knocks it up. */
    @Override
    public boolean func_70652_k(Entity target) {
        boolean hit = target.func_70097_a(DamageSource.causeMobDamage(this), 7 + this.field_70146_Z.nextInt(15));
        if (hit) {
            target.field_70181_x += 0.4D;
        }
        return hit;
    }
}
