/* Stand-in for Minecraft's Mth (1.20.1, SRG names): the math helpers the mod calls. */
package net.minecraft.util;

public class Mth {
    public static int m_14167_(float v) {
        return (int) Math.ceil(v);
    }

    public static int m_14165_(double v) {
        return (int) Math.ceil(v);
    }

    public static double m_14008_(double v, double min, double max) {
        return v < min ? min : Math.min(v, max);
    }
}
