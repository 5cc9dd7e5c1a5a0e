/* Stand-in for Minecraft's TextureManager (1.20.1, SRG names): textures by location, kept in the map
 * field f_118464_ (byPath); glue getTexture loads a SimpleTexture on first use. */
package net.minecraft.client.renderer.texture;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class TextureManager {
    private final Map<ResourceLocation, AbstractTexture> f_118464_ = new HashMap<>();
    private final ResourceManager resourceManager;

    public TextureManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /** register(location, texture): a texture that fails to load stays registered, unloaded. */
    public void m_118495_(ResourceLocation location, AbstractTexture texture) {
        AbstractTexture old = f_118464_.put(location, texture);
        if (old != null && old != texture) old.close();
        try {
            texture.m_6704_(resourceManager);
        } catch (IOException e) {
            System.err.println("Failed to load texture " + location + ": " + e.getMessage());
        }
    }

    /** release(location) */
    public void m_118513_(ResourceLocation location) {
        AbstractTexture old = f_118464_.remove(location);
        if (old != null) old.close();
    }

    public AbstractTexture getTexture(ResourceLocation location) {
        AbstractTexture texture = f_118464_.get(location);
        if (texture == null) {
            texture = new SimpleTexture(location);
            m_118495_(location, texture);
        }
        return texture;
    }
}
