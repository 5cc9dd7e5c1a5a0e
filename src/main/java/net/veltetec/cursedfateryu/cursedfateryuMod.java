/*
 * The mod's entry point, constructed by Forge. It attaches the item, entity and effect registers and
 * the common config to the mod event bus, registers the messages of the granite_max, overheat and
 * animations channels, and owns the mod's own channel that addNetworkMessage registers messages on.
 * On the client, ClientModEvents gives each of the five projectile types its renderer.
 */
package net.veltetec.cursedfateryu;

import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.veltetec.cursedfateryu.effect.ModEffects;
import net.veltetec.cursedfateryu.entity.ModEntities;
import net.veltetec.cursedfateryu.entity.client.ChantGraniteBlastRenderer;
import net.veltetec.cursedfateryu.entity.client.GraniteBlastRenderer;
import net.veltetec.cursedfateryu.entity.client.MaxChantGraniteBlastRenderer;
import net.veltetec.cursedfateryu.entity.client.OverHeatingBlastRenderer;
import net.veltetec.cursedfateryu.entity.client.WhiteGraniteBlastRenderer;
import net.veltetec.cursedfateryu.items.ModItems;
import net.veltetec.cursedfateryu.network.GraniteMaxNetwork;
import net.veltetec.cursedfateryu.network.ModMessages;
import net.veltetec.cursedfateryu.network.OverHeatBarNetwork;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

@Mod("cursedfateryu")
public class cursedfateryuMod {
	public static final String MODID = "cursedfateryu";
	private static final String PROTOCOL_VERSION = "1";
	/**
	 * Both the client check and the server check accept only a peer that reports exactly the
	 * string "1", so changing PROTOCOL_VERSION makes sides with different values incompatible.
	 */
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID),
			() -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
	/**
	 * Message ids start at 0 and rise by one with each addNetworkMessage call, so client and
	 * server must register the same messages in the same order for the ids to line up.
	 */
	private static int messageID = 0;

	public cursedfateryuMod() {
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		ModItems.register(bus);
		ModEntities.register(bus);
		ModEffects.register(bus);
		// Registered as COMMON, so this spec is loaded on both sides; values such as
		// RyuConfig.WORLD_DESTRUCTION are read later through get().
		ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RyuConfig.SPEC);
		GraniteMaxNetwork.register();
		OverHeatBarNetwork.register();
		ModMessages.register();
	}

	public static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder,
			Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
		// Each call uses the current id and then increments it, and the encoder, decoder and
		// consumer all share the type T given by messageType.
		PACKET_HANDLER.registerMessage(messageID++, messageType, encoder, decoder, messageConsumer);
	}

	/**
	 * RegisterRenderers fires on the MOD bus, and value = Dist.CLIENT keeps this class from being
	 * subscribed on a dedicated server, where client rendering code is not available.
	 */
	@Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static class ClientModEvents {
		@SubscribeEvent
		public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
			// Each ::new reference acts as a renderer factory, called with a renderer context when
			// the renderers are built.
			event.registerEntityRenderer(ModEntities.GRANITEBLAST.get(), GraniteBlastRenderer::new);
			event.registerEntityRenderer(ModEntities.WHITEGRANITEBLAST.get(), WhiteGraniteBlastRenderer::new);
			event.registerEntityRenderer(ModEntities.CHANTGRANITEBLAST.get(), ChantGraniteBlastRenderer::new);
			event.registerEntityRenderer(ModEntities.MAXCHANTGRANITEBLAST.get(), MaxChantGraniteBlastRenderer::new);
			event.registerEntityRenderer(ModEntities.OVERHEATINGBLAST.get(), OverHeatingBlastRenderer::new);
		}
	}
}
