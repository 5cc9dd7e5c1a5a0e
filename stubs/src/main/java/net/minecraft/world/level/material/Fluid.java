/* Stand-in for Minecraft's Fluid (1.20.1): the flat world has none. */
package net.minecraft.world.level.material;

public class Fluid {
}
