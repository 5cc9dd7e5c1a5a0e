/*
 * Registers the ryubar command, which reads, changes and reports a player's bar count held in
 * OverHeatBarVariables. Each of its three branches, add, remove and set, takes an integer amount,
 * loads the bar data for the player running the command, changes it, and calls sync so the player
 * gets the new value. It then sends the player a message with the current and maximum bar count.
 */
package net.veltetec.cursedfateryu.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class OverHeatCommand {
	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		// Only sources that pass the permission level 2 check can run any branch; the executing
		// source must resolve to a player.
		event.getDispatcher().register(Commands.m_82127_("ryubar").requires(s -> s.m_6761_(2))
				.then(Commands.m_82127_("add").then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(arguments -> {
					ServerPlayer entity = arguments.getSource().m_81375_();
					int amount = IntegerArgumentType.getInteger(arguments, "amount");
					OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get(entity);
					barData.addBars(amount);
					int newAmount = barData.getBars();
					// Without sync the change stays on the server and the player's copy shows the
					// old count.
					barData.sync(entity);
					entity.m_213846_(
							Component.m_237113_("Bars: " + newAmount + "/" + barData.getMaxBars()));
					return 1;
				})))
				.then(Commands.m_82127_("remove").then(Commands.m_82129_("amount", IntegerArgumentType.integer(1)).executes(arguments -> {
					ServerPlayer entity = arguments.getSource().m_81375_();
					int amount = IntegerArgumentType.getInteger(arguments, "amount");
					OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get(entity);
					barData.removeBars(amount);
					barData.sync(entity);
					entity.m_213846_(
							Component.m_237113_("Bars: " + barData.getBars() + "/" + barData.getMaxBars()));
					return 1;
				})))
				.then(Commands.m_82127_("set").then(Commands.m_82129_("amount", IntegerArgumentType.integer(0)).executes(arguments -> {
					ServerPlayer entity = arguments.getSource().m_81375_();
					int amount = IntegerArgumentType.getInteger(arguments, "amount");
					OverHeatBarVariables.OverHeatData barData = OverHeatBarVariables.get(entity);
					barData.setBars(amount);
					barData.sync(entity);
					entity.m_213846_(
							Component.m_237113_("Bars: " + barData.getBars() + "/" + barData.getMaxBars()));
					return 1;
				}))));
	}
}
