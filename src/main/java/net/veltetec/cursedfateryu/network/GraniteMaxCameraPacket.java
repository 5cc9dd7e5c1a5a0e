/*
 * Carries a camera lock flag with a yaw and pitch from server to client. encode and decode share
 * one wire order (boolean, then yaw, then pitch), and handle queues the values for
 * GraniteMaxClientHandler.setCameraLock.
 */
package net.veltetec.cursedfateryu.network;

import java.util.function.Supplier;

import net.veltetec.cursedfateryu.event.GraniteMaxClientHandler;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class GraniteMaxCameraPacket {
    private final boolean locked;
    private final float yaw;
    private final float pitch;

    public GraniteMaxCameraPacket(boolean locked, float yaw, float pitch) {
        this.locked = locked;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public static void encode(GraniteMaxCameraPacket pkt, FriendlyByteBuf buf) {
        buf.writeBoolean(pkt.locked);
        buf.writeFloat(pkt.yaw);
        buf.writeFloat(pkt.pitch);
    }

    public static GraniteMaxCameraPacket decode(FriendlyByteBuf buf) {
        // Java evaluates the arguments left to right, so the reads follow the write order of
        // encode; reordering them would swap yaw and pitch.
        return new GraniteMaxCameraPacket(buf.readBoolean(), buf.readFloat(), buf.readFloat());
    }

    public static void handle(GraniteMaxCameraPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // The lock values are applied inside the queued task; the packet is marked handled
        // straight away without waiting for that task.
        ctx.enqueueWork(() -> GraniteMaxClientHandler.setCameraLock(pkt.locked, pkt.yaw, pkt.pitch));
        ctx.setPacketHandled(true);
    }
}
