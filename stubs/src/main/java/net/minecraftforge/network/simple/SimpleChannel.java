/*
 * Stand-in for Forge's SimpleChannel: messages registered by index with an encoder, a decoder and a
 * handler. send() really encodes (index byte, then the encoder) and, for each target player the
 * client is logged in as, decodes a fresh message from the bytes and runs its handler there.
 */
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/**
 * Forge's channel also has sendToServer and sendTo; only send exists here.
 */
public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
                              Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Message<?>> byIndex = new TreeMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions,
                         Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index) {
        return new MessageBuilder<>(this, type, index, null);
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        add(new Message<>(index, type, null, encoder, decoder, handler));
    }

    private void add(Message<?> msg) {
        if (msg.index() < 0 || msg.index() > 255) {
            throw new IllegalArgumentException("Message index " + msg.index() + " out of range on " + name);
        }
        if (byIndex.containsKey(msg.index())) {
            throw new IllegalArgumentException("Message index " + msg.index() + " already used on " + name);
        }
        if (find(msg.type()) != null) {
            throw new IllegalArgumentException("Message " + msg.type().getName() + " already registered on " + name);
        }
        if (msg.encoder() == null || msg.decoder() == null || msg.handler() == null) {
            throw new IllegalArgumentException("Message " + msg.type().getName() + " needs encoder, decoder and consumer");
        }
        byIndex.put(msg.index(), msg);
    }

    private Message<?> find(Class<?> type) {
        for (Message<?> m : byIndex.values()) {
            if (m.type() == type) {
                return m;
            }
        }
        return null;
    }

    public List<Class<?>> messageTypes() {
        List<Class<?>> out = new ArrayList<>();
        for (Message<?> m : byIndex.values()) {
            out.add(m.type());
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> reg = (Message<M>) find(message.getClass());
        if (reg == null) {
            throw new IllegalArgumentException("Message " + message.getClass().getName() + " is not registered on " + name);
        }
        if (reg.direction() != null && reg.direction() != target.direction()) {
            throw new IllegalStateException("Message " + message.getClass().getName() + " on " + name
                    + " is registered for " + reg.direction() + ", not " + target.direction());
        }
        // Forge compares these predicates with the other side's version during the login handshake
        // and does not recheck on send; here each send tests the channel's own version.
        if (!clientAcceptedVersions.test(version) || !serverAcceptedVersions.test(version)) {
            throw new IllegalStateException("Channel " + name + " refuses its own protocol version " + version);
        }
        FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
        out.writeByte(reg.index());
        reg.encoder().accept(message, out);
        ByteBuf raw = out.unwrap();
        byte[] bytes = new byte[raw.readableBytes()];
        raw.getBytes(raw.readerIndex(), bytes);

        if (target.direction() != NetworkDirection.PLAY_TO_CLIENT) {
            return; // only the client end is played out here
        }
        // Forge delivers to every target player's connection; this loop runs the handler only for
        // targets the local client is, so other players receive nothing.
        for (ServerPlayer player : target.players()) {
            if (Minecraft.m_91087_().isLocalPlayer(player)) {
                Object received = receive(bytes, NetworkDirection.PLAY_TO_CLIENT);
                Minecraft.m_91087_().onMessageReceived(name, received);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <M> M receive(byte[] bytes, NetworkDirection direction) {
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = in.readByte() & 0xFF;
        Message<M> reg = (Message<M>) byIndex.get(index);
        if (reg == null) {
            // Forge logs an invalid discriminator byte and drops the packet; this stub throws
            // instead.
            throw new IllegalStateException("Unknown message index " + index + " on " + name);
        }
        M message = reg.decoder().apply(in);
        if (in.readableBytes() > 0) {
            System.err.println("[network] " + name + ": " + in.readableBytes() + " bytes left after decoding "
                    + reg.type().getName());
        }
        NetworkEvent.Context context = new NetworkEvent.Context(direction);
        reg.handler().accept(message, () -> context);
        return message;
    }

    /**
     * Forge's builder also offers consumerNetworkThread, which runs the handler on the network
     * thread; only the main-thread form exists here.
     */
    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        private MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler is run on the main thread and the packet marked handled afterwards. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            channel.add(new Message<>(index, type, direction, encoder, decoder, consumer));
        }
    }
}
