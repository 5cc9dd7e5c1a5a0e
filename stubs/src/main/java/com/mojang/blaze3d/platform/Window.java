/* Stand-in for Blaze3D's Window (1.20.1, SRG names): the GUI-scaled size of the game window. */
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    /** getGuiScaledWidth() */
    public int m_85445_() {
        return guiScaledWidth;
    }

    /** getGuiScaledHeight() */
    public int m_85446_() {
        return guiScaledHeight;
    }
}
