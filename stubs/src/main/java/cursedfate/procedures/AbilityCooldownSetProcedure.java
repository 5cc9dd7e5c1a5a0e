/* Stand-in for the base mod's AbilityCooldownSetProcedure: puts the ability slot the entity holds
 * (or, once released, the one it held last) on cooldown (seconds) and syncs its variables. */
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class AbilityCooldownSetProcedure {
    public static void execute(LevelAccessor world, Entity entity, double cooldown) {
        CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.get(entity);
        if (vars == null) return;
        int slot = (int) (vars.AbilityNumHeld != 0 ? vars.AbilityNumHeld : vars.AbilityLastHeld);
        if (slot < 1 || slot > 6) return;
        vars.setCooldown(slot, cooldown);
        vars.syncPlayerVariables(entity);
    }
}
