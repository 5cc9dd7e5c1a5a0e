/* Stand-in for the effects mod behind the `photon` command: `photon fx <id> entity <selector>
 * <9 numbers> <int> <bool> <bool> [mode]` checks the line, finds the entity and records the effect it
 * would play ("photon:<id> at <name>#<entity id> [mode]"); a malformed line fails, and is recorded as
 * "FAILED <reason>: <line>" too, since the callers' command sources are silent. */
package standin.photon;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;

public class PhotonCommand {
    private static final List<String> LOG = new ArrayList<>();

    public static void init() {
        MinecraftForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> register(event.getDispatcher()));
    }

    public static List<String> log() {
        return LOG;
    }

    private static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.m_82127_("photon").requires(s -> s.m_6761_(2))
                .then(Commands.m_82127_("fx")
                        .then(Commands.m_82129_("args", StringArgumentType.greedyString())
                                .executes(PhotonCommand::fx))));
    }

    private static int fx(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        String line = StringArgumentType.getString(ctx, "args");
        try {
            String[] t = line.trim().split(" +");
            if (t.length != 15 && t.length != 16) throw new CommandSyntaxException("Expected 15 or 16 words, got " + t.length);
            if (!t[0].matches("[a-z0-9_.-]+:[a-z0-9_./-]+")) throw new CommandSyntaxException("Bad effect id " + t[0]);
            if (!t[1].equals("entity")) throw new CommandSyntaxException("Expected 'entity', got " + t[1]);
            for (int i = 3; i < 12; i++) number(t[i]);
            try {
                Integer.parseInt(t[12]);
            } catch (NumberFormatException e) {
                throw new CommandSyntaxException("Expected an integer, got " + t[12]);
            }
            bool(t[13]);
            bool(t[14]);
            if (t.length == 16 && !t[15].matches("[a-z_]+")) throw new CommandSyntaxException("Bad mode " + t[15]);
            List<Entity> found = EntityArgument.m_91449_().parse(new StringReader(t[2])).find(ctx.getSource());
            if (found.isEmpty()) throw new CommandSyntaxException("No entity was found");
            Entity entity = found.get(0);
            LOG.add(t[0] + " at " + entity.m_7755_().getString() + "#" + entity.m_19879_() + (t.length == 16 ? " " + t[15] : ""));
            return 1;
        } catch (CommandSyntaxException e) {
            LOG.add("FAILED " + e.getMessage() + ": photon fx " + line);
            throw e;
        }
    }

    private static void number(String text) throws CommandSyntaxException {
        try {
            double value = Double.parseDouble(text);
            if (!Double.isFinite(value) || !text.matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new CommandSyntaxException("Expected a number, got " + text);
        }
    }

    private static void bool(String text) throws CommandSyntaxException {
        if (!text.equals("true") && !text.equals("false")) throw new CommandSyntaxException("Expected true or false, got " + text);
    }
}
