// Stand-in for Minecraft 1.12.2's EntityLivingBase (not the game's code): health, attributes, damage and the living update.
package net.minecraft.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.ai.attributes.IAttribute;
import net.minecraft.entity.ai.attributes.IAttributeInstance;
import net.minecraft.entity.ai.attributes.ModifiableAttributeInstance;
import net.minecraft.network.datasync.DataParameter;
import net.minecraft.network.datasync.DataSerializers;
import net.minecraft.network.datasync.EntityDataManager;
import net.minecraft.util.DamageSource;
import net.minecraft.world.World;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class EntityLivingBase extends Entity {
    private static final DataParameter<Float> HEALTH = EntityDataManager.func_187226_a(EntityLivingBase.class, DataSerializers.FLOAT);

    public float field_70759_as;
    public float field_70761_aq;
    private final Map<IAttribute, IAttributeInstance> attributes = new HashMap<>();

    /** After Entity's part: attributes, then full health. */
    public EntityLivingBase(World world) {
        super(world);
        this.func_110147_ax();
        this.setHealth(getMaxHealth());
    }

    @Override
    protected void func_70088_a() {
        this.field_70180_af.func_187214_a(HEALTH, Float.valueOf(1.0F));
    }

    protected void func_110147_ax() {
        registerAttribute(SharedMonsterAttributes.field_111267_a);
    }

    protected void registerAttribute(IAttribute attribute) {
        attributes.put(attribute, new ModifiableAttributeInstance(attribute));
    }

    public IAttributeInstance func_110148_a(IAttribute attribute) {
        return attributes.get(attribute);
    }

    public final float func_110143_aJ() {
        return this.field_70180_af.func_187225_a(HEALTH).floatValue();
    }

    public void setHealth(float health) {
        this.field_70180_af.func_187227_b(HEALTH, Float.valueOf(Math.max(0.0F, Math.min(health, getMaxHealth()))));
    }

    public float getMaxHealth() {
        return (float) func_110148_a(SharedMonsterAttributes.field_111267_a).getBaseValue();
    }

    @Override
    public boolean func_70089_S() {
        return !this.field_70128_L && func_110143_aJ() > 0.0F;
    }

    /** Posts LivingHurtEvent; unless it is cancelled, the amount is taken off the health. At 0 the entity dies. */
    @Override
    public boolean func_70097_a(DamageSource source, float amount) {
        if (this.field_70170_p.field_72995_K || !func_70089_S()) {
            return false;
        }
        // Only LivingHurtEvent is posted here; the game also posts LivingAttackEvent first and
        // applies armor and hurt-immunity ticks.
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event) || event.getAmount() <= 0.0F) {
            return false;
        }
        setHealth(func_110143_aJ() - event.getAmount());
        if (func_110143_aJ() <= 0.0F) {
            // The game runs its death handling here instead of removing the entity at once.
            setDead();
        }
        return true;
    }

    /** The base melee hit does no damage. */
    public boolean func_70652_k(Entity target) {
        return false;
    }

    /** Entity's part, then LivingUpdateEvent (cancelled: stop), then AI and movement. */
    @Override
    public void func_70071_h_() {
        super.func_70071_h_();
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingUpdateEvent(this))) {
            return;
        }
        updateEntityActionState();
        moveByMotion();
    }

    protected void updateEntityActionState() {
    }
}
