/*
 * Gives every client player an empty animation layer during client setup, and defines a network
 * message that plays or clears a keyframe animation on that layer. onClientSetup registers a
 * factory under ANIMATION_LAYER, so each player gets its own ModifierLayer. Later, the message
 * handler looks the layer up by the same key and swaps its animation. A message carries an
 * animation name, a target entity id and an override flag. The static buffer method and the
 * FriendlyByteBuf constructor must write and read those fields in the same order.
 */
package net.veltetec.cursedfateryu.playeranimations;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.function.Supplier;

import net.veltetec.cursedfateryu.network.ModMessages;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;

@Mod.EventBusSubscriber(modid = "cursedfateryu", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SetupAnimationsProcedure {
    /**
     * This key is shared by the factory registration and the handler's lookup. If the two keys
     * differed, the lookup would return null and every message would be ignored.
     */
    public static final ResourceLocation ANIMATION_LAYER = new ResourceLocation("cursedfateryu", "player_animation");

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The 1000 is passed through unchanged as this layer's priority. The factory is called for
        // each client player.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(
                ANIMATION_LAYER,
                1000,
                SetupAnimationsProcedure::registerPlayerAnimations
        );
    }

    /**
     * Every player starts with a ModifierLayer that holds no animation. The handler casts the
     * layer back to ModifierLayer<IAnimation>, so returning any other IAnimation type here would
     * make that cast fail.
     */
    private static IAnimation registerPlayerAnimations(AbstractClientPlayer player) {
        return new ModifierLayer();
    }

    public static class CursedfateModAnimationMessage {
        private final Component animation;
        /**
         * The target is an entity id. It is resolved against the client's current level when the
         * message is handled.
         */
        private final int target;
        /**
         * When override is true the named animation is played. When it is false the layer is
         * cleared and the name is ignored.
         */
        private final boolean override;

        public CursedfateModAnimationMessage(Component animation, int target, boolean override) {
            this.animation = animation;
            this.target = target;
            this.override = override;
        }

        /**
         * The fields are read as component, int, boolean, the same order buffer writes them.
         * Reordering either side would shift every field after the change.
         */
        public CursedfateModAnimationMessage(FriendlyByteBuf buffer) {
            this.animation = buffer.m_130238_();
            this.target = buffer.readInt();
            this.override = buffer.readBoolean();
        }

        public static void buffer(CursedfateModAnimationMessage message, FriendlyByteBuf buffer) {
            buffer.m_130083_(message.animation);
            buffer.writeInt(message.target);
            buffer.writeBoolean(message.override);
        }

        /**
         * The lookup and the animation change are queued through enqueueWork. setPacketHandled is
         * then called right away, before that queued work runs.
         */
        public static void handler(CursedfateModAnimationMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                Minecraft mc = Minecraft.m_91087_();
                // With no level loaded there is no entity to animate, so the message is dropped.
                if (mc.f_91073_ == null) {
                    return;
                }

                // Ids that resolve to nothing, or to an entity that is not a player, are ignored
                // without error.
                Entity entity = mc.f_91073_.m_6815_(message.target);
                if (entity instanceof AbstractClientPlayer player) {
                    ModifierLayer<IAnimation> animation = (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData(player).get(ANIMATION_LAYER);
                    if (animation == null) {
                        return;
                    }

                    if (!message.override) {
                        animation.setAnimation(null);
                        return;
                    }

                    // The component's text becomes a path in the cursedfateryu namespace. For
                    // example, "ryuchestslamanimation" becomes
                    // cursedfateryu:ryuchestslamanimation. An unknown name returns early and
                    // leaves any current animation playing.
                    KeyframeAnimation registeredAnimation = PlayerAnimationRegistry.getAnimation(
                            new ResourceLocation("cursedfateryu", message.animation.getString())
                    );
                    if (registeredAnimation == null) {
                        return;
                    }

                    KeyframeAnimationPlayer baseAnimation = new KeyframeAnimationPlayer(registeredAnimation);
                    // In first person the third-person model is drawn with both arms visible and
                    // both held items hidden.
                    baseAnimation.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL).setFirstPersonConfiguration(new FirstPersonConfiguration()
                            .setShowRightArm(true)
                            .setShowLeftArm(true)
                            .setShowRightItem(false)
                            .setShowLeftItem(false)
                    );
                    animation.setAnimation(baseAnimation);
                }
            });
            context.setPacketHandled(true);
        }

        @SubscribeEvent
        public static void registerMessage(FMLCommonSetupEvent event) {
            ModMessages.register();
        }
    }
}
