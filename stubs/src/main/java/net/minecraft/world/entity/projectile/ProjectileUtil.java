/*
 * Stand-in for Minecraft's ProjectileUtil (1.20.1, SRG names): what an entity's next move along its
 * motion hits first: the nearest matching entity before the first block, else that block, else a miss.
 */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ProjectileUtil {
    public static HitResult m_278158_(Entity entity, Predicate<Entity> filter) {
        Vec3 motion = entity.m_20184_();
        Vec3 from = entity.m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult block = entity.m_9236_()
                .m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, entity));
        if (block.m_6662_() != HitResult.Type.MISS)
            to = block.m_82450_();
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        for (Entity other : entity.m_9236_().m_6249_(entity, entity.m_20191_().expandTowards(motion).m_82400_(1.0),
                filter)) {
            Optional<Vec3> at = other.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent() && from.m_82557_(at.get()) < best) {
                best = from.m_82557_(at.get());
                nearest = new EntityHitResult(other, at.get());
            }
        }
        return nearest != null ? nearest : block;
    }
}
