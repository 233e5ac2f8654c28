// Stand-in for Minecraft 1.12.2's EntityVillager (not the game's code): a profession and no vanilla AI.
package net.minecraft.entity.passive;

import net.minecraft.entity.EntityLiving;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.world.World;

/**
 * Extends EntityLiving directly here, whereas the game's EntityVillager extends EntityAgeable, so
 * it has no growing age.
 */
public class EntityVillager extends EntityLiving {
    private static final DataParameter<Integer> PROFESSION = EntityDataManager.func_187226_a(EntityVillager.class, DataSerializers.field_187192_b);

    public EntityVillager(World world) {
        super(world);
        this.func_70105_a(0.6F, 1.95F);
    }

    @Override
    protected void func_70088_a() {
        super.func_70088_a();
        this.field_70180_af.func_187214_a(PROFESSION, Integer.valueOf(0));
    }

    public void func_70938_b(int professionId) {
        this.field_70180_af.func_187227_b(PROFESSION, Integer.valueOf(professionId));
    }
}
