/*
 * Stand-in for Minecraft's Projectile (1.20.1, SRG names): an entity with an owner that can be shot
 * and dispatches its hits to onHitEntity / onHitBlock.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    public Entity m_19749_() {
        return owner != null && !owner.m_213877_() ? owner : null;
    }

    protected boolean m_5603_(Entity target) {
        // Skips Minecraft's check that blocks hitting what shares the owner's vehicle before the
        // projectile has left the owner.
        return !target.m_5833_() && target.m_6084_() && target.isPickable();
    }

    protected void m_37283_() {
        Vec3 v = m_20184_();
        double horizontal = Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
        m_146926_((float) Math.toDegrees(Math.atan2(v.f_82480_, horizontal)));
        m_146922_((float) Math.toDegrees(Math.atan2(v.f_82479_, v.f_82481_)));
    }

    /** Sets the motion towards (x, y, z) at the given speed, spread by the inaccuracy. */
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_().m_82520_(spread(inaccuracy), spread(inaccuracy), spread(inaccuracy));
        m_20256_(dir.m_82490_(velocity));
        m_37283_();
    }

    private double spread(float inaccuracy) {
        // Uniform spread here; Minecraft draws a triangular spread scaled by 0.0172275 per unit of
        // inaccuracy.
        return (f_19796_.m_188500_() - 0.5) * 0.015 * inaccuracy;
    }

    protected void m_6532_(HitResult result) {
        if (result instanceof EntityHitResult e)
            m_5790_(e);
        else if (result instanceof BlockHitResult b && result.m_6662_() == HitResult.Type.BLOCK)
            m_8060_(b);
    }

    protected void m_5790_(EntityHitResult result) {
    }

    protected void m_8060_(BlockHitResult result) {
    }

    public abstract Packet<ClientGamePacketListener> m_5654_();
}
