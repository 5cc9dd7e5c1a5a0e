/*
 * Stand-in for Minecraft's LivingEntity (1.20.1, SRG names): health, hurting (through Forge's
 * LivingHurtEvent), effects that tick and run out, gravity and falling (through Forge's cancelable
 * LivingFallEvent, with fall damage beyond 3 blocks unless cancelled).
 */
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;

public abstract class LivingEntity extends Entity {
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    public float f_20886_;
    private float health;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private int deathTime;
    public boolean swinging;
    public DamageSource lastDamage;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override
    protected void m_8097_() {
    }

    public float getMaxHealth() {
        // Fixed at 20; Minecraft reads the max-health attribute.
        return 20;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(getMaxHealth(), health));
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && health > 0;
    }

    @Override
    public boolean isPickable() {
        return m_6084_();
    }

    @Override
    public void m_5616_(float yaw) {
        f_20885_ = yaw;
    }

    public void m_21011_(InteractionHand hand, boolean updateSelf) {
        swinging = true;
    }

    // ---- effects
    public void m_7292_(MobEffectInstance instance) {
        // Replaces any existing instance outright, where Minecraft merges the two and fires
        // Forge's effect events.
        effects.put(instance.getEffect(), instance);
    }

    public boolean m_21023_(MobEffect effect) {
        return effects.containsKey(effect);
    }

    public MobEffectInstance m_21124_(MobEffect effect) {
        return effects.get(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return effects.values();
    }

    // ---- damage
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Unlike Minecraft, there is no LivingAttackEvent, no armor, no invulnerability window
        // after a hit and no death event; only LivingHurtEvent can change or cancel the damage.
        if (!m_6084_() || m_20147_())
            return false;
        LivingHurtEvent event = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(event))
            return false;
        lastDamage = source;
        setHealth(health - event.getAmount());
        return true;
    }

    // ---- ticking
    @Override
    public void m_8119_() {
        super.m_8119_();
        for (MobEffectInstance instance : new ArrayList<>(effects.values()))
            if (!instance.tick(this))
                effects.remove(instance.getEffect(), instance);
        if (!m_6084_()) {
            if (++deathTime >= 20 && !(this instanceof Player))
                m_142687_(RemovalReason.KILLED);
            return;
        }
        travel();
    }

    /** Moves by the motion, then gravity and drag; a landing ends the fall. */
    protected void travel() {
        Vec3 motion = m_20184_();
        move(motion);
        if (m_20096_()) {
            if (f_19789_ > 0)
                causeFallDamage(f_19789_);
            f_19789_ = 0;
        } else if (motion.f_82480_ < 0) {
            f_19789_ -= motion.f_82480_;
        }
        Vec3 after = m_20184_();
        double friction = m_20096_() ? 0.546 : 0.91;
        m_20334_(after.f_82479_ * friction, (after.f_82480_ - 0.08) * 0.98, after.f_82481_ * friction);
    }

    private void causeFallDamage(float distance) {
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0f);
        if (MinecraftForge.EVENT_BUS.post(event))
            return;
        int damage = (int) Math.ceil((event.getDistance() - 3) * event.getDamageMultiplier());
        if (damage > 0)
            m_6469_(m_269291_().fall(), damage);
    }
}
