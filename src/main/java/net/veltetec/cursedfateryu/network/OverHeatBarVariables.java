/*
 * Keeps a per-player overheat amount and two upgrade counts as a Forge capability, saves them to
 * NBT and keeps the client in step. Provider attaches one OverHeatData to every non-fake player
 * and get looks it up. The event handlers carry the data across player clones and push it through
 * OverHeatBarNetwork on login, respawn and dimension change. Getters and setters clamp to ranges
 * built from the constants below.
 */
package net.veltetec.cursedfateryu.network;

import java.util.function.Supplier;

import net.veltetec.cursedfateryu.cursedfateryuMod;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.network.NetworkEvent;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class OverHeatBarVariables {
	/**
	 * With these values the overheat cap is always 3: getMaxSilk gives 3 + 0 * 0, and both upgrade
	 * counts clamp to 0.
	 */
	public static final int BASE_MAX_OVERHEAT = 3;
	public static final int SILK_PER_UPGRADE = 0;
	public static final int MAX_SILK_UPGRADES = 0;
	public static final int BASE_SILKHEART_RECHARGE = 0;
	public static final int MAX_SILKHEART_UPGRADES = 0;

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		cursedfateryuMod.addNetworkMessage(SilkSyncMessage.class, SilkSyncMessage::buffer, SilkSyncMessage::new, SilkSyncMessage::handler);
	}

	@SubscribeEvent
	public static void registerCapabilities(RegisterCapabilitiesEvent event) {
		event.register(OverHeatData.class);
	}

	@Mod.EventBusSubscriber
	public static class EventHandlers {
		@SubscribeEvent
		public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
			// sync needs a ServerPlayer, so this check also skips client-side player instances.
			if (event.getEntity() instanceof ServerPlayer player) {
				OverHeatBarVariables.get(player).sync(player);
			}
		}

		@SubscribeEvent
		public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
			if (event.getEntity() instanceof ServerPlayer player) {
				OverHeatBarVariables.get(player).sync(player);
			}
		}

		@SubscribeEvent
		public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
			if (event.getEntity() instanceof ServerPlayer player) {
				OverHeatBarVariables.get(player).sync(player);
			}
		}

		@SubscribeEvent
		public static void clonePlayer(PlayerEvent.Clone event) {
			// Raw fields are copied, bypassing the setters, so values move over unclamped. The
			// sync only runs when the new player is a ServerPlayer.
			event.getOriginal().reviveCaps();
			OverHeatData original = get(event.getOriginal());
			OverHeatData clone = get(event.getEntity());

			clone.silkResource = original.silkResource;
			clone.silkUpgrade = original.silkUpgrade;
			clone.silkheartUpgrade = original.silkheartUpgrade;
			event.getOriginal().invalidateCaps();

			if (event.getEntity() instanceof ServerPlayer player) {
				clone.sync(player);
			}
		}
	}

	/**
	 * Returns the attached data, or a new detached OverHeatData when the player has none, as with
	 * a FakePlayer; changes made to that fallback are kept nowhere.
	 */
	public static OverHeatData get(Player player) {
		return player.getCapability(SILK_CAPABILITY, null).orElseGet(OverHeatData::new);
	}

	public static final Capability<OverHeatData> SILK_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

	public static class OverHeatData {
		public int silkResource = 0;
		public int silkUpgrade = 0;
		public int silkheartUpgrade = 0;

		public int getSilkHeartUpgrade() {
			return Math.max(0, Math.min(MAX_SILKHEART_UPGRADES, silkheartUpgrade));
		}

		public void setSilkHeartUpgrade(int upgrades) {
			this.silkheartUpgrade = Math.max(0, Math.min(MAX_SILKHEART_UPGRADES, upgrades));
		}

		public int getMaxRegen() {
			return BASE_SILKHEART_RECHARGE + getSilkHeartUpgrade();
		}

		public int getSilkUpgrade() {
			return Math.max(0, Math.min(MAX_SILK_UPGRADES, silkUpgrade));
		}

		public void setSilkUpgrade(int upgrades) {
			this.silkUpgrade = Math.max(0, Math.min(MAX_SILK_UPGRADES, upgrades));
			// Lowers a stored amount that now exceeds the new cap, so the amount stays within the
			// cap after an upgrade change.
			if (this.silkResource > getMaxSilk()) {
				this.silkResource = getMaxSilk();
			}
		}

		public int getMaxSilk() {
			return BASE_MAX_OVERHEAT + (getSilkUpgrade() * SILK_PER_UPGRADE);
		}

		public int getSilk() {
			// Also clamps on read, so direct writes to silkResource still read back within
			// 0..getMaxSilk; for example, a stored 7 reads as 3.
			return Math.max(0, Math.min(getMaxSilk(), silkResource));
		}

		public void setSilk(int value) {
			silkResource = Math.max(0, Math.min(getMaxSilk(), value));
		}

		public void addSilk(int amount) {
			// Zero or negative amounts are ignored. setSilk then clamps the sum, so adding 5 to 2
			// stores 3.
			if (amount <= 0) return;
			setSilk(silkResource + amount);
		}

		public void removeSilk(int amount) {
			if (amount <= 0) return;
			setSilk(silkResource - amount);
		}

		public void sync(ServerPlayer player) {
			// This instance is ignored; the packet is built from whatever get returns for the
			// player.
			OverHeatBarNetwork.sync(player);
		}

		public Tag writeNBT() {
			CompoundTag nbt = new CompoundTag();
			// These three key strings are the save format and must stay identical to the ones
			// readNBT looks up.
			nbt.m_128405_("OverHeatResource", silkResource);
			nbt.m_128405_("SilkUpgrade", silkUpgrade);
			nbt.m_128405_("silkheaerUpgrade", silkheartUpgrade);
			return nbt;
		}

		public void readNBT(Tag tag) {
			if (!(tag instanceof CompoundTag nbt)) return;
			silkResource = nbt.m_128451_("OverHeatResource");
			silkUpgrade = nbt.m_128451_("SilkUpgrade");
			silkUpgrade = Math.max(0, Math.min(MAX_SILK_UPGRADES, silkUpgrade));
			silkheartUpgrade = nbt.m_128451_("silkheaerUpgrade");
			silkheartUpgrade = Math.max(0, Math.min(MAX_SILKHEART_UPGRADES, silkheartUpgrade));
			// The amount is clamped last because its cap depends on the already clamped upgrade
			// count.
			silkResource = Math.max(0, Math.min(getMaxSilk(), silkResource));
		}
	}

	@Mod.EventBusSubscriber
	public static class Provider implements ICapabilitySerializable<Tag> {
		@SubscribeEvent
		public static void attach(AttachCapabilitiesEvent<Entity> event) {
			if (event.getObject() instanceof Player && !(event.getObject() instanceof FakePlayer))
				event.addCapability(new ResourceLocation("cursedfateryu", "overheat_variables"), new Provider());
		}

		private final OverHeatData data = new OverHeatData();
		/**
		 * Each provider holds one data object, and every lookup of SILK_CAPABILITY gets that same
		 * instance; any other capability gets an empty result.
		 */
		private final LazyOptional<OverHeatData> instance = LazyOptional.of(() -> data);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
			return capability == SILK_CAPABILITY ? instance.cast() : LazyOptional.empty();
		}

		@Override
		public Tag serializeNBT() {
			return data.writeNBT();
		}

		@Override
		public void deserializeNBT(Tag nbt) {
			data.readNBT(nbt);
		}
	}

	public static class SilkSyncMessage {
		private final int target;
		/**
		 * The message holds its own copy, so later changes to the player's data do not alter a
		 * message already built.
		 */
		private final OverHeatData data = new OverHeatData();

		public SilkSyncMessage(FriendlyByteBuf buffer) {
			// The tag is read before the entity id, matching the order in buffer, and readNBT
			// clamps the decoded values.
			data.readNBT(buffer.m_130260_());
			target = buffer.readInt();
		}

		public SilkSyncMessage(OverHeatData data, int entityId) {
			this.data.silkResource = data.silkResource;
			this.data.silkUpgrade = data.silkUpgrade;
			this.data.silkheartUpgrade = data.silkheartUpgrade;
			target = entityId;
		}

		public static void buffer(SilkSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_((CompoundTag) message.data.writeNBT());
			buffer.writeInt(message.target);
		}

		public static void handler(SilkSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			context.enqueueWork(() -> {
				// The body runs only off the server side. It looks up the target id in the level
				// held by the Minecraft instance and drops the update when that id is not a
				// player.
				if (!context.getDirection().getReceptionSide().isServer()) {
					Entity entity = Minecraft.m_91087_().f_91073_.m_6815_(message.target);
					Player player = entity instanceof Player ? (Player) entity : null;
					if (player == null) return;

					OverHeatData variables = OverHeatBarVariables.get(player);
					variables.silkResource = message.data.silkResource;
					variables.silkUpgrade = message.data.silkUpgrade;
					variables.silkheartUpgrade = message.data.silkheartUpgrade;
				}
			});
			context.setPacketHandled(true);
		}
	}
}
