/*
 * Starts its own session with a common config that sets worlddestruction to false. It then fires
 * several abilities, including a Max and a chanted full-bar one, and checks that sounds played but
 * no block broke.
 */
package net.veltetec.cursedfateryu;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** With worlddestruction = false in the common config file, no ability breaks a block. */
class WorldDestructionOffTest {
    @Test
    void abilitiesBreakNoBlockWhenTheConfigTurnsItOff() {
        GameSession s = new GameSession("[general]\nworlddestruction = false\n");
        assertFalse(RyuConfig.WORLD_DESTRUCTION.get());
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev", "set CursedEnegry 1000",
                "hold 4", "tick 15", "release",
                "set MaximumOutput true", "look 0 -60", "hold 4", "tick 100", "release",
                "/ryubar set 3", "set Chant true", "set Flow true", "look 0 30", "crouch on", "hold 1", "tick 200");
        // More than 10 sounds shows the abilities really ran, so the zero below is not simply
        // nothing happening.
        assertTrue(s.game.server.overworld().sounds.size() > 10);
        assertEquals(0, s.game.server.overworld().blocksBroken);
    }
}
