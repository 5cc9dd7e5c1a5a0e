/*
 * Stand-in for Minecraft's ServerPlayer (1.20.1, SRG names): the server's player. What it is sent as
 * a system message is kept in chat, which the console prints.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public final List<String> chat = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    public ServerLevel m_284548_() {
        return (ServerLevel) m_9236_();
    }

    @Override
    public void m_213846_(Component message) {
        // Unlike Minecraft, which sends the message to the player's client, this stub only appends
        // its text to chat.
        chat.add(message.getString());
    }

    @Override
    public boolean m_6999_() {
        return true;
    }

    @Override
    public boolean m_7028_() {
        return true;
    }

    @Override
    public boolean m_6102_() {
        return true;
    }

    public void m_6021_(double x, double y, double z) {
        m_6034_(x, y, z);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_20182_(), m_20155_(), m_284548_(), server.getPermissionLevel(this),
                getScoreboardName(), m_5446_(), server, this);
    }
}
