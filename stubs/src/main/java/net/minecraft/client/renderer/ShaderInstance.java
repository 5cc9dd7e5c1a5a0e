/* Stand-in for Minecraft's ShaderInstance (1.20.1): a named shader program. */
package net.minecraft.client.renderer;

public class ShaderInstance {
    private final String name;

    public ShaderInstance(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
