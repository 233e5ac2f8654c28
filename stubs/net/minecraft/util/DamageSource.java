// Stand-in for Minecraft 1.12.2's DamageSource (not the game's code): a damage type and, for mob damage, the mob.
package net.minecraft.util;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityLivingBase;

public class DamageSource {
    private final String damageType;
    private final Entity trueSource;

    public DamageSource(String damageType) {
        this(damageType, null);
    }

    private DamageSource(String damageType, Entity trueSource) {
        this.damageType = damageType;
        this.trueSource = trueSource;
    }

    public static DamageSource causeMobDamage(EntityLivingBase mob) {
        return new DamageSource("mob", mob);
    }

    /** The responsible entity; null for environmental damage. */
    public Entity func_76346_g() {
        return trueSource;
    }

    @Override
    public String toString() {
        return damageType;
    }
}
