/*
 * Stand-in game console: starts the game (mods loaded as Forge does, one world, operator "Dev") and
 * reads lines from standard input. See README.md for the lines it understands.
 */
package standin.game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;

import cursedfate.CursedfateMod;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;
import standin.photon.PhotonCommand;

public class Console {
    private final Game game;
    private final PrintStream out;
    private int chatSeen;
    private int receivedSeen;

    public Console(Game game, PrintStream out) {
        this.game = game;
        this.out = out;
    }

    public static void main(String[] args) throws Exception {
        Game game = Game.start(Path.of(args.length > 0 ? args[0] : "."));
        Console console = new Console(game, System.out);
        System.out.println("Stand-in game ready: " + ModLoader.loadedMods() + ", player " + game.player.getScoreboardName());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null;) {
            if (line.isBlank())
                continue;
            System.out.println("> " + line);
            if (!console.run(line.trim()))
                break;
        }
    }

    /** Carries out one console line; false for quit. */
    public boolean run(String line) {
        String[] a = line.split("\\s+");
        ServerPlayer p = game.player;
        try {
            switch (a[0]) {
                case "quit" -> {
                    return false;
                }
                case "tick" -> {
                    int n = a.length > 1 ? Integer.parseInt(a[1]) : 1;
                    for (int i = 0; i < n; i++)
                        game.tick();
                }
                case "hold" -> game.hold(Integer.parseInt(a[1]));
                case "release" -> game.release();
                case "crouch" -> p.setShiftKeyDown(a[1].equals("on"));
                case "look" -> {
                    p.m_146922_(Float.parseFloat(a[1]));
                    p.m_146926_(Float.parseFloat(a[2]));
                }
                case "set" -> CursedfateMod.setVariable(p, a[1], line.substring(line.indexOf(a[1]) + a[1].length()).trim());
                case "spawn" -> out.println("spawned " + game.spawn(Double.parseDouble(a[1]), Double.parseDouble(a[2]),
                        Double.parseDouble(a[3])));
                case "hurt" -> p.m_6469_(p.m_269291_().generic(), Float.parseFloat(a[1]));
                case "status" -> status();
                case "hud" -> Minecraft.m_91087_().renderHud().forEach(out::println);
                case "menu" -> out.println(AbilityReturnDescrisionProcedure.execute(Minecraft.m_91087_().f_91074_,
                        Double.parseDouble(a[1])));
                case "relog" -> game.relog();
                case "respawn" -> game.respawn();
                case "dimension" -> game.changeDimension();
                default -> {
                    if (!line.startsWith("/"))
                        out.println("unknown console line: " + line);
                    else
                        p.m_20194_().m_129892_().m_230957_(p.createCommandSourceStack(), line);
                }
            }
        } catch (RuntimeException e) {
            out.println("error: " + e);
        }
        flush();
        return true;
    }

    /** Prints what the player was told and what the client received since the last line. */
    private void flush() {
        List<String> chat = game.player.chat;
        if (chatSeen > chat.size())
            chatSeen = 0;
        for (; chatSeen < chat.size(); chatSeen++)
            out.println("[chat] " + chat.get(chatSeen));
        List<String> received = Minecraft.m_91087_().received();
        for (; receivedSeen < received.size(); receivedSeen++)
            out.println("[client received] " + received.get(receivedSeen));
    }

    private void status() {
        ServerPlayer p = game.player;
        Player client = Minecraft.m_91087_().f_91074_;
        out.println("player " + describe(p) + " in " + p.m_284548_().dimension() + (p.m_6047_() ? " crouching" : ""));
        out.println("  data: " + p.getPersistentData());
        out.println("  server caps: " + p.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getCompound("ForgeCaps"));
        if (client != null)
            out.println("  client caps: " + client.saveWithoutId(new net.minecraft.nbt.CompoundTag()).getCompound("ForgeCaps"));
        for (ServerLevel level : List.of(game.server.overworld(), game.server.nether())) {
            for (Entity e : level.getAllEntities())
                if (e != p)
                    out.println("entity " + describe(e) + " in " + level.dimension());
            out.println(level.dimension() + ": blocks broken " + level.blocksBroken + ", sounds " + level.sounds.size());
        }
        if (client != null)
            out.println("client animation layers: " + PlayerAnimationAccess.describe(client));
        List<String> photon = PhotonCommand.log();
        out.println("photon effects: " + photon.size()
                + (photon.isEmpty() ? "" : ", last: " + photon.get(photon.size() - 1)));
    }

    private static String describe(Entity e) {
        StringBuilder s = new StringBuilder(e + " at " + e.m_20182_() + " motion " + e.m_20184_()
                + String.format(" yaw %.1f pitch %.1f", e.m_146908_(), e.m_146909_()));
        if (e instanceof LivingEntity l) {
            s.append(String.format(" health %.1f/%.1f", l.getHealth(), l.getMaxHealth()));
            for (MobEffectInstance i : l.getActiveEffects())
                s.append(" effect ").append(ForgeRegistries.MOB_EFFECTS.getKey(i.getEffect())).append(" amp ")
                        .append(i.m_19564_()).append(" for ").append(i.getDuration());
        }
        return s.toString();
    }
}
