/*
 * Tests three effects in a shared game session. EVERYLASTDROP cuts the damage from a hurt of 10,
 * SWEET runs a photon command at its carrier, and fall damage on landing is skipped while either
 * Max slam flag sits in the player's persistent data.
 */
package net.veltetec.cursedfateryu;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.world.effect.MobEffectInstance;
import net.veltetec.cursedfateryu.effect.ModEffects;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.game.TargetDummy;
import standin.photon.PhotonCommand;

/** Every last drop, Sweet and the Max slam's fall rule. */
class EffectTest {
    static GameSession s;

    @BeforeAll
    static void start() {
        s = new GameSession(null);
    }

    /**
     * An amplifier below 0 applies no effect and gives the baseline. Health is reset to 20 each
     * call, so the result is the damage from this hurt alone.
     */
    private float damageTaken(int amplifier) {
        var player = s.player();
        player.setHealth(20);
        if (amplifier >= 0)
            player.m_7292_(new MobEffectInstance(ModEffects.EVERYLASTDROP.get(), 1, amplifier));
        s.run("hurt 10");
        return 20 - player.getHealth();
    }

    @Test
    void everyLastDropCuts60PercentPerLevelUpToAll() {
        // For 10 damage: no effect takes 10, amplifier 0 takes 4, and amplifier 1 takes 0. That is
        // a 60% cut per level, stopping at 100%.
        assertEquals(10, damageTaken(-1), 1e-4);
        assertEquals(4, damageTaken(0), 1e-4);
        assertEquals(0, damageTaken(1), 1e-4);
    }

    @Test
    void sweetRunsTheEffectCommandAtItsCarrierEveryFiveTicks() {
        TargetDummy dummy = s.game.spawn(4.5, 0, 4.5);
        dummy.m_7292_(new MobEffectInstance(ModEffects.SWEET.get(), 30, 0));
        int before = PhotonCommand.log().size();
        s.run("tick 20");
        var lines = PhotonCommand.log().subList(before, PhotonCommand.log().size());
        // One run every five ticks over 20 ticks gives four lines.
        assertEquals(4, lines.size(), lines.toString());
        assertTrue(lines.stream().allMatch(l -> l.startsWith("photon:finalcombatsweetsryu at " + dummy)), lines.toString());
        // 40 ticks in total passes the effect's 30-tick duration, so the effect must be gone.
        s.run("tick 20");
        assertFalse(dummy.m_21023_(ModEffects.SWEET.get()));
    }

    @Test
    void landingHurtsUnlessAMaxSlamFlagIsSet() {
        var player = s.player();
        for (String flag : new String[] {"GrandSlamMaxActive", "GrandSlamChantMaxActive", null}) {
            player.setHealth(20);
            if (flag != null)
                player.getPersistentData().m_128379_(flag, true);
            // Puts the player at height 12 and lets 40 ticks pass so the landing happens.
            player.m_6034_(0.5, 12, 0.5);
            s.run("tick 40");
            assertTrue(player.m_20096_());
            // Health stays at 20 only when a flag was set; the null pass shows that a plain
            // landing does hurt.
            assertEquals(flag != null, player.getHealth() == 20, String.valueOf(flag));
            if (flag != null)
                player.getPersistentData().m_128473_(flag);
        }
    }
}
