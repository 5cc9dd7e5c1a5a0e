/*
 * Tests what loading the mod registers: entity types, effects, config, renderers, a mixin, the
 * animation layer and the overheat capability. It then sends each network message over its channel
 * and checks the result on the client. The tests use the shared session's server player and client
 * player. The animation test reads the client player's layer stored under
 * SetupAnimationsProcedure.ANIMATION_LAYER.
 */
package net.veltetec.cursedfateryu;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.veltetec.cursedfateryu.effect.EveryLastDrop;
import net.veltetec.cursedfateryu.effect.Sweet;
import net.veltetec.cursedfateryu.entity.ModEntities;
import net.veltetec.cursedfateryu.entity.client.GraniteBlastRenderer;
import net.veltetec.cursedfateryu.mixins.AbilityDescriptionMixin;
import net.veltetec.cursedfateryu.network.GraniteMaxCameraPacket;
import net.veltetec.cursedfateryu.network.GraniteMaxNetwork;
import net.veltetec.cursedfateryu.network.ModMessages;
import net.veltetec.cursedfateryu.network.OverHeatBarNetwork;
import net.veltetec.cursedfateryu.network.OverHeatBarSyncPacket;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure.CursedfateModAnimationMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.game.Mixins;

/** Loading the mod, and the player animations. */
class ModLoadTest {
    static GameSession s;

    @BeforeAll
    static void start() {
        s = new GameSession(null);
    }

    /**
     * Every id checked here is in the cursedfateryu namespace.
     */
    private static ResourceLocation ryu(String path) {
        return new ResourceLocation("cursedfateryu", path);
    }

    @Test
    void loadingRegistersEntitiesEffectsConfigRenderersLayerMixinAndCapability() {
        for (String type : List.of("graniteblast", "whitegraniteblast", "chantgraniteblast", "maxchantgraniteblast", "overheatingblast"))
            assertTrue(ForgeRegistries.ENTITY_TYPES.containsKey(ryu(type)), type);
        assertInstanceOf(EveryLastDrop.class, ForgeRegistries.MOB_EFFECTS.getValue(ryu("everylastdrop")));
        assertInstanceOf(Sweet.class, ForgeRegistries.MOB_EFFECTS.getValue(ryu("sweet")));
        // The session was given no config file, so the default, true, applies.
        assertTrue(RyuConfig.WORLD_DESTRUCTION.get());
        assertTrue(Mixins.applied().contains(AbilityDescriptionMixin.class.getName()));

        var renderers = Minecraft.m_91087_().renderers();
        // Only the plain granite blast must use GraniteBlastRenderer; the other four only need
        // some renderer.
        assertInstanceOf(GraniteBlastRenderer.class, renderers.get(ModEntities.GRANITEBLAST.get()));
        for (var type : List.of(ModEntities.WHITEGRANITEBLAST, ModEntities.CHANTGRANITEBLAST, ModEntities.MAXCHANTGRANITEBLAST, ModEntities.OVERHEATINGBLAST))
            assertNotNull(renderers.get(type.get()), type.get().toString());
        // The layer must already be attached to the client player's associated data, keyed by
        // ANIMATION_LAYER.
        assertInstanceOf(ModifierLayer.class, PlayerAnimationAccess.getPlayerAssociatedData((AbstractClientPlayer) s.client()).get(SetupAnimationsProcedure.ANIMATION_LAYER));

        assertTrue(s.player().getCapability(OverHeatBarVariables.OVERHEAT_CAPABILITY, null).isPresent());
        // The capability is on the real server player but must not be attached to a fake player
        // made by FakePlayerFactory.
        assertFalse(FakePlayerFactory.getMinecraft(s.game.server.overworld()).getCapability(OverHeatBarVariables.OVERHEAT_CAPABILITY, null).isPresent());
    }

    @Test
    void everyChannelCarriesItsMessageToTheClient() {
        var channels = NetworkRegistry.channels();
        // Each channel id must carry exactly one message type, so a second registration would fail
        // the list comparison.
        assertEquals(List.of(GraniteMaxCameraPacket.class), channels.get(ryu("granite_max")).messageTypes());
        assertEquals(List.of(OverHeatBarSyncPacket.class), channels.get(ryu("overheat")).messageTypes());
        assertEquals(List.of(CursedfateModAnimationMessage.class), channels.get(ryu("animations")).messageTypes());
        assertEquals(List.of(OverHeatBarVariables.BarSyncMessage.class), channels.get(ryu("cursedfateryu")).messageTypes());

        var player = s.player();
        GraniteMaxNetwork.sendCameraLock(player, true, 30f, -10f);
        // One tick lets the lock reach the client. After that the client player must report 30 and
        // -10 from the two getters.
        s.run("tick 1");
        assertEquals(30f, s.client().m_146908_());
        assertEquals(-10f, s.client().m_146909_());
        // Unlocks again so the camera lock does not carry into later checks.
        GraniteMaxNetwork.sendCameraLock(player, false, 0f, 0f);

        OverHeatBarNetwork.syncBars(player, 2);
        assertEquals(2, GameSession.bar(s.client()));
        OverHeatBarVariables.OverHeatData one = new OverHeatBarVariables.OverHeatData();
        one.bars = 1;
        // A BarSyncMessage built by hand is sent through PACKET_HANDLER with the player's entity
        // id. It sets the client bar to 1, while the server bar stays at 0, so the message only
        // moves data to the client.
        cursedfateryuMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new OverHeatBarVariables.BarSyncMessage(one, player.m_19879_()));
        assertEquals(1, GameSession.bar(s.client()));
        assertEquals(0, GameSession.bar(player));
    }

    @Test
    void animationMessagePlaysTheNamedAnimationOrClearsTheLayer() {
        var player = s.player();
        // A known name plays. An unknown name leaves the animation that was already playing.
        // play=false clears the layer to null.
        animate("ryupointanimation", true);
        assertEquals("cursedfateryu:ryupointanimation", ((KeyframeAnimationPlayer) layer().getAnimation()).getData().getName());
        animate("nosuchanimation", true);
        assertEquals("cursedfateryu:ryupointanimation", ((KeyframeAnimationPlayer) layer().getAnimation()).getData().getName());
        animate("ryupointanimation", false);
        assertNull(layer().getAnimation());
        // The message finds its player by entity id, which matches on server and client in this
        // session.
        assertEquals(player.m_19879_(), s.client().m_19879_());
    }

    private static void animate(String name, boolean play) {
        // Carries the server player's entity id and is sent only to that player.
        ModMessages.INSTANCE.send(PacketDistributor.PLAYER.with(s::player), new CursedfateModAnimationMessage(Component.m_237113_(name), s.player().m_19879_(), play));
    }

    @SuppressWarnings("unchecked")
    private static ModifierLayer<IAnimation> layer() {
        // Looks the layer up again on each call, so it reflects the current client player.
        return (ModifierLayer<IAnimation>) PlayerAnimationAccess.getPlayerAssociatedData((AbstractClientPlayer) s.client()).get(SetupAnimationsProcedure.ANIMATION_LAYER);
    }
}
