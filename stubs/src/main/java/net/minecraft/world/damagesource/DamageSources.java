/* Stand-in for Minecraft's DamageSources (1.20.1, SRG names): makes the damage sources used. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269104_(Entity direct, Entity attacker) {
        return new DamageSource("indirectMagic", direct, attacker);
    }

    public DamageSource generic() {
        return new DamageSource("generic", null, null);
    }

    public DamageSource fall() {
        return new DamageSource("fall", null, null);
    }
}
