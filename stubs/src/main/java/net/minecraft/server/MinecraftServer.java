/*
 * Stand-in for Minecraft's integrated MinecraftServer (1.20.1, SRG names): two dimensions, the
 * players, the operators and the command dispatcher. The server console source prints to stdout.
 */
package net.minecraft.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final Commands commands = new Commands();
    private final ServerLevel overworld = new ServerLevel(this, "overworld");
    /**
     * Only the overworld and nether exist here; Minecraft also has the end.
     */
    private final ServerLevel nether = new ServerLevel(this, "the_nether");
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Set<String> operators = new HashSet<>();
    private final CommandSource console = new CommandSource() {
        public void m_213846_(Component message) {
            System.out.println("[Server] " + message.getString());
        }

        public boolean m_6999_() {
            return true;
        }

        public boolean m_7028_() {
            return true;
        }

        public boolean m_6102_() {
            return true;
        }
    };

    public Commands m_129892_() {
        return commands;
    }

    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(console, Vec3.f_82478_, new Vec2(0, 0), overworld, 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerLevel nether() {
        return nether;
    }

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /**
     * Matches names exactly; Minecraft's lookup ignores case.
     */
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players)
            if (p.getScoreboardName().equals(name))
                return p;
        return null;
    }

    public void op(String name) {
        operators.add(name);
    }

    /** Operators have level 4, as in a single-player world with cheats. */
    public int getPermissionLevel(ServerPlayer player) {
        return operators.contains(player.getScoreboardName()) ? 4 : 0;
    }

    public void tick() {
        overworld.tick();
        nether.tick();
    }
}
