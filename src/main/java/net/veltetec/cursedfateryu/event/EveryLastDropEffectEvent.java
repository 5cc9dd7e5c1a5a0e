/*
 * Scales down incoming damage for living entities carrying the EVERYLASTDROP effect by rewriting
 * the amount on the hurt event, using the effect's amplifier to pick the cut.
 */
package net.veltetec.cursedfateryu.event;

import net.veltetec.cursedfateryu.effect.ModEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class EveryLastDropEffectEvent {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity entity = event.getEntity();

        // Check if the entity has the EVERYLASTDROP effect
        if (entity.m_21023_(ModEffects.EVERYLASTDROP.get())) {
            int amplifier = entity
                    .m_21124_(ModEffects.EVERYLASTDROP.get())
                    .m_19564_();

            // Reduce damage by 60% per amplifier level; capped at 100% in total
            float reduction = 0.6f * (amplifier + 1);
            // Amplifier 0 gives 0.6, so 10 damage becomes 4; amplifier 1 gives 1.2, capped to 1.0,
            // so the damage becomes 0.
            reduction = Math.min(reduction, 1.0f);

            // Apply the damage reduction
            event.setAmount(event.getAmount() * (1.0f - reduction));
        }
    }
}
