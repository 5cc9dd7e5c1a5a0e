/* Stand-in for Minecraft's Packet (1.20.1): something sent to a listener of type T. */
package net.minecraft.network.protocol;

public interface Packet<T> {
}
