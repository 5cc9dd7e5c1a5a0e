/* Stand-in for Minecraft's SoundEvent (1.20.1): a named sound. */
package net.minecraft.sounds;

public record SoundEvent(String name) {
}
