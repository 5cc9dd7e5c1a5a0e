/* Stand-in for PlayerAnimator's PlayerAnimationFactory: makes a player's animation layer; the factory
 * holder keeps the registered factories (glue createAll makes one player's layers). */
package dev.kosmx.playerAnim.minecraftApi;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

@FunctionalInterface
public interface PlayerAnimationFactory {
    FactoryHolder ANIMATION_DATA_FACTORY = new FactoryHolder();

    IAnimation invoke(AbstractClientPlayer player);

    class FactoryHolder {
        private record Entry(ResourceLocation id, int priority, PlayerAnimationFactory factory) {}

        private final List<Entry> factories = new ArrayList<>();

        public void registerFactory(ResourceLocation id, int priority, PlayerAnimationFactory factory) {
            factories.add(new Entry(id, priority, factory));
        }

        /**
         * No PlayerAnimator counterpart: factories run in ascending priority, a null result adds
         * no layer, and a repeated id replaces the earlier layer.
         */
        public Map<ResourceLocation, IAnimation> createAll(AbstractClientPlayer player) {
            Map<ResourceLocation, IAnimation> layers = new LinkedHashMap<>();
            factories.stream().sorted(Comparator.comparingInt(Entry::priority)).forEach(entry -> {
                IAnimation animation = entry.factory().invoke(player);
                if (animation != null) layers.put(entry.id(), animation);
            });
            return layers;
        }
    }
}
