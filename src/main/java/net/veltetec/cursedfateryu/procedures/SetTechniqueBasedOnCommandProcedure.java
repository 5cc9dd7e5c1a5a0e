/*
 * Gives every player that the command's "name" argument selects the CursedEnergyDischarge
 * technique, syncs the base mod's variables and hands the six slot names to the base mod. A name
 * that selects nobody fails the command.
 */
package net.veltetec.cursedfateryu.procedures;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import cursedfate.network.CursedfateModVariables;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.world.entity.Entity;

public class SetTechniqueBasedOnCommandProcedure {
	public static void execute(CommandContext<CommandSourceStack> arguments, Entity entity) throws CommandSyntaxException {
		if (entity == null)
			return;
		for (Entity entityiterator : EntityArgument.m_91461_(arguments, "name")) {
			entityiterator.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
				capability.Technique = "CursedEnergyDischarge";
				capability.syncPlayerVariables(entityiterator);
			});
			AbilitiesNamesProcedure.execute(entityiterator);
		}
	}
}
