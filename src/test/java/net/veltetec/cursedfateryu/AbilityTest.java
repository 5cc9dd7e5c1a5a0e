/*
 * These tests drive one shared GameSession through text commands (hold, tick, release, set, look,
 * crouch) and check the four ability slots of the CursedEnergyDischarge technique. They cover bar
 * and energy costs, cooldowns, the projectile type each state spawns, target health,
 * persistent-data flags, camera packets in the command output and the client's animation layer.
 * The session is built once. Before each test the caster is reset and every other entity is passed
 * to m_146870_, so entity counts and health checks start from a known state.
 */
package net.veltetec.cursedfateryu;

import static net.veltetec.cursedfateryu.GameSession.bar;
import static net.veltetec.cursedfateryu.GameSession.vars;
import static org.junit.jupiter.api.Assertions.*;

import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.world.entity.projectile.Projectile;
import net.veltetec.cursedfateryu.effect.ModEffects;
import net.veltetec.cursedfateryu.entity.custom.ChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.GraniteblastProjEntity;
import net.veltetec.cursedfateryu.entity.custom.MaxChantGraniteblastProjEntity;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.game.TargetDummy;

/** The abilities, from the base mod's ability key. */
class AbilityTest {
    /**
     * Shared by every test; start() creates it before freshCaster() first runs.
     */
    static GameSession s;

    @BeforeAll
    static void start() {
        s = new GameSession(null);
        // The technique is set only here; freshCaster() never resets it, so every test casts from
        // this kit.
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev");
    }

    @BeforeEach
    void freshCaster() {
        // Energy goes back to 1000 with all three states off, crouch off, pose 0 0, bar 0 and all
        // four slot cooldowns 0. Tests measure costs against these values.
        s.run("respawn", "set CursedEnegry 1000", "set MaximumOutput false", "set Chant false", "set Flow false",
                "crouch off", "look 0 0", "/ryubar set 0", "set abilitycooldown1 0", "set abilitycooldown2 0", "set abilitycooldown3 0",
                "set abilitycooldown4 0");
        for (var e : s.game.server.overworld().getAllEntities())
            if (e != s.player())
                e.m_146870_();
        s.run("tick 1");
    }

    /**
     * Spawns a dummy at x 0.5 and the given z, along the line the reset look 0 0 faces; tests
     * treat any health below 100 as a hit.
     */
    private TargetDummy target(double z) {
        return s.game.spawn(0.5, 0, z);
    }

    private String animation() {
        // Reads the client player's layer stored under SetupAnimationsProcedure.ANIMATION_LAYER;
        // the casts assume a ModifierLayer holding a KeyframeAnimationPlayer.
        var layer = (ModifierLayer<?>) PlayerAnimationAccess.getPlayerAssociatedData((AbstractClientPlayer) s.client()).get(SetupAnimationsProcedure.ANIMATION_LAYER);
        // Null while nothing plays, otherwise the keyframe data's name, such as
        // "cursedfateryu:ryupointanimation".
        return layer.getAnimation() == null ? null : ((KeyframeAnimationPlayer) layer.getAnimation()).getData().getName();
    }

    @Test
    void graniteBlastPaysABarSetsTheCooldownAndItsProjectileHits() {
        TargetDummy target = target(6);
        // With a bar of 3, one tick of holding slot 1 leaves 2 (one bar paid) and a cooldown of 1.
        s.run("/ryubar set 3", "hold 1", "tick 1");
        assertEquals(2, bar(s.player()));
        assertEquals(1, vars(s.player()).abilitycooldown1);
        assertEquals(1, s.count(GraniteblastProjEntity.class));
        s.run("tick 10");
        assertEquals(2, bar(s.player()), "a held key casts once");
        s.run("release");
        assertTrue(target.getHealth() < 100);
        assertEquals(0, s.count(GraniteblastProjEntity.class));
    }

    @Test
    void graniteBlastStatePicksTheProjectileAndPaysWithEnergyWithoutABar() {
        // At bar 0 with Chant on, the cast costs energy instead: 1000 drops to 920, a cost of 80.
        s.run("set Chant true", "hold 1", "tick 1", "release");
        assertEquals(1, s.count(ChantGraniteblastProjEntity.class));
        assertEquals(920, vars(s.player()).CursedEnegry);
        s.run("hold 1", "tick 1");
        assertEquals(0, vars(s.player()).AbilityNumHeld, "a slot on cooldown does not fire");
        s.run("release");
        assertEquals(920, vars(s.player()).CursedEnegry);
        assertEquals(1, s.count(ChantGraniteblastProjEntity.class));
        s.run("set abilitycooldown1 0", "set MaximumOutput true", "hold 1", "tick 1", "release");
        assertEquals(1, s.count(MaxChantGraniteblastProjEntity.class));

        // Snapshot of all projectiles; at 50 energy, below the 80 cost, the count and energy must
        // not change.
        long fired = s.count(Projectile.class);
        s.run("set abilitycooldown1 0", "set CursedEnegry 50", "hold 1", "tick 1", "release");
        assertEquals(50, vars(s.player()).CursedEnegry);
        assertEquals(fired, s.count(Projectile.class));
    }

    @Test
    void maxBeamChargesFiresAlongTheRayAndReleasesTheClient() {
        TargetDummy target = target(12);
        // Bar 3, all three states on and crouching together select the max beam.
        s.run("/ryubar set 3", "set MaximumOutput true", "set Chant true", "set Flow true", "crouch on");
        String out = s.run("hold 1", "tick 1", "release", "crouch off");
        assertTrue(out.contains("GraniteMaxCameraPacket{locked=true"), out);
        assertEquals(0, bar(s.player()));
        assertEquals(0, bar(s.client()), "the client's bar shows the whole combo's cost");
        assertEquals("cursedfateryu:ryupointanimation", animation());
        // The view is turned and 80 ticks pass, yet the target is untouched and yaw stays 0. The
        // beam lands within the next 40 ticks, and the 60 after that unlock the camera and clear
        // the animation and the flag.
        s.run("look 90 20", "tick 80");
        assertEquals(100, target.getHealth());
        assertEquals(0, s.player().m_146908_(), "the player is held to the saved pose");
        s.run("tick 40");
        assertTrue(target.getHealth() < 100);
        out = s.run("tick 60");
        assertTrue(out.contains("GraniteMaxCameraPacket{locked=false"), out);
        assertNull(animation());
        assertFalse(s.player().getPersistentData().m_128471_("GraniteMaxActive"));
    }

    @Test
    void dessertBarrageHitsWhileHeldThenEndsWithCooldownOnRelease() {
        // The target sits 2.5 blocks away, close enough for the barrage to hit it.
        TargetDummy target = target(2.5);
        s.run("hold 2", "tick 10");
        assertTrue(target.getHealth() < 100);
        assertTrue(target.m_21023_(ModEffects.SWEET.get()));
        assertTrue(s.player().getPersistentData().m_128471_("RuningOnFumesActive"));
        s.run("release", "tick 1");
        assertFalse(s.player().getPersistentData().m_128471_("RuningOnFumesActive"));
        assertEquals(14, vars(s.player()).abilitycooldown2);
    }

    @Test
    void dessertBarrageEndsByItselfWhenItsTimeRunsOut() {
        // Still holding, 40 ticks end the barrage without a release; the cooldown check allows a
        // difference of 1.
        s.run("hold 2", "tick 40");
        assertFalse(s.player().getPersistentData().m_128471_("RuningOnFumesActive"));
        assertEquals(14, vars(s.player()).abilitycooldown2, 1);
        assertEquals(970, vars(s.player()).CursedEnegry, "drained at active calls 10 and 20");
        // The run is repeated with MaximumOutput on from 1000 energy, so both drains can be
        // compared.
        s.run("release", "set abilitycooldown2 0", "set MaximumOutput true", "set CursedEnegry 1000", "hold 2", "tick 40", "release");
        assertEquals(970, vars(s.player()).CursedEnegry, "Max drains the same");
    }

    @Test
    void dessertHomingFiresProjectilesAndEndsWithCooldownOnRelease() {
        TargetDummy target = target(6);
        // Five ticks of holding slot 3 fire exactly one homing projectile. Seven more keep
        // FinalCombatActive set, and ten ticks after the release the projectile has reached the
        // target 6 blocks away.
        s.run("/ryubar set 3", "hold 3", "tick 5");
        assertEquals(1, s.count(GraniteblastProjEntity.class));
        s.run("tick 7");
        assertTrue(s.player().getPersistentData().m_128471_("FinalCombatActive"));
        s.run("release", "tick 1");
        assertFalse(s.player().getPersistentData().m_128471_("FinalCombatActive"));
        assertEquals(14, vars(s.player()).abilitycooldown3);
        s.run("tick 10");
        assertTrue(target.getHealth() < 100);
    }

    @Test
    void quitYourWhiningPlaysTheChestSlam() {
        // Twelve ticks are enough for the slam to finish: its flag is cleared, the animation name
        // appears in the output and on the client, and some blocks have broken.
        String out = s.run("hold 4", "tick 12", "release");
        assertTrue(out.contains("ryuchestslamanimation"), out);
        assertEquals("cursedfateryu:ryuchestslamanimation", animation());
        assertFalse(s.player().getPersistentData().m_128471_("ChestSlamActive"));
        assertTrue(s.game.server.overworld().blocksBroken > 0);
        s.run("set abilitycooldown4 0", "set CursedEnegry 50", "hold 4", "tick 1", "release");
        assertEquals(50, vars(s.player()).CursedEnegry, "60 energy is needed, as the slam costs");
    }

    @Test
    void maxSlamLaunchesThenComesDownWithoutFallDamage() {
        // Pitch -60 looks upward for the Max slam; the launch is checked after one tick and again
        // 30 ticks later.
        s.run("set MaximumOutput true", "look 0 -60", "hold 4", "tick 1");
        assertTrue(s.player().m_20184_().f_82480_ > 0);
        s.run("tick 30");
        assertTrue(s.player().m_20186_() > 3);
        // Full health of 20 after the descent shows the landing dealt no fall damage.
        s.run("release", "look 0 60", "tick 80");
        assertFalse(s.player().getPersistentData().m_128471_("GrandSlamMaxActive"));
        assertTrue(s.player().m_20096_());
        assertEquals(20, s.player().getHealth());
    }
}
