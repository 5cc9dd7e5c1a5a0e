/*
 * The "Every last drop" effect. It does nothing by itself each tick; EveryLastDropEffectEvent cuts
 * the damage taken by entities that carry it.
 */
package net.veltetec.cursedfateryu.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public class EveryLastDrop extends MobEffect {
    public EveryLastDrop(MobEffectCategory pCategory, int pColor) {
        super(pCategory, pColor);
    }
}
