/* Stand-in for Minecraft's SimpleTexture (1.20.1, SRG names): an image read from
 * assets/<namespace>/<path> on the classpath. */
package net.minecraft.client.renderer.texture;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

public class SimpleTexture extends AbstractTexture {
    protected final ResourceLocation location;

    public SimpleTexture(ResourceLocation location) {
        this.location = location;
    }

    @Override
    public void m_6704_(ResourceManager resourceManager) throws IOException {
        // Only reads the image size; Minecraft's SimpleTexture uploads the image to the GPU
        // instead.
        try (InputStream in = resourceManager.open(location)) {
            BufferedImage image = ImageIO.read(in);
            if (image == null) throw new IOException("Not an image: " + location);
            width = image.getWidth();
            height = image.getHeight();
            loaded = true;
        }
    }

    @Override
    public ResourceLocation location() {
        return location;
    }
}
