/* Stand-in for Blaze3D's RenderSystem (1.20.1): render state setters that only record the state. */
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.platform.GlStateManager;
import java.util.function.Supplier;
import net.minecraft.client.renderer.ShaderInstance;

public class RenderSystem {
    public static boolean depthTest = true;
    public static boolean depthMask = true;
    public static boolean blend = false;
    public static ShaderInstance shader;
    public static String blendFunc = "";
    public static float[] shaderColor = {1.0F, 1.0F, 1.0F, 1.0F};

    /**
     * This stub does no thread check, unlike the real RenderSystem, which asserts the calling
     * thread before it calls GlStateManager.
     */
    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void depthMask(boolean mask) {
        depthMask = mask;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static void blendFuncSeparate(GlStateManager.SourceFactor srcColor, GlStateManager.DestFactor dstColor,
            GlStateManager.SourceFactor srcAlpha, GlStateManager.DestFactor dstAlpha) {
        blendFunc = srcColor + " " + dstColor + " " + srcAlpha + " " + dstAlpha;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        shaderColor = new float[] {r, g, b, a};
    }
}
