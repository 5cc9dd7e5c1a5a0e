/*
 * A mob effect that does nothing to the entity except run a particle command at it on the server
 * every fifth tick for as long as it lasts.
 */
package net.veltetec.cursedfateryu.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public class Sweet extends MobEffect {
    public Sweet(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }
    @Override
    public void m_6742_(LivingEntity pLivingEntity, int pAmplifier) {
        // Every 5 ticks, run the particle effect command server-side at the affected entity
        if((pLivingEntity.f_19797_  % 5 == 0) ) {
            // The server-side check is needed because the command dispatcher exists only on the
            // server level.
            if (!pLivingEntity.m_9236_().m_5776_()) {
                if (pLivingEntity.m_9236_() instanceof ServerLevel level) {
                    level.m_7654_().m_129892_().m_230957_(level.m_7654_().m_129893_().m_81329_(pLivingEntity).m_81348_(pLivingEntity.m_20182_()).m_81327_(level).m_81324_(), "photon fx photon:finalcombatsweetsryu entity @s 0 1.6 0 0 0 0 1 1 1 0 true true look");
                }
            }
        }

    }
    @Override
    public boolean m_6584_(int pDuration, int pAmplifier) {
        return true;
    }
}
