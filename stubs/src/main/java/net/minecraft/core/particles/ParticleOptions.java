/* Stand-in for Minecraft's ParticleOptions (1.20.1): a particle kind. */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
