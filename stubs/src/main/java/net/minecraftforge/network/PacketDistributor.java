/*
 * Stand-in for Forge's PacketDistributor: picks which server players a packet goes to. PLAYER is one
 * player; TRACKING_ENTITY_AND_SELF is every player in the entity's server level (all of them track it).
 */
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER =
            new PacketDistributor<>(player -> List.of(player), NetworkDirection.PLAY_TO_CLIENT);

    /**
     * Forge instead asks the chunk tracker, reaching only players tracking the entity plus the
     * entity itself.
     */
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>(entity ->
            entity.m_9236_() instanceof ServerLevel level ? new ArrayList<>(level.players()) : List.of(),
            NetworkDirection.PLAY_TO_CLIENT);

    private final Function<T, List<ServerPlayer>> players;
    private final NetworkDirection direction;

    public PacketDistributor(Function<T, List<ServerPlayer>> players, NetworkDirection direction) {
        this.players = players;
        this.direction = direction;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(players.apply(input.get()), direction);
    }

    /**
     * Forge's PacketTarget wraps a packet-sending consumer; this one only holds the chosen
     * players.
     */
    public static class PacketTarget {
        private final List<ServerPlayer> players;
        private final NetworkDirection direction;

        public PacketTarget(List<ServerPlayer> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> players() {
            return players;
        }

        public NetworkDirection direction() {
            return direction;
        }
    }
}
