/* Stand-in for the base mod's CursedfateModMobEffects: its status effects, registered under the
 * namespace cursedfate, plain effects with no action of their own. */
package cursedfate.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "cursedfate");

    public static final RegistryObject<MobEffect> MOVEMENT_STUN = REGISTRY.register("movement_stun", () -> effect(MobEffectCategory.HARMFUL, 0x5A5A5A));
    public static final RegistryObject<MobEffect> SHAKE = REGISTRY.register("shake", () -> effect(MobEffectCategory.HARMFUL, 0xFFFFFF));
    public static final RegistryObject<MobEffect> SHAKE_LIGHT = REGISTRY.register("shake_light", () -> effect(MobEffectCategory.HARMFUL, 0xFFFFFF));
    public static final RegistryObject<MobEffect> CUTSCENE = REGISTRY.register("cutscene", () -> effect(MobEffectCategory.HARMFUL, 0x000000));
    public static final RegistryObject<MobEffect> ABILITY_DISABLE = REGISTRY.register("ability_disable", () -> effect(MobEffectCategory.HARMFUL, 0x7F0000));

    private static MobEffect effect(MobEffectCategory category, int color) {
        return new MobEffect(category, color) {};
    }
}
