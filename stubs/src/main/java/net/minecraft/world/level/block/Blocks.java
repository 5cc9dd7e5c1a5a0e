/* Stand-in for Minecraft's Blocks (1.20.1, SRG names): the blocks of the flat world. */
package net.minecraft.world.level.block;

public class Blocks {
    public static final Block f_50016_ = new Block("air", 0);
    public static final Block GRASS_BLOCK = new Block("grass_block", 0.6f);
    public static final Block STONE = new Block("stone", 1.5f);
    public static final Block BEDROCK = new Block("bedrock", -1);
}
