/* Stand-in for the base mod's AbilityReturnDescrisionProcedure: the text of one line of the ability
 * menu's description of the bound ability. Its head can be taken over by mixins (standin.game.Mixins). */
package cursedfate.procedures;

import cursedfate.network.CursedfateModVariables;
import net.minecraft.world.entity.Entity;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class AbilityReturnDescrisionProcedure {
    public static String execute(Entity entity, double returntextline) {
        CallbackInfoReturnable<String> cir = standin.game.Mixins.head(AbilityReturnDescrisionProcedure.class, "execute", entity, returntextline);
        if (cir.isCancelled()) return cir.getReturnValue();
        CursedfateModVariables.PlayerVariables vars = CursedfateModVariables.get(entity);
        if (vars == null) return "";
        int id = (int) vars.AbilityToBind;
        if ((int) returntextline != 1) return "";
        String label = vars.getAbilityName(id);
        return label.isEmpty() ? "Ability " + id : label;
    }
}
