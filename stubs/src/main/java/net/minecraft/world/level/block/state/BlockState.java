/* Stand-in for Minecraft's BlockState (1.20.1, SRG names): a placed block; every non-air block is a full cube. */
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean m_60795_() {
        return block == Blocks.f_50016_;
    }

    public float m_60800_(BlockGetter level, BlockPos pos) {
        return block.destroySpeed();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
