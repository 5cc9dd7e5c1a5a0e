/* Stand-in for Minecraft's TagKey (1.20.1): a named tag. */
package net.minecraft.tags;

public record TagKey<T>(String name) {
}
