/* Stand-in for Minecraft's AbstractTexture (1.20.1, SRG names): a texture known to the TextureManager;
 * glue: the location it was loaded from, whether it is loaded, and its size. */
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class AbstractTexture implements AutoCloseable {
    protected boolean loaded;
    protected int width;
    protected int height;

    /** load(resourceManager) */
    public abstract void m_6704_(ResourceManager resourceManager) throws IOException;

    public abstract ResourceLocation location();

    public boolean loaded() {
        return loaded;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    @Override
    public void close() {
        loaded = false;
    }
}
