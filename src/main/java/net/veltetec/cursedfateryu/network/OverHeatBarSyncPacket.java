/*
 * Immutable holder for three ints: the silk amount, the upgrade count and the heart upgrade count.
 * encode writes them in field order, and decode reads them back in that same order.
 */
package net.veltetec.cursedfateryu.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OverHeatBarSyncPacket {

    private final int silk;
    private final int upgrade;
    private final int heart;

    public OverHeatBarSyncPacket(int silk, int upgrade, int heart) {
        this.silk = silk;
        this.upgrade = upgrade;
        this.heart = heart;
    }

    public static void encode(OverHeatBarSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.silk);
        buf.writeInt(msg.upgrade);
        buf.writeInt(msg.heart);
    }

    public static OverHeatBarSyncPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the three reads line up with the three writes
        // in encode.
        return new OverHeatBarSyncPacket(buf.readInt(), buf.readInt(), buf.readInt());
    }

    public static void handle(OverHeatBarSyncPacket msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> {
            // A copy that arrives on the server is still marked handled but is never applied.
            if (context.getDirection().getReceptionSide().isClient()) {
                OverHeatBarClientHandler.handle(msg);
            }
        });
        context.setPacketHandled(true);
    }

    public int getSilk() { return silk; }
    public int getUpgrade() { return upgrade; }
    public int getHeart() { return heart; }
}
