/*
 * Runs the Ryu abilities on the server once per player tick for players with the
 * CursedEnergyDischarge technique. The slot held on the base mod's ability key picks the procedure;
 * a hold ability whose key is no longer held is ended. Then each multi-tick procedure takes its
 * step; every one of them returns at once unless its own flag is set.
 */
package net.veltetec.cursedfateryu.event;

import cursedfate.network.CursedfateModVariables;

import net.veltetec.cursedfateryu.procedures.ryu.ChestSlamEventProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.GrandSlamEventProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.GrandSlamProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.GraniteBlastProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.GraniteMaxBeamProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.OverHeatingEndProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.OverHeatingProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.RunningonFumesProcedure;
import net.veltetec.cursedfateryu.procedures.ryu.RunningonFumesEndProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class RyuAbilityTick {
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
            return;
        CursedfateModVariables.PlayerVariables vars = player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());
        if (!"CursedEnergyDischarge".equals(vars.Technique))
            return;

        LevelAccessor world = player.m_9236_();
        double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
        int held = (int) vars.AbilityNumHeld;
        switch (held) {
            case 1 -> GraniteBlastProcedure.execute(world, x, y, z, player);
            case 2 -> RunningonFumesProcedure.execute(world, x, y, z, player);
            case 3 -> OverHeatingProcedure.execute(world, x, y, z, player);
            case 4 -> GrandSlamProcedure.execute(world, x, y, z, player);
            default -> {
            }
        }
        if (held != 2)
            RunningonFumesEndProcedure.execute(world, player);
        if (held != 3)
            OverHeatingEndProcedure.execute(world, player);

        GraniteMaxBeamProcedure.lockPlayer(player);
        GraniteMaxBeamProcedure.tick(player);
        GrandSlamEventProcedure.tick(player);
        GrandSlamEventProcedure.chantTick(player);
        ChestSlamEventProcedure.tick(player);
    }
}
