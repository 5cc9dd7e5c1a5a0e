/*
 * Stand-in game host: loads the mods as Forge does, starts the integrated server with one operator
 * player, joins the client to it, and carries out what the console asks (ticks, the ability key,
 * relog, respawn, change of dimension). Saved players are kept in memory by name.
 */
package standin.game;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import cursedfate.CursedfateMod;
import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class Game {
    private static Game instance;
    public final MinecraftServer server;
    public ServerPlayer player;
    private final Map<String, CompoundTag> saves = new HashMap<>();

    private Game(Path gameDir) {
        instance = this;
        ModLoader.loadMods(gameDir);
        server = new MinecraftServer();
        ModLoader.serverStarting(server);
        server.op("Dev");
        player = login("Dev", null);
    }

    /** Loads the mods and starts a world with the operator player "Dev". */
    public static Game start(Path gameDir) {
        return new Game(gameDir);
    }

    public static Game get() {
        return instance;
    }

    private ServerPlayer login(String name, ServerLevel level) {
        ServerPlayer p = new ServerPlayer(server, level != null ? level : server.overworld(), name);
        CompoundTag saved = saves.remove(name);
        if (saved != null)
            p.load(saved);
        else
            p.m_6034_(0.5, 0, 0.5);
        p.m_9236_().addEntity(p);
        server.getPlayers().add(p);
        Minecraft.m_91087_().joinWorld(p.m_19879_(), name);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    /** One game tick: the server's levels, then the client. */
    public void tick() {
        server.tick();
        Minecraft.m_91087_().tick();
    }

    /** Saves the player, logs it out and logs it in again from the save. */
    public void relog() {
        saves.put(player.getScoreboardName(), player.saveWithoutId(new CompoundTag()));
        player.m_9236_().removeEntity(player);
        server.getPlayers().remove(player);
        player = login(player.getScoreboardName(), (ServerLevel) player.m_9236_());
    }

    /** The player dies (its capabilities invalidated, as Forge does) and respawns as a new ServerPlayer with the same id, cloned from the old one. */
    public void respawn() {
        ServerPlayer old = player;
        old.setHealth(0);
        old.m_9236_().removeEntity(old);
        old.invalidateCaps();
        server.getPlayers().remove(old);
        ServerPlayer fresh = new ServerPlayer(server, server.overworld(), old.getScoreboardName());
        fresh.setId(old.m_19879_());
        fresh.m_6034_(0.5, 0, 0.5);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, true));
        server.overworld().addEntity(fresh);
        server.getPlayers().add(fresh);
        player = fresh;
        Minecraft.m_91087_().joinWorld(fresh.m_19879_(), fresh.getScoreboardName());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh));
    }

    /** Moves the player between the overworld and the nether; the client gets a new level. */
    public void changeDimension() {
        ServerLevel from = player.m_284548_();
        ServerLevel to = from == server.overworld() ? server.nether() : server.overworld();
        from.removeEntity(player);
        to.addEntity(player);
        Minecraft.m_91087_().joinWorld(player.m_19879_(), player.getScoreboardName());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
    }

    public void hold(int slot) {
        CursedfateMod.pressAbilityKey(player, slot);
    }

    public void release() {
        CursedfateMod.releaseAbilityKey(player);
    }

    public TargetDummy spawn(double x, double y, double z) {
        TargetDummy dummy = new TargetDummy(player.m_9236_());
        dummy.m_6034_(x, y, z);
        player.m_9236_().addEntity(dummy);
        return dummy;
    }
}
