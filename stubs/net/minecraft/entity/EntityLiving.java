// Stand-in for Minecraft 1.12.2's EntityLiving (not the game's code): AI tasks, a navigator and an attack target.
package net.minecraft.entity;

import net.minecraft.entity.ai.EntityAITasks;
import net.minecraft.pathfinding.PathNavigate;
import net.minecraft.world.World;

public abstract class EntityLiving extends EntityLivingBase {
    public EntityAITasks field_70714_bg;
    private PathNavigate navigator;
    private EntityLivingBase attackTarget;

    /** After EntityLivingBase's part: tasks and navigator, then initEntityAI. */
    public EntityLiving(World world) {
        super(world);
        this.field_70714_bg = new EntityAITasks();
        this.navigator = new PathNavigate(this);
        this.func_184651_r();
    }

    protected void func_184651_r() {
    }

    @Override
    protected void func_110147_ax() {
        super.func_110147_ax();
        registerAttribute(SharedMonsterAttributes.field_111265_b);
    }

    public EntityLivingBase func_70638_az() {
        return attackTarget;
    }

    public void setAttackTarget(EntityLivingBase target) {
        this.attackTarget = target;
    }

    public PathNavigate func_70661_as() {
        return navigator;
    }

    @Override
    protected void updateEntityActionState() {
        field_70714_bg.onUpdateTasks();
        navigator.onUpdateNavigation();
    }
}
