/* Stand-in for Minecraft's ParticleTypes (1.20.1, SRG names): the particle kinds the mod uses. */
package net.minecraft.core.particles;

public class ParticleTypes {
    public static final SimpleParticleType f_123815_ = new SimpleParticleType("firework");
}
