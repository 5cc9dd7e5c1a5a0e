/* Stand-in for PlayerAnimator's PlayerAnimationRegistry: animations read from
 * assets/<namespace>/player_animation/<path>.json on the classpath (null when there is no such file). */
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import net.minecraft.resources.ResourceLocation;

public class PlayerAnimationRegistry {
    /**
     * Reads the file's raw text on every call, where PlayerAnimator returns animations parsed at
     * resource reload.
     */
    public static KeyframeAnimation getAnimation(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/player_animation/" + id.getPath() + ".json";
        try (InputStream in = PlayerAnimationRegistry.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return null;
            return new KeyframeAnimation(id.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
