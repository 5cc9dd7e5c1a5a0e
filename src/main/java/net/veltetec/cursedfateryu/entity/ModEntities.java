/*
 * Declares the deferred register of entity types in the cursedfateryu namespace and adds five
 * projectile types to it. All of them use the MISC category, a client tracking range of 20 and an
 * update interval of 1, so their position is sent every tick. They differ only in their factory,
 * registry id and size. Calling register with the mod event bus attaches the whole set.
 */
package net.veltetec.cursedfateryu.entity;

import net.veltetec.cursedfateryu.entity.custom.ChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.GraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.MaxChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.OverHeatingblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.WhiteGraniteblastProjEntity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "cursedfateryu");

    /**
     * The plain and white blasts use a 0.2 by 0.2 box, which is a quarter of the width of the
     * chant variants.
     */
    public static final RegistryObject<EntityType<GraniteblastProjEntity>> GRANITEBLAST =
            ENTITY_TYPES.register("graniteblast", () -> EntityType.Builder.<GraniteblastProjEntity>m_20704_(GraniteblastProjEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f).m_20702_(20).m_20717_(1).m_20712_("graniteblast"));

    public static final RegistryObject<EntityType<WhiteGraniteblastProjEntity>> WHITEGRANITEBLAST =
            ENTITY_TYPES.register("whitegraniteblast", () -> EntityType.Builder.<WhiteGraniteblastProjEntity>m_20704_(WhiteGraniteblastProjEntity::new, MobCategory.MISC)
                    .m_20699_(0.2f, 0.2f).m_20702_(20).m_20717_(1).m_20712_("whitegraniteblast"));

    /**
     * The chant, max chant and overheating blasts share a larger 0.8 by 0.8 box.
     */
    public static final RegistryObject<EntityType<ChantGraniteblastProjEntity>> CHANTGRANITEBLAST =
            ENTITY_TYPES.register("chantgraniteblast", () -> EntityType.Builder.<ChantGraniteblastProjEntity>m_20704_(ChantGraniteblastProjEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20702_(20).m_20717_(1).m_20712_("chantgraniteblast"));

    public static final RegistryObject<EntityType<MaxChantGraniteblastProjEntity>> MAXCHANTGRANITEBLAST =
            ENTITY_TYPES.register("maxchantgraniteblast", () -> EntityType.Builder.<MaxChantGraniteblastProjEntity>m_20704_(MaxChantGraniteblastProjEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20702_(20).m_20717_(1).m_20712_("maxchantgraniteblast"));

    public static final RegistryObject<EntityType<OverHeatingblastProjEntity>> OVERHEATINGBLAST =
            ENTITY_TYPES.register("overheatingblast", () -> EntityType.Builder.<OverHeatingblastProjEntity>m_20704_(OverHeatingblastProjEntity::new, MobCategory.MISC)
                    .m_20699_(0.8f, 0.8f).m_20702_(20).m_20717_(1).m_20712_("overheatingblast"));


    /**
     * Like the effects register, this must run on the mod event bus before any of the fields above
     * can be resolved.
     */
    public static void register(IEventBus eventBus){
        ENTITY_TYPES.register(eventBus);
    }
}
