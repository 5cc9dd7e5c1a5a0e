/* Stand-in for Minecraft's Vec2 (1.20.1): a rotation pair (pitch, yaw). */
package net.minecraft.world.phys;

public record Vec2(float x, float y) {
}
