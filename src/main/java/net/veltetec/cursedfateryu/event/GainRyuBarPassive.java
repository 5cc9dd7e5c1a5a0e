/*
 * Regenerates the overheat bar for players whose technique is "CursedEnergyDischarge".
 * Each end-phase player tick advances a counter kept in the player's persistent data, and every
 * 200 ticks one bar is added and the new count is sent with OverHeatBarNetwork.syncBars.
 * Regeneration pauses while the bar count is 3 or more.
 */
package net.veltetec.cursedfateryu.event;

import cursedfate.network.CursedfateModVariables;

import net.veltetec.cursedfateryu.network.OverHeatBarNetwork;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class GainRyuBarPassive {
    /**
     * Counted in player ticks between bar gains.
     */
    private static final int BAR_GENERATION_TIME = 200;
    /**
     * Persistent-data key for the per-player counter, so progress carries over from one tick to
     * the next.
     */
    private static final String TIMER_KEY = "CursedEnergyDischargePassiveTimer";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handling only the end phase keeps the counter at one step per tick rather than two.
        if (event.phase != TickEvent.Phase.END)
            return;
        CursedfateModVariables.PlayerVariables vars = event.player.getCapability(CursedfateModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(new CursedfateModVariables.PlayerVariables());

        if (!event.player.m_9236_().m_5776_() && "CursedEnergyDischarge".equals(vars.Technique)) {
            execute(event.player.m_9236_(), event.player.m_20185_(), event.player.m_20186_(), event.player.m_20189_(), event.player);
        }
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        if (entity.m_9236_().m_5776_())
            return;

        if (entity instanceof ServerPlayer player) {
            CompoundTag data = player.getPersistentData();
            int currentBars = OverHeatBarVariables.get(player).getBars();

            // Resetting here means that once bars fall below 3, the next gain takes a full 200
            // ticks instead of happening at once.
            if (currentBars >= OverHeatBarVariables.BASE_MAX_OVERHEAT) {
                data.m_128405_(TIMER_KEY, 0);
                return;
            }

            int timer = data.m_128451_(TIMER_KEY);
            // Pre-increment: with 199 stored, the check sees 200, falls through, adds one bar and
            // stores 0.
            if (++timer < BAR_GENERATION_TIME) {
                data.m_128405_(TIMER_KEY, timer);
                return;
            }

            timer = 0;
            OverHeatBarVariables.get(player).addBars(1);
            // Reads the count again after adding, so the synced value is whatever addBars actually
            // left.
            int newBars = OverHeatBarVariables.get(player).getBars();
            OverHeatBarNetwork.syncBars(player, newBars);
            data.m_128405_(TIMER_KEY, timer);
        }
    }

}
