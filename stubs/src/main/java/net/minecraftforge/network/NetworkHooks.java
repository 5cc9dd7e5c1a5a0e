/* Stand-in for Forge's NetworkHooks: builds the packet that tells clients an entity spawned. */
package net.minecraftforge.network;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.Entity;

public class NetworkHooks {
    public static Packet<ClientGamePacketListener> getEntitySpawningPacket(Entity entity) {
        return new SpawnEntity(entity.m_19879_(), String.valueOf(entity.getType()), entity.m_20182_().toString());
    }

    /** A description of the spawned entity: its id, type and position. */
    public record SpawnEntity(int id, String type, String position) implements Packet<ClientGamePacketListener> {
    }
}
