/* Stand-in for the base mod's player variables (cursedfate.network.CursedfateModVariables): a
 * capability on every player, saved with the player, copied on clone, and sent to the client's copy
 * as NBT over the base mod's own channel cursedfate:variables. */
package cursedfate.network;

import java.lang.reflect.Field;
import java.util.Objects;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("cursedfate", "variables"), () -> "1", "1"::equals, "1"::equals);

    public static void init(IEventBus modBus) {
        modBus.addListener(RegisterCapabilitiesEvent.class, event -> event.register(PlayerVariables.class));
        CHANNEL.messageBuilder(PlayerVariablesSyncMessage.class, 0, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(PlayerVariablesSyncMessage::buffer)
                .decoder(PlayerVariablesSyncMessage::new)
                .consumerMainThread(PlayerVariablesSyncMessage::handler)
                .add();
        MinecraftForge.EVENT_BUS.register(EventHandlers.class);
    }

    /** The entity's variables, or null when it has none (not a player). */
    public static PlayerVariables get(Entity entity) {
        return entity == null ? null : entity.getCapability(PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    public static class EventHandlers {
        @SubscribeEvent
        public static void attach(AttachCapabilitiesEvent<Entity> event) {
            if (event.getObject() instanceof Player)
                event.addCapability(new ResourceLocation("cursedfate", "player_variables"), new Provider());
        }

        @SubscribeEvent
        public static void clonePlayer(PlayerEvent.Clone event) {
            event.getOriginal().reviveCaps();
            PlayerVariables original = get(event.getOriginal());
            PlayerVariables clone = get(event.getEntity());
            if (original != null && clone != null)
                clone.readNBT(original.writeNBT());
            event.getOriginal().invalidateCaps();
        }

        @SubscribeEvent
        public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
            sync(event.getEntity());
        }

        @SubscribeEvent
        public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
            sync(event.getEntity());
        }

        @SubscribeEvent
        public static void onDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
            sync(event.getEntity());
        }

        private static void sync(Entity entity) {
            PlayerVariables vars = get(entity);
            if (vars != null) vars.syncPlayerVariables(entity);
        }
    }

    public static class PlayerVariables {
        public String Technique = "";
        public String Menu = "";
        public String CursedEnergyColour = "blue";
        public double CursedEnegry = 100;
        public double CursedEnegryMax = 1000;
        public double Output = 0;
        public double AbilityToBind = 0;
        public double AbilityNumHeld = 0;
        /** The slot whose key went down last; cooldowns set after its release go to it. */
        public double AbilityLastHeld = 0;
        public double InnateDamageBoost = 0;
        public double abilitycooldown1 = 0;
        public double abilitycooldown2 = 0;
        public double abilitycooldown3 = 0;
        public double abilitycooldown4 = 0;
        public double abilitycooldown5 = 0;
        public double abilitycooldown6 = 0;
        public boolean MaximumOutput = false;
        public boolean Flow = false;
        public boolean Chant = false;
        public double Ability1Type = 0;
        public double Ability2Type = 0;
        public double Ability3Type = 0;
        public double Ability4Type = 0;
        public double Ability5Type = 0;
        public double Ability6Type = 0;
        public String Ability1Name = "";
        public String Ability2Name = "";
        public String Ability3Name = "";
        public String Ability4Name = "";
        public String Ability5Name = "";
        public String Ability6Name = "";

        public void syncPlayerVariables(Entity entity) {
            if (entity instanceof ServerPlayer player)
                CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new PlayerVariablesSyncMessage(writeNBT()));
        }

        /** Every public field, under its own name. */
        public Tag writeNBT() {
            CompoundTag nbt = new CompoundTag();
            try {
                for (Field field : PlayerVariables.class.getFields()) {
                    if (field.getType() == String.class) nbt.putString(field.getName(), (String) field.get(this));
                    else if (field.getType() == double.class) nbt.m_128347_(field.getName(), field.getDouble(this));
                    else if (field.getType() == boolean.class) nbt.m_128379_(field.getName(), field.getBoolean(this));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return nbt;
        }

        public void readNBT(Tag tag) {
            if (!(tag instanceof CompoundTag nbt)) return;
            try {
                for (Field field : PlayerVariables.class.getFields()) {
                    if (!nbt.contains(field.getName())) continue;
                    if (field.getType() == String.class) field.set(this, nbt.getString(field.getName()));
                    else if (field.getType() == double.class) field.setDouble(this, nbt.m_128459_(field.getName()));
                    else if (field.getType() == boolean.class) field.setBoolean(this, nbt.m_128471_(field.getName()));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }

        /** "name=value, ..." for each public field whose value differs in other. */
        public String changesTo(PlayerVariables other) {
            StringBuilder text = new StringBuilder();
            try {
                for (Field field : PlayerVariables.class.getFields()) {
                    if (!Objects.equals(field.get(this), field.get(other)))
                        text.append(text.length() == 0 ? "" : ", ").append(field.getName()).append('=').append(field.get(other));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return text.toString();
        }

        public double getCooldown(int slot) {
            return switch (slot) {
                case 1 -> abilitycooldown1;
                case 2 -> abilitycooldown2;
                case 3 -> abilitycooldown3;
                case 4 -> abilitycooldown4;
                case 5 -> abilitycooldown5;
                case 6 -> abilitycooldown6;
                default -> 0;
            };
        }

        public void setCooldown(int slot, double seconds) {
            switch (slot) {
                case 1 -> abilitycooldown1 = seconds;
                case 2 -> abilitycooldown2 = seconds;
                case 3 -> abilitycooldown3 = seconds;
                case 4 -> abilitycooldown4 = seconds;
                case 5 -> abilitycooldown5 = seconds;
                case 6 -> abilitycooldown6 = seconds;
                default -> { }
            }
        }

        public void setAbility(int slot, double type, String name) {
            switch (slot) {
                case 1 -> { Ability1Type = type; Ability1Name = name; }
                case 2 -> { Ability2Type = type; Ability2Name = name; }
                case 3 -> { Ability3Type = type; Ability3Name = name; }
                case 4 -> { Ability4Type = type; Ability4Name = name; }
                case 5 -> { Ability5Type = type; Ability5Name = name; }
                case 6 -> { Ability6Type = type; Ability6Name = name; }
                default -> throw new IllegalArgumentException("No ability slot " + slot);
            }
        }

        public String getAbilityName(int slot) {
            return switch (slot) {
                case 1 -> Ability1Name;
                case 2 -> Ability2Name;
                case 3 -> Ability3Name;
                case 4 -> Ability4Name;
                case 5 -> Ability5Name;
                case 6 -> Ability6Name;
                default -> "";
            };
        }
    }

    public static class Provider implements ICapabilitySerializable<Tag> {
        private final PlayerVariables data = new PlayerVariables();
        private final LazyOptional<PlayerVariables> instance = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            return capability == PLAYER_VARIABLES_CAPABILITY ? instance.cast() : LazyOptional.empty();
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

    public static class PlayerVariablesSyncMessage {
        private final CompoundTag data;
        /** Filled in on the client: the variables this message changed (for the client's log). */
        private String changes = "";

        public PlayerVariablesSyncMessage(Tag data) {
            this.data = (CompoundTag) data;
        }

        public PlayerVariablesSyncMessage(FriendlyByteBuf buffer) {
            this.data = buffer.m_130260_();
        }

        public static void buffer(PlayerVariablesSyncMessage message, FriendlyByteBuf buffer) {
            buffer.m_130079_(message.data);
        }

        public static void handler(PlayerVariablesSyncMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
            NetworkEvent.Context context = contextSupplier.get();
            context.enqueueWork(() -> {
                if (context.getDirection().getReceptionSide().isServer()) return;
                PlayerVariables vars = get(Minecraft.m_91087_().f_91074_);
                if (vars == null) return;
                PlayerVariables old = new PlayerVariables();
                old.readNBT(vars.writeNBT());
                vars.readNBT(message.data);
                message.changes = old.changesTo(vars);
            });
            context.setPacketHandled(true);
        }

        @Override
        public String toString() {
            return "PlayerVariablesSyncMessage{" + changes + "}";
        }
    }
}
