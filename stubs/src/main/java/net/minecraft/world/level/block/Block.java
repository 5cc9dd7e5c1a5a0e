/* Stand-in for Minecraft's Block (1.20.1, SRG names): a block kind with a destroy speed (-1 = unbreakable). */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final String name;
    private final float destroySpeed;
    private final BlockState defaultState;

    public Block(String name, float destroySpeed) {
        this.name = name;
        this.destroySpeed = destroySpeed;
        this.defaultState = new BlockState(this);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public float destroySpeed() {
        return destroySpeed;
    }

    @Override
    public String toString() {
        return name;
    }
}
