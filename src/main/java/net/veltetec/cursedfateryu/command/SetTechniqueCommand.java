/*
 * Registers the command cursedfate SetTechnique CursedEnergyDischarge followed by an entity
 * selector, limited to permission level 2. It hands the parsed command context and an executing
 * entity to SetTechniqueBasedOnCommandProcedure, which reads the selector itself.
 */
package net.veltetec.cursedfateryu.command;

import net.veltetec.cursedfateryu.procedures.SetTechniqueBasedOnCommandProcedure;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class SetTechniqueCommand {
	@SubscribeEvent
	public static void registerCommand(RegisterCommandsEvent event) {
		event.getDispatcher()
				.register(Commands.m_82127_("cursedfate").requires(s -> s.m_6761_(2))
						.then(Commands.m_82127_("SetTechnique")
								.then(Commands.m_82127_("CursedEnergyDischarge")
										.then(Commands.m_82129_("name", EntityArgument.m_91466_())
												.executes(arguments -> {
													Level world = arguments.getSource().getUnsidedLevel();
													// Fall back to a fake player when the command has no executing entity
													Entity entity = arguments.getSource().m_81373_();
													// A fake player is only made when the level is a
													// ServerLevel; in any other case entity stays null
													// and null is passed on.
													if (entity == null) {
														if (world instanceof ServerLevel servLevel)
															entity = FakePlayerFactory.getMinecraft(servLevel);
													}

													SetTechniqueBasedOnCommandProcedure.execute(arguments, entity);

													// Returns 0 whether or not the procedure changed
													// anything.
													return 0;
												})))));
	}
}
