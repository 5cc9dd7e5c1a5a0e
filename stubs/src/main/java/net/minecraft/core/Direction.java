/* Stand-in for Minecraft's Direction (1.20.1): the six directions. */
package net.minecraft.core;

public enum Direction {
    DOWN, UP, NORTH, SOUTH, WEST, EAST
}
