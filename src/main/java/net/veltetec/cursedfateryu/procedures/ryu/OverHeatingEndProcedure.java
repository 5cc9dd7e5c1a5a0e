/*
 * When an entity on the server is in final combat, clears its final-combat flag, resets the combat
 * timer and tick counters to 0, and sets a 14.0 ability cooldown.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class OverHeatingEndProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null) return;

		if (!entity.m_9236_().m_5776_()) {
			var data = entity.getPersistentData();

			// Only run if final combat is active
			if (!data.m_128471_("FinalCombatActive")) return;

			// Reset final combat state
			data.m_128379_("FinalCombatActive", false);
			data.m_128405_("FinalCombatTimer", 0);
			data.m_128405_("FinalCombatTick", 0);


		// The cooldown is set only on the server and only when final combat was active, because of
		// the early return above.
		AbilityCooldownSetProcedure.execute(world, entity, 14.0);
		}
    }
}
