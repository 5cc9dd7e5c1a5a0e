/*
 * Copies the three values of an OverHeatBarSyncPacket into the overheat data of the player held by
 * the client Minecraft instance. It does nothing when that player field is null.
 */
package net.veltetec.cursedfateryu.network;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;

public class OverHeatBarClientHandler {

    public static void handle(OverHeatBarSyncPacket packet) {

        Player player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;

        OverHeatBarVariables.OverHeatData data = OverHeatBarVariables.get(player);

        data.bars = packet.getBars();
        data.barUpgrade = packet.getUpgrade();
        data.rechargeUpgrade = packet.getRecharge();
    }
}
