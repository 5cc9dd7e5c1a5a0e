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
	 * With these values the overheat cap is always 3: getMaxBars gives 3 + 0 * 0, and both upgrade
	 * counts clamp to 0.
	 */
	public static final int BASE_MAX_OVERHEAT = 3;
	public static final int BARS_PER_UPGRADE = 0;
	public static final int MAX_BAR_UPGRADES = 0;
	public static final int BASE_RECHARGE = 0;
	public static final int MAX_RECHARGE_UPGRADES = 0;

	@SubscribeEvent
	public static void setup(FMLCommonSetupEvent event) {
		cursedfateryuMod.addNetworkMessage(BarSyncMessage.class, BarSyncMessage::buffer, BarSyncMessage::new, BarSyncMessage::handler);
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

			clone.bars = original.bars;
			clone.barUpgrade = original.barUpgrade;
			clone.rechargeUpgrade = original.rechargeUpgrade;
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
		return player.getCapability(OVERHEAT_CAPABILITY, null).orElseGet(OverHeatData::new);
	}

	public static final Capability<OverHeatData> OVERHEAT_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

	public static class OverHeatData {
		public int bars = 0;
		public int barUpgrade = 0;
		public int rechargeUpgrade = 0;

		public int getRechargeUpgrade() {
			return Math.max(0, Math.min(MAX_RECHARGE_UPGRADES, rechargeUpgrade));
		}

		public void setRechargeUpgrade(int upgrades) {
			this.rechargeUpgrade = Math.max(0, Math.min(MAX_RECHARGE_UPGRADES, upgrades));
		}

		public int getMaxRegen() {
			return BASE_RECHARGE + getRechargeUpgrade();
		}

		public int getBarUpgrade() {
			return Math.max(0, Math.min(MAX_BAR_UPGRADES, barUpgrade));
		}

		public void setBarUpgrade(int upgrades) {
			this.barUpgrade = Math.max(0, Math.min(MAX_BAR_UPGRADES, upgrades));
			// Lowers a stored amount that now exceeds the new cap, so the amount stays within the
			// cap after an upgrade change.
			if (this.bars > getMaxBars()) {
				this.bars = getMaxBars();
			}
		}

		public int getMaxBars() {
			return BASE_MAX_OVERHEAT + (getBarUpgrade() * BARS_PER_UPGRADE);
		}

		public int getBars() {
			// Also clamps on read, so direct writes to bars still read back within
			// 0..getMaxBars; for example, a stored 7 reads as 3.
			return Math.max(0, Math.min(getMaxBars(), bars));
		}

		public void setBars(int value) {
			bars = Math.max(0, Math.min(getMaxBars(), value));
		}

		public void addBars(int amount) {
			// Zero or negative amounts are ignored. setBars then clamps the sum, so adding 5 to 2
			// stores 3.
			if (amount <= 0) return;
			setBars(bars + amount);
		}

		public void removeBars(int amount) {
			if (amount <= 0) return;
			setBars(bars - amount);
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
			nbt.m_128405_("OverHeatResource", bars);
			nbt.m_128405_("SilkUpgrade", barUpgrade);
			nbt.m_128405_("silkheaerUpgrade", rechargeUpgrade);
			return nbt;
		}

		public void readNBT(Tag tag) {
			if (!(tag instanceof CompoundTag nbt)) return;
			bars = nbt.m_128451_("OverHeatResource");
			barUpgrade = nbt.m_128451_("SilkUpgrade");
			barUpgrade = Math.max(0, Math.min(MAX_BAR_UPGRADES, barUpgrade));
			rechargeUpgrade = nbt.m_128451_("silkheaerUpgrade");
			rechargeUpgrade = Math.max(0, Math.min(MAX_RECHARGE_UPGRADES, rechargeUpgrade));
			// The amount is clamped last because its cap depends on the already clamped upgrade
			// count.
			bars = Math.max(0, Math.min(getMaxBars(), bars));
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
		 * Each provider holds one data object, and every lookup of OVERHEAT_CAPABILITY gets that same
		 * instance; any other capability gets an empty result.
		 */
		private final LazyOptional<OverHeatData> instance = LazyOptional.of(() -> data);

		@Override
		public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
			return capability == OVERHEAT_CAPABILITY ? instance.cast() : LazyOptional.empty();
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

	public static class BarSyncMessage {
		private final int target;
		/**
		 * The message holds its own copy, so later changes to the player's data do not alter a
		 * message already built.
		 */
		private final OverHeatData data = new OverHeatData();

		public BarSyncMessage(FriendlyByteBuf buffer) {
			// The tag is read before the entity id, matching the order in buffer, and readNBT
			// clamps the decoded values.
			data.readNBT(buffer.m_130260_());
			target = buffer.readInt();
		}

		public BarSyncMessage(OverHeatData data, int entityId) {
			this.data.bars = data.bars;
			this.data.barUpgrade = data.barUpgrade;
			this.data.rechargeUpgrade = data.rechargeUpgrade;
			target = entityId;
		}

		public static void buffer(BarSyncMessage message, FriendlyByteBuf buffer) {
			buffer.m_130079_((CompoundTag) message.data.writeNBT());
			buffer.writeInt(message.target);
		}

		public static void handler(BarSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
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
					variables.bars = message.data.bars;
					variables.barUpgrade = message.data.barUpgrade;
					variables.rechargeUpgrade = message.data.rechargeUpgrade;
				}
			});
			context.setPacketHandled(true);
		}
	}
}
