/* Stand-in for Minecraft's OwnableEntity (1.20.1, SRG names): an entity with an owner, such as a tamed pet. */
package net.minecraft.world.entity;

public interface OwnableEntity {
    LivingEntity m_269323_();
}
