/*
 * Owns the channel that carries GraniteMaxCameraPacket. register must run before sendCameraLock,
 * which addresses exactly one player.
 */
package net.veltetec.cursedfateryu.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class GraniteMaxNetwork {

    private static final String PROTOCOL_VERSION = "1";

    /**
     * Client and server each accept only the exact version string "1", so a peer that reports any
     * other value is refused on this channel.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cursedfateryu", "granite_max"),
            () -> PROTOCOL_VERSION,
            v -> PROTOCOL_VERSION.equals(v),
            v -> PROTOCOL_VERSION.equals(v));

    /**
     * Message ids come from this counter in registration order, so the camera packet gets id 0.
     * Both sides must register in the same order for the ids to agree.
     */
    private static int packetId = 0;

    public static void register() {
        // PLAY_TO_CLIENT limits this message to server-to-client traffic.
        CHANNEL.messageBuilder(GraniteMaxCameraPacket.class, packetId++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(GraniteMaxCameraPacket::encode)
                .decoder(GraniteMaxCameraPacket::decode)
                .consumerMainThread(GraniteMaxCameraPacket::handle)
                .add();
    }

    public static void sendCameraLock(ServerPlayer player, boolean locked, float yaw, float pitch) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new GraniteMaxCameraPacket(locked, yaw, pitch));
    }
}
