/*
 * Sets up a separate "animations" channel and registers one animation message from
 * SetupAnimationsProcedure. Its buffer method is the encoder, its buffer-taking constructor is the
 * decoder, and its handler runs on the main thread.
 */
package net.veltetec.cursedfateryu.network;

import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModMessages {
	private static final String PROTOCOL_VERSION = "1";
	public static final SimpleChannel INSTANCE = NetworkRegistry.newSimpleChannel(
			new ResourceLocation("cursedfateryu", "animations"), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals,
			PROTOCOL_VERSION::equals);
	private static int packetId = 0;

	public static void register() {
		// No direction is given here, unlike GraniteMaxNetwork, so this builder does not restrict
		// the message to one side.
		INSTANCE.messageBuilder(SetupAnimationsProcedure.CursedfateModAnimationMessage.class, packetId++)
				.encoder(SetupAnimationsProcedure.CursedfateModAnimationMessage::buffer)
				.decoder(SetupAnimationsProcedure.CursedfateModAnimationMessage::new)
				.consumerMainThread(SetupAnimationsProcedure.CursedfateModAnimationMessage::handler)
				.add();
	}
}
