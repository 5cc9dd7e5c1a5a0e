/*
 * Immutable holder for three ints: the bar count, the bar upgrade count and the recharge upgrade count.
 * encode writes them in field order, and decode reads them back in that same order.
 */
package net.veltetec.cursedfateryu.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class OverHeatBarSyncPacket {

    private final int bars;
    private final int upgrade;
    private final int recharge;

    public OverHeatBarSyncPacket(int bars, int upgrade, int recharge) {
        this.bars = bars;
        this.upgrade = upgrade;
        this.recharge = recharge;
    }

    public static void encode(OverHeatBarSyncPacket msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.bars);
        buf.writeInt(msg.upgrade);
        buf.writeInt(msg.recharge);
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

    public int getBars() { return bars; }
    public int getUpgrade() { return upgrade; }
    public int getRecharge() { return recharge; }
}
