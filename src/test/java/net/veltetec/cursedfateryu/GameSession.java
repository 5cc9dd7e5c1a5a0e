/*
 * Creates a temporary game folder and can write a common config into it before the game starts,
 * then runs console lines against that game and captures what they print. Tests read server state
 * through player and count, and the client player through client. The static bar and vars helpers
 * read the mod's per-player data from whichever side's player they are given.
 */
package net.veltetec.cursedfateryu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import standin.game.Console;
import standin.game.Game;

/** The stand-in game started as a player starts it (one per test JVM), driven by console lines. */
final class GameSession {
    final Game game;
    private final Console console;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    GameSession(String commonConfig) {
        try {
            // A fresh folder for each session keeps one session's config from reaching another.
            Path dir = Files.createTempDirectory("cursedfateryu-game");
            if (commonConfig != null) {
                Files.createDirectories(dir.resolve("config"));
                // Written before Game.start so the file is already there when the game starts.
                Files.writeString(dir.resolve("config/cursedfateryu-common.toml"), commonConfig);
            }
            game = Game.start(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // The console prints into out through an auto-flushing UTF-8 stream, and run reads the
        // text back from there.
        console = new Console(game, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    /** Runs the console lines and returns what they printed. */
    String run(String... lines) {
        // Cleared first, so the returned text holds only this call's output.
        out.reset();
        for (String line : lines)
            console.run(line);
        return out.toString(StandardCharsets.UTF_8);
    }

    ServerPlayer player() {
        return game.player;
    }

    Player client() {
        // Looks up the client player on every call, so after a relog or respawn it returns the new
        // object.
        return Minecraft.m_91087_().f_91074_;
    }

    /** How many entities of that class the overworld holds. */
    long count(Class<?> type) {
        long n = 0;
        // Counts only the overworld; entities in other dimensions are not included.
        for (Entity e : game.server.overworld().getAllEntities())
            if (type.isInstance(e))
                n++;
        return n;
    }

    static int bar(Player player) {
        return OverHeatBarVariables.get(player).getBars();
    }

    static CursedfateModVariables.PlayerVariables vars(Entity entity) {
        return CursedfateModVariables.get(entity);
    }
}
