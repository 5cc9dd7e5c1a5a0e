/* Stand-in for the base mod `cursedfate` (its main class; not an @Mod here: the loader calls init).
 * Registers its effects, player variables, commands and the ability cooldown countdown, and carries
 * its ability key (AbilityNumHeld is the held slot, 0 when none) and the setting of its variables. */
package cursedfate;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables;
import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.AbilityCooldownSetProcedure;
import java.lang.reflect.Field;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;

public class CursedfateMod {
    public static final String MODID = "cursedfate";

    public static void init(IEventBus modBus) {
        CursedfateModMobEffects.REGISTRY.register(modBus);
        CursedfateModVariables.init(modBus);
        MinecraftForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, event -> registerCommands(event.getDispatcher()));
        MinecraftForge.EVENT_BUS.addListener(TickEvent.PlayerTickEvent.class, CursedfateMod::onPlayerTick);
    }

    /** The key of slot 1..6 goes down: AbilityNumHeld becomes the slot (another held key is released first);
     * while the slot's cooldown runs, the key does nothing. */
    public static void pressAbilityKey(ServerPlayer player, int slot) {
        PlayerVariables vars = CursedfateModVariables.get(player);
        if (vars == null || vars.getCooldown(slot) > 0) return;
        if (vars.AbilityNumHeld != 0) releaseAbilityKey(player);
        vars.AbilityNumHeld = slot;
        vars.AbilityLastHeld = slot;
        vars.syncPlayerVariables(player);
    }

    /** The held key goes up: AbilityNumHeld 0 and simpleCheck removed from the player's persistent data. */
    public static void releaseAbilityKey(ServerPlayer player) {
        PlayerVariables vars = CursedfateModVariables.get(player);
        if (vars == null) return;
        vars.AbilityNumHeld = 0;
        player.getPersistentData().m_128473_("simpleCheck");
        vars.syncPlayerVariables(player);
    }

    /** Sets one public player variable from text, parsed by the field's type, and syncs. */
    public static void setVariable(ServerPlayer player, String name, String value) {
        PlayerVariables vars = CursedfateModVariables.get(player);
        if (vars == null) throw new IllegalStateException(player.getScoreboardName() + " has no variables");
        try {
            Field field = PlayerVariables.class.getField(name);
            if (field.getType() == String.class) {
                field.set(vars, value);
            } else if (field.getType() == double.class) {
                field.setDouble(vars, Double.parseDouble(value));
            } else if (field.getType() == boolean.class) {
                if (!value.equals("true") && !value.equals("false"))
                    throw new IllegalArgumentException("Not true or false: " + value);
                field.setBoolean(vars, Boolean.parseBoolean(value));
            }
        } catch (NoSuchFieldException e) {
            throw new IllegalArgumentException("Unknown variable: " + name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        vars.syncPlayerVariables(player);
    }

    /** Server side: every 20 ticks each ability cooldown goes down by one second. */
    private static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        PlayerVariables vars = CursedfateModVariables.get(player);
        if (vars == null) return;
        if (player.f_19797_ % 20 != 0) return;
        boolean changed = false;
        for (int slot = 1; slot <= 6; slot++) {
            double cooldown = vars.getCooldown(slot);
            if (cooldown > 0) {
                vars.setCooldown(slot, Math.max(0, cooldown - 1));
                changed = true;
            }
        }
        if (changed) vars.syncPlayerVariables(player);
    }

    private static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> addon = Commands.m_82127_("Addon").requires(s -> s.m_6761_(2));
        for (int n = 1; n <= 6; n++) {
            int slot = n;
            addon.then(Commands.m_82127_("SetAbility" + n)
                    .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                            .then(Commands.m_82129_("type", IntegerArgumentType.integer())
                                    .then(Commands.m_82129_("label", StringArgumentType.greedyString())
                                            .executes(ctx -> setAbility(ctx, slot))))));
        }
        addon.then(Commands.m_82127_("AddCursedEnergy")
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                .executes(CursedfateMod::addCursedEnergy))));
        addon.then(Commands.m_82127_("DealDamageInnate")
                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                        .then(Commands.m_82129_("attacker", StringArgumentType.string())
                                .then(Commands.m_82129_("amount", DoubleArgumentType.doubleArg())
                                        .executes(CursedfateMod::dealDamageInnate)))));
        addon.then(Commands.m_82127_("SetCooldown")
                .then(Commands.m_82129_("seconds", DoubleArgumentType.doubleArg())
                        .executes(CursedfateMod::setCooldown)));

        dispatcher.register(Commands.m_82127_("cursedfate")
                .then(Commands.m_82127_("Datapack").requires(s -> s.m_6761_(2))
                        .then(Commands.m_82127_("ReturnAndPrint")
                                .then(Commands.m_82129_("entity", EntityArgument.m_91449_())
                                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                                .executes(CursedfateMod::returnAndPrint)))))
                .then(addon));
    }

    private static PlayerVariables varsOf(Entity entity) throws CommandSyntaxException {
        PlayerVariables vars = CursedfateModVariables.get(entity);
        if (vars == null) throw new CommandSyntaxException(entity.m_7755_().getString() + " has no cursed energy variables");
        return vars;
    }

    private static int returnAndPrint(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        PlayerVariables vars = varsOf(EntityArgument.m_91452_(ctx, "entity"));
        String name = StringArgumentType.getString(ctx, "name");
        Object value;
        try {
            value = PlayerVariables.class.getField(name).get(vars);
        } catch (NoSuchFieldException e) {
            throw new CommandSyntaxException("Unknown variable: " + name);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String text = String.valueOf(value);
        ctx.getSource().sendSuccess(() -> Component.m_237113_(text), false);
        return 1;
    }

    private static int setAbility(CommandContext<CommandSourceStack> ctx, int slot) throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        PlayerVariables vars = varsOf(entity);
        vars.setAbility(slot, IntegerArgumentType.getInteger(ctx, "type"), StringArgumentType.getString(ctx, "label"));
        vars.syncPlayerVariables(entity);
        return 1;
    }

    private static int addCursedEnergy(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        PlayerVariables vars = varsOf(entity);
        double energy = vars.CursedEnegry + DoubleArgumentType.getDouble(ctx, "amount");
        vars.CursedEnegry = Math.max(0, Math.min(vars.CursedEnegryMax, energy));
        vars.syncPlayerVariables(entity);
        return 1;
    }

    private static int dealDamageInnate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = EntityArgument.m_91452_(ctx, "entity");
        ServerPlayer attacker = ctx.getSource().getServer().getPlayerByName(StringArgumentType.getString(ctx, "attacker"));
        float amount = (float) DoubleArgumentType.getDouble(ctx, "amount");
        return entity.m_6469_(new DamageSource("cursedfate.innate", attacker, attacker), amount) ? 1 : 0;
    }

    private static int setCooldown(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Entity entity = ctx.getSource().m_81373_();
        if (entity == null) throw new CommandSyntaxException("An entity is required to run this command here");
        AbilityCooldownSetProcedure.execute(entity.m_9236_(), entity, DoubleArgumentType.getDouble(ctx, "seconds"));
        return 1;
    }
}
