/* Stand-in for Minecraft's NBT Tag (1.20.1): any value that can be saved. */
package net.minecraft.nbt;

public interface Tag {
}
