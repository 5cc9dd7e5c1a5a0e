/* Stand-in for Minecraft's GameRenderer (1.20.1, SRG names): only the position-texture shader getter. */
package net.minecraft.client.renderer;

public class GameRenderer {
    private static final ShaderInstance POSITION_TEX = new ShaderInstance("position_tex");

    /** getPositionTexShader() */
    public static ShaderInstance m_172817_() {
        return POSITION_TEX;
    }
}
