/* Stand-in for Minecraft's FluidState (1.20.1, SRG names): the fluid at a position (none in the flat world). */
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
    public static final FluidState EMPTY = new FluidState();

    public boolean m_205070_(TagKey<Fluid> tag) {
        return false;
    }
}
