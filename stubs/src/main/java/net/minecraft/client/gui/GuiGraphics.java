/* Stand-in for Minecraft's GuiGraphics (1.20.1, SRG names): records each draw call as a line of text. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final List<String> calls = new ArrayList<>();

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight) */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        calls.add("blit " + texture + " " + x + " " + y + " " + width + "x" + height);
    }

    /** fill(x1, y1, x2, y2, argb) */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        calls.add("fill " + x1 + " " + y1 + " " + x2 + " " + y2 + " " + String.format("#%08X", color));
    }

    public List<String> calls() {
        return calls;
    }
}
