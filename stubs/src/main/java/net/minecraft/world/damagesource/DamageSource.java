/* Stand-in for Minecraft's DamageSource (1.20.1, SRG names): a kind of damage and who caused it. */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity direct;
    private final Entity attacker;

    public DamageSource(String type, Entity direct, Entity attacker) {
        this.type = type;
        this.direct = direct;
        this.attacker = attacker;
    }

    public String getMsgId() {
        return type;
    }

    /** The entity credited with the damage. */
    public Entity m_7639_() {
        return attacker;
    }

    public Entity m_7640_() {
        return direct;
    }

    @Override
    public String toString() {
        return type + (attacker != null ? " by " + attacker : "");
    }
}
