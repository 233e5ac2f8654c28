// Stand-in for Minecraft 1.12.2's SharedMonsterAttributes (not the game's code).
package net.minecraft.entity;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.RangedAttribute;

public class SharedMonsterAttributes {
    public static final IAttribute field_111267_a = new RangedAttribute("generic.maxHealth", 20.0D);
    public static final IAttribute field_111265_b = new RangedAttribute("generic.followRange", 32.0D);
}
