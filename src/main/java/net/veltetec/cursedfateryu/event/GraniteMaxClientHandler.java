/*
 * Holds a client-side camera lock. setCameraLock stores whether the lock is on and the angles to
 * hold, and at the end of every client tick the stored yaw and pitch are forced onto mc.f_91074_
 * for as long as the lock stays on.
 */
package net.veltetec.cursedfateryu.event;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "cursedfateryu", value = Dist.CLIENT)
public class GraniteMaxClientHandler {

    private static boolean cameraLocked = false;
    private static float lockedYaw = 0;
    private static float lockedPitch = 0;

    public static void setCameraLock(boolean locked, float yaw, float pitch) {
        cameraLocked = locked;
        // Unlocking keeps the old angles, but they are not read again until a later lock replaces
        // them.
        if (locked) {
            lockedYaw = yaw;
            lockedPitch = pitch;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;
        if (!cameraLocked) {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null)
            return;

        // Applied every tick, so any turn made in between is undone at the next tick; the same yaw
        // goes into each yaw field.
        mc.f_91074_.m_146922_(lockedYaw);
        mc.f_91074_.m_146926_(lockedPitch);
        mc.f_91074_.m_5616_(lockedYaw);
        mc.f_91074_.f_20886_ = lockedYaw;
        mc.f_91074_.f_20883_ = lockedYaw;
        mc.f_91074_.f_20884_ = lockedYaw;
    }
}
