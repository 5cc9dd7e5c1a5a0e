/* Stand-in for Minecraft's EntityDataSerializer (1.20.1): the type of one synced entity value. */
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
}
