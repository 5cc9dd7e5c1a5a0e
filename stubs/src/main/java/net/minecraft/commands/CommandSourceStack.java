/* Stand-in for Minecraft's CommandSourceStack (1.20.1, SRG names): who runs a command, where, with what permission, and where output goes. */
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import java.util.function.Supplier;

public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                              String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, position, rotation, level, permissionLevel, textName, displayName, server, entity, false);
    }

    private CommandSourceStack(CommandSource source, Vec3 position, Vec2 rotation, ServerLevel level, int permissionLevel,
                               String textName, Component displayName, MinecraftServer server, Entity entity,
                               boolean silent) {
        this.source = source;
        this.position = position;
        this.rotation = rotation;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.displayName = displayName;
        this.server = server;
        this.entity = entity;
        this.silent = silent;
    }

    /** withEntity: the entity becomes @s and names the source. */
    public CommandSourceStack m_81329_(Entity entity) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, entity.m_7755_().getString(),
                entity.m_5446_(), server, entity, silent);
    }

    /** withPosition */
    public CommandSourceStack m_81348_(Vec3 position) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, displayName, server,
                entity, silent);
    }

    /** withLevel */
    public CommandSourceStack m_81327_(ServerLevel level) {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, displayName, server,
                entity, silent);
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(source, position, rotation, level, permissionLevel, textName, displayName, server,
                entity, true);
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) {
            return player;
        }
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getPosition */
    public Vec3 m_81371_() {
        return position;
    }

    /** getEntity (nullable) */
    public Entity m_81373_() {
        return entity;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** Forge's getUnsidedLevel */
    public Level getUnsidedLevel() {
        return level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public Entity getEntity() {
        return entity;
    }

    /**
     * allowLogging is ignored in this stub; in Minecraft, when it is true and the source informs
     * admins, the message also goes to other operators and the server log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        if (source.m_6999_() && !silent) {
            source.m_213846_(message.get());
        }
    }

    /**
     * The message is sent as given, without the red style that Minecraft adds to failures.
     */
    public void sendFailure(Component message) {
        if (source.m_7028_() && !silent) {
            source.m_213846_(message);
        }
    }
}
