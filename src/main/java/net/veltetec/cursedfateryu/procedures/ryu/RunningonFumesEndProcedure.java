/*
 * Ends an active RuningOnFumes use by clearing that state from the entity's persistent data and
 * applying cooldown 14 through AbilityCooldownSetProcedure.
 */
package net.veltetec.cursedfateryu.procedures.ryu;

import cursedfate.procedures.AbilityCooldownSetProcedure;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class RunningonFumesEndProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!entity.m_9236_().m_5776_()) {

			CompoundTag data = entity.getPersistentData();

			boolean active = data.m_128471_("RuningOnFumesActive");

			// An inactive entity is left alone, so repeated calls apply the cooldown only once per
			// use.
			if (!active)
				return;

			// Reset persistent data
			data.m_128379_("RuningOnFumesActive", false);
			data.m_128405_("RuningOnFumesTimer", 0);
			data.m_128405_("RuningOnFumesTick", 0);

			// Cooldown once effect ends
			AbilityCooldownSetProcedure.execute(world, entity, 14);
		}

	}
}
