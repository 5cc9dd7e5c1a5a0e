/*
 * Owns the overheat channel, registers OverHeatBarSyncPacket on it and sends that packet to a
 * single player. Both send methods read the upgrade counts through the clamped getters of
 * OverHeatData. sync also sends the clamped bar count, while syncBars sends the caller's bar
 * value as given. The client copies all three numbers straight into its own data, so what is sent
 * here becomes the client's view.
 */
package net.veltetec.cursedfateryu.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class OverHeatBarNetwork {

    private static final String PROTOCOL_VERSION = "1";

    public static final SimpleChannel CHANNEL =
            NetworkRegistry.newSimpleChannel(
                    new ResourceLocation("cursedfateryu", "overheat"),
                    () -> PROTOCOL_VERSION,
                    PROTOCOL_VERSION::equals,
                    PROTOCOL_VERSION::equals
            );

    private static int packetId = 0;

    public static void register() {
        // registerMessage sets no direction; OverHeatBarSyncPacket.handle itself ignores the
        // message unless it arrives on the client.
        CHANNEL.registerMessage(
                packetId++,
                OverHeatBarSyncPacket.class,
                OverHeatBarSyncPacket::encode,
                OverHeatBarSyncPacket::decode,
                OverHeatBarSyncPacket::handle
        );
    }

    public static void syncBars(ServerPlayer player, int bars) {

        OverHeatBarVariables.OverHeatData data = OverHeatBarVariables.get(player);

        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OverHeatBarSyncPacket(
                        bars,
                        data.getBarUpgrade(),
                        data.getRechargeUpgrade()
                )
        );
    }
    
    public static void sync(ServerPlayer player) {

        OverHeatBarVariables.OverHeatData data = OverHeatBarVariables.get(player);

        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OverHeatBarSyncPacket(
                        data.getBars(),
                        data.getBarUpgrade(),
                        data.getRechargeUpgrade()
                )
        );
    }
}
