/*
 * Overrides the ability description text of AbilityReturnDescrisionProcedure.execute for players
 * whose technique is "CursedEnergyDischarge" and whose menu is "Innate". The injected code runs
 * before the original body. When both match and the bound ability id is 113 to 118, it sets the
 * return value from the per-ability tables, which also skips the original method. In every other
 * case it returns without touching the callback, and the original code produces the text.
 */
package net.veltetec.cursedfateryu.mixins;

import cursedfate.network.CursedfateModVariables;
import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = AbilityReturnDescrisionProcedure.class, remap = false)
public class AbilityDescriptionMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true)
    private static void injectDescription(Entity entity, double returntextline, CallbackInfoReturnable<String> cir) {
        if (entity == null)
            return;
        // A missing capability falls back to a fresh PlayerVariables, whose fields are then
        // compared like any other.
        CursedfateModVariables.PlayerVariables vars = entity
                .getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new CursedfateModVariables.PlayerVariables());

        // Both checks must pass; failing either leaves the callback unset, so the procedure's own
        // description is used.
        if (!TECHNIQUE_NAME.equals(vars.Technique)) {
            return;
        }else if (!MENU_NAME.equals(vars.Menu)) {
            return;
        }
        int id = (int) vars.AbilityToBind;
        int line = (int) returntextline;

        String description = RyuGetDescription(id, line);

        // Null comes only from ids outside 113 to 118. An empty string for a blank or out-of-range
        // line still replaces the original text.
        if (description != null) {
            cir.setReturnValue(description);
        }
    }
    /**
     * Both constants are read only when execute runs, after class initialization, so declaring
     * them below the method does not change their values.
     */
    private static final String TECHNIQUE_NAME = "CursedEnergyDischarge";
    private static final String MENU_NAME = "Innate";

    private static String RyuGetDescription(int id, int line) {
        return switch (id) {
            case 113 -> ryuAbility113(line);
            case 114 -> ryuAbility114(line);
            case 115 -> ryuAbility115(line);
            case 116 -> ryuAbility116(line);
            case 117 -> ryuAbility117(line);
            case 118 -> ryuAbility118(line);
            default -> null;
        };
    }
    private static String ryuAbility113(int line) {
        return switch (line) {
           // The section-sign codes are Minecraft text formatting, and §r resets it back to the
           // default.
           case 1 -> "§bGranite Blast§r: Shoot a cursed energy blast.";
            case 2 -> "§dChant§r: Larger hitbox, Explodes on impact.";
            case 3 -> "§9Flow§r: Higher Velocity.";
            case 4 -> "Ryu bar: Puts the user on a 2 second cooldown.";
            case 5 -> "Max: Stronger Projectile.";
            case 6 -> "M+§dC§r: Projectiles can pierce through blocks.";
            case 7 -> "M+§dC§r+§9F§r + crouching: Fire a large energy beam.";
            default -> "";
        };
    }
    private static String ryuAbility114(int line) {
        return switch (line) {
            case 1 -> "§bThis is what dessert is like§r (Hold): Constantly";
            case 2 -> "punch your target.";
            case 3 -> "";
            case 4 -> "";
            case 5 -> "Shift: upper cut at the end.";
            case 6 -> "§9Flow§r: Increases duration of the attack and KB.";
            case 7 -> "Max: Increases Hitbox size.";
            default -> "";
        };
    }
    private static String ryuAbility115(int line) {
        return switch (line) {
            case 1 -> "§bAre you my dessert?§r (Hold): Shoot multiple cursed";
            case 2 -> "energy blasts.";
            case 3 -> "";
            case 4 -> "";
            case 5 -> "Ryu bar: Increases duration of attack";
            case 6 -> "§9Flow§r: Increases accuracy and velocity.";
            case 7 -> "Max: stronger homing projectiles.";
            default -> "";
        };
    }
    private static String ryuAbility116(int line) {
        return switch (line) {
            case 1 -> "§bQuit your whining!§r: Slam your fist against your chest.";
            case 2 -> "§dChant§r: Launch yourself into the air.";
            case 3 -> "§9Flow§r: Knock all Nearby enemies back, increases radius of attack.";
            case 4 -> "Max: Launch yourself into the air then launch yourself";
            case 5 -> "back down causing a aoe attack (crouching can cancel this).";
            case 6 -> "M+§dC§r: Increases launch velocity of the 2nd dash.";
            case 7 -> "M+§9F§r: Increases launch velocity of the 1nd dash.";
            default -> "";
        };
    }
    private static String ryuAbility117(int line) {
        return switch (line) {
            case 1 -> "§bEvery last drop§r: Allows the user to use their";
            case 2 -> "Technique to the fullest.";
            case 3 -> "";
            case 4 -> "";
            case 5 -> "";
            case 6 -> "";
            case 7 -> "";
            default -> "";
        };
    }
    private static String ryuAbility118(int line) {
        return switch (line) {
            case 1 -> "§bDomain Expansion: Sweet paradise§r: Constantly";
            case 2 -> "make your enemies explode.";
            case 3 -> "Sure hit: makes target explode dealing 10 true damage.";
            case 4 -> "";
            case 5 -> "";
            case 6 -> "";
            case 7 -> "";
            default -> "";
        };
    }
}
