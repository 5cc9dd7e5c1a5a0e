/*
 * Sets six ability labels for an entity by running six server commands as that entity. Each block
 * builds a CommandSourceStack at the entity's position and rotation, with permission level 4, and
 * dispatches one "/cursedfate Addon SetAbilityN @s <number> <label>" line for N from 1 to 6. The
 * §b and §r formatting codes wrap each label. The commands run in slot order, and each block is
 * independent of the others.
 */
package net.veltetec.cursedfateryu.procedures;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class AbilitiesNamesProcedure {
	/**
	 * A null entity returns before any command is built.
	 */
	public static void execute(Entity entity) {
		if (entity == null)
			return;
		// Every command below repeats this guard. A command runs only when m_5776_() is false and
		// m_20194_() is non-null, so otherwise the whole method does nothing.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			// The level is passed only when it is a ServerLevel, and null otherwise. The
			// entity supplies the source's name, display name and executing entity, so @s
			// resolves to it.
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility1 @s 4 §bGranite Blast§r"));
		}
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility2 @s 5 §bThis is what dessert is like§r"));
		}
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility3 @s 5 §bAre you my dessert?§r"));
		}
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility4 @s 4 §bQuit your whining!§r"));
		}
		// Slots 5 and 6 pass 0 where slots 1 to 4 pass 4 or 5. The number is handed to the
		// command unchanged.
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility5 @s 0 §bEvery last drop§r"));
		}
		if (!entity.m_9236_().m_5776_() && entity.m_20194_() != null) {
			entity.m_20194_().m_129892_().m_230957_(
					new CommandSourceStack(CommandSource.f_80164_, entity.m_20182_(), entity.m_20155_(),
							entity.m_9236_() instanceof ServerLevel ? (ServerLevel) entity.m_9236_() : null, 4,
							entity.m_7755_().getString(), entity.m_5446_(), entity.m_9236_().m_7654_(), entity),
					("/cursedfate Addon SetAbility6 @s 0 §bDomain Expansion: Sweet paradise§r"));
		}
	}
}
