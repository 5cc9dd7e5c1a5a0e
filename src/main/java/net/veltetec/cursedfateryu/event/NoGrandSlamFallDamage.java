/*
 * Cancels fall events for players whose persistent data has either Grand Slam fall flag set, after
 * calling m_183634_ on them. This handler never clears either flag, so every fall while one is set
 * is cancelled.
 */
package net.veltetec.cursedfateryu.event;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfateryu")
public class NoGrandSlamFallDamage {

    @SubscribeEvent
    public static void onPlayerFall(LivingFallEvent event) {
        if (event.getEntity() instanceof Player player) {

            if (player.getPersistentData().m_128471_("GrandSlamMaxActive")
                    || player.getPersistentData().m_128471_("GrandSlamChantMaxActive")) {
                player.m_183634_();
                event.setCanceled(true);
            }
        }
    }
}
