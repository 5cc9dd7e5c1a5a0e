/* Stand-in for Minecraft's ClientLevel (1.20.1, SRG names): the client's copy of the world, holding
 * the entities the client knows about (the local player), looked up by id through Level.m_6815_. */
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    @Override
    public boolean m_5776_() {
        return true;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }
}
