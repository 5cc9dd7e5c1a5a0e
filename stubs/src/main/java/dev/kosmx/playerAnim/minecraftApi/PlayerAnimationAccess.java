/* Stand-in for PlayerAnimator's PlayerAnimationAccess: each client player's animation layers, made by
 * the registered factories the first time the player is asked for; glue describe(player) for the
 * console's status. */
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

public class PlayerAnimationAccess {
    private static final Map<AbstractClientPlayer, PlayerAssociatedAnimationData> DATA = new WeakHashMap<>();

    public static PlayerAssociatedAnimationData getPlayerAssociatedData(AbstractClientPlayer player) {
        return DATA.computeIfAbsent(player, p -> new PlayerAssociatedAnimationData(
                PlayerAnimationFactory.ANIMATION_DATA_FACTORY.createAll(p)));
    }

    /** "none" before any layer was made, else each layer as "id=animation" ("empty" when it plays nothing). */
    public static String describe(Player player) {
        PlayerAssociatedAnimationData data = player instanceof AbstractClientPlayer p ? DATA.get(p) : null;
        if (data == null) return "none";
        StringBuilder text = new StringBuilder();
        data.layers.forEach((id, layer) -> {
            Object playing = layer instanceof ModifierLayer<?> modifier ? modifier.getAnimation() : layer;
            text.append(text.length() == 0 ? "" : ", ").append(id).append('=').append(playing == null ? "empty" : playing);
        });
        return text.length() == 0 ? "no layers" : text.toString();
    }

    public static class PlayerAssociatedAnimationData {
        private final Map<ResourceLocation, IAnimation> layers;

        PlayerAssociatedAnimationData(Map<ResourceLocation, IAnimation> layers) {
            this.layers = layers;
        }

        public IAnimation get(ResourceLocation id) {
            return layers.get(id);
        }
    }
}
