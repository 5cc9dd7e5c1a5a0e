/* Stand-in for Minecraft's SoundEvents (1.20.1, SRG names): the sounds the mod plays. */
package net.minecraft.sounds;

/**
 * Named sounds as bare records, unlike Minecraft, which registers each one.
 */
public class SoundEvents {
    public static final SoundEvent f_11913_ = new SoundEvent("entity.generic.explode");
    public static final SoundEvent f_12558_ = new SoundEvent("entity.wither.shoot");
    public static final SoundEvent f_11736_ = new SoundEvent("block.beacon.activate");
    public static final SoundEvent f_11737_ = new SoundEvent("block.beacon.ambient");
    public static final SoundEvent f_12313_ = new SoundEvent("entity.player.attack.crit");
    public static final SoundEvent f_12314_ = new SoundEvent("entity.player.attack.knockback");
}
