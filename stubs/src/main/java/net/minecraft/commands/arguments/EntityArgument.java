/* Stand-in for Minecraft's EntityArgument (1.20.1, SRG names): an entity selector (@s, @p, @a, @e or a player name), resolved against the source when read. */
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.ArrayList;
import java.util.List;

public class EntityArgument implements ArgumentType<EntityArgument.Selector> {
    private final boolean single;
    private final boolean playersOnly;

    /** A parsed selector: "@s", "@p", "@a", "@e" or a player name. */
    public record Selector(String text, boolean playersOnly) {
        public List<Entity> find(CommandSourceStack source) {
            MinecraftServer server = source.getServer();
            ServerLevel level = source.getLevel() != null ? source.getLevel() : server.overworld();
            List<Entity> found = new ArrayList<>();
            switch (text) {
                case "@s" -> {
                    if (source.getEntity() != null) {
                        found.add(source.getEntity());
                    }
                }
                case "@p" -> {
                    ServerPlayer nearest = null;
                    for (ServerPlayer player : level.players()) {
                        if (nearest == null || player.m_20182_().m_82557_(source.m_81371_())
                                < nearest.m_20182_().m_82557_(source.m_81371_())) {
                            nearest = player;
                        }
                    }
                    if (nearest != null) {
                        found.add(nearest);
                    }
                }
                case "@a" -> found.addAll(server.getPlayers());
                // Only the source's level, or the overworld when it has none, is searched; in
                // Minecraft, @e without arguments covers every loaded dimension and skips dead
                // entities.
                case "@e" -> {
                    for (Entity entity : level.getAllEntities()) {
                        if (!entity.m_213877_()) {
                            found.add(entity);
                        }
                    }
                }
                // Only a player name is looked up here; Minecraft also accepts an entity UUID.
                default -> {
                    ServerPlayer player = server.getPlayerByName(text);
                    if (player != null) {
                        found.add(player);
                    }
                }
            }
            if (playersOnly) {
                found.removeIf(e -> !(e instanceof ServerPlayer));
            }
            return found;
        }
    }

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** player() */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** entity() */
    public static EntityArgument m_91449_() {
        return new EntityArgument(true, false);
    }

    @Override
    public Selector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // Only s, p, a and e are known, and anything but a space after the kind is rejected,
            // so @r and bracketed arguments such as @e[type=pig] fail here, while Minecraft
            // accepts both.
            if ("spae".indexOf(kind) < 0 || reader.canRead() && reader.peek() != ' ') {
                reader.setCursor(start);
                throw reader.error("Unknown selector type '" + reader.getRemaining().split(" ")[0] + "'");
            }
            if (single && (kind == 'a' || kind == 'e')) {
                reader.setCursor(start);
                throw reader.error(playersOnly
                        ? "Only one player is allowed, but the provided selector allows more than one"
                        : "Only one entity is allowed, but the provided selector allows more than one");
            }
            if (playersOnly && kind == 'e') {
                reader.setCursor(start);
                throw reader.error("Only players may be affected by this command, but the provided selector includes entities");
            }
            return new Selector("@" + kind, playersOnly);
        }
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) {
            throw reader.error("Invalid name or UUID");
        }
        return new Selector(name, playersOnly);
    }

    /** getEntity */
    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_91461_(context, name).get(0);
    }

    /** getEntities */
    public static List<Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Selector.class).find(context.getSource());
        if (found.isEmpty()) {
            throw new CommandSyntaxException("No entity was found");
        }
        return found;
    }
}
