/*
 * On the client, once the local player has the CursedEnergyDischarge technique, swaps the base mod's
 * ability textures for this mod's through AbilityTexturesProcedure. It runs again only after the
 * technique was lost and regained.
 */
package net.veltetec.cursedfateryu.event;

import cursedfate.network.CursedfateModVariables;

import net.veltetec.cursedfateryu.procedures.AbilityTexturesProcedure;
import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfateryu", value = Dist.CLIENT)
public class RyuTexturesClientHandler {
    private static boolean swapped = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        if (event.phase != TickEvent.Phase.END || mc.f_91074_ == null || mc.f_91073_ == null)
            return;
        CursedfateModVariables.PlayerVariables vars = mc.f_91074_.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());
        boolean hasTechnique = "CursedEnergyDischarge".equals(vars.Technique);
        if (hasTechnique && !swapped)
            AbilityTexturesProcedure.execute(mc.f_91073_, mc.f_91074_);
        swapped = hasTechnique;
    }
}
