/* Stand-in for Minecraft's ClientGamePacketListener (1.20.1): the client side of game packets. */
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
