/*
 * Owns the overheat channel, registers OverHeatBarSyncPacket on it and sends that packet to a
 * single player. Both send methods read the upgrade counts through the clamped getters of
 * OverHeatData. sync also sends the clamped silk amount, while syncSilk sends the caller's silk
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

    public static void syncSilk(ServerPlayer player, int silk) {

        OverHeatBarVariables.OverHeatData data = OverHeatBarVariables.get(player);

        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OverHeatBarSyncPacket(
                        silk,
                        data.getSilkUpgrade(),
                        data.getSilkHeartUpgrade()
                )
        );
    }
    
    public static void sync(ServerPlayer player) {

        OverHeatBarVariables.OverHeatData data = OverHeatBarVariables.get(player);

        CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> player),
                new OverHeatBarSyncPacket(
                        data.getSilk(),
                        data.getSilkUpgrade(),
                        data.getSilkHeartUpgrade()
                )
        );
    }
}
