/*
 * Creates the deferred register of mob effects in the cursedfateryu namespace and adds two of
 * them. Both use the colour value 3445937; EveryLastDrop is beneficial and Sweet is harmful.
 */
package net.veltetec.cursedfateryu.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "cursedfateryu");

    public static final RegistryObject<MobEffect> EVERYLASTDROP = MOB_EFFECTS.register("everylastdrop",
            ()-> new EveryLastDrop(MobEffectCategory.BENEFICIAL, 3445937));

    public static final RegistryObject<MobEffect> SWEET = MOB_EFFECTS.register("sweet",
            ()-> new Sweet(MobEffectCategory.HARMFUL, 3445937));

        /**
         * Must be called with the mod event bus; until then the RegistryObject fields are not
         * filled in.
         */
        public static void register(IEventBus eventBus){
        MOB_EFFECTS.register(eventBus);
        }
}
