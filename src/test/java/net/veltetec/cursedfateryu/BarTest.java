/*
 * Tests the overheat bar in one shared game session, driving it with console lines. After each
 * step, assertBar reads the bar on both the server player and the client player through
 * GameSession.bar. The tests that use the session first set the bar or technique they depend on,
 * because state from another test stays in the session. The last three tests do not use the
 * session: they check OverHeatData clamping, its NBT round trip, and that each packet decodes its
 * fields in the order it encodes them.
 */
package net.veltetec.cursedfateryu;

import static net.veltetec.cursedfateryu.GameSession.bar;
import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.Unpooled;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.veltetec.cursedfateryu.network.GraniteMaxCameraPacket;
import net.veltetec.cursedfateryu.network.OverHeatBarSyncPacket;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables.OverHeatData;
import net.veltetec.cursedfateryu.network.OverHeatBarVariables.BarSyncMessage;
import net.veltetec.cursedfateryu.playeranimations.SetupAnimationsProcedure.CursedfateModAnimationMessage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /ryubar, the passive bar, the bar kept across saves and respawns, the HUD bar, and the bar's rules and wire formats. */
class BarTest {
    /**
     * Started once for the whole class, so the bar, technique and colour set by one test carry
     * over to the next.
     */
    static GameSession s;

    @BeforeAll
    static void start() {
        s = new GameSession(null);
    }

    /**
     * Both sides are checked, so a server change that never reached the client fails with the
     * message "client".
     */
    private void assertBar(int expected) {
        assertEquals(expected, bar(s.player()), "server");
        assertEquals(expected, bar(s.client()), "client");
    }

    @Test
    void ryubarChangesTheBarWithinZeroToThreeAndRefusesAddZeroAndNonOperators() {
        // Resets first, since the shared session may still hold a bar from another test.
        s.run("/ryubar set 0");
        assertTrue(s.run("/ryubar add 2").contains("[chat] Bars: 2/3"));
        assertBar(2);
        // Adding 5 to 2 would give 7, but the bar stops at its cap of 3.
        s.run("/ryubar add 5");
        assertBar(3);
        assertTrue(s.run("/ryubar remove 1").contains("[chat] Bars: 2/3"));
        assertBar(2);
        // The add amount has a minimum of 1, so parsing refuses 0 before the command runs and the
        // bar stays at 2.
        assertTrue(s.run("/ryubar add 0").contains("Integer must not be less than 1, found 0"));
        assertBar(2);
        ServerPlayer p = s.player();
        // Runs set 3 as the same player but with permission level 0, the fifth constructor
        // argument. The bar staying at 2 shows that /ryubar refuses sources below the required
        // level.
        s.game.server.m_129892_().m_230957_(new CommandSourceStack(CommandSource.f_80164_, p.m_20182_(), p.m_20155_(), p.m_284548_(), 0,
                "Dev", p.m_5446_(), s.game.server, p), "/ryubar set 3");
        assertBar(2);
    }

    @Test
    void passiveBarGrowsEvery200TicksOnlyWithTheTechnique() {
        // With another technique, 200 ticks add nothing.
        s.run("set Technique Other", "/ryubar set 0", "tick 200");
        assertBar(0);
        // The set 3, tick 1, set 0 sequence leaves the bar at zero one tick after the technique is
        // set. The following 199 ticks must not add a bar; the next single tick must add one.
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev", "/ryubar set 3", "tick 1", "/ryubar set 0", "tick 199");
        assertBar(0);
        s.run("tick 1");
        assertBar(1);
        // 400 ticks from a full bar leave it at 3, so growth stops at the cap.
        s.run("/ryubar set 3", "tick 400");
        assertBar(3);
    }

    @Test
    void barIsKeptAndResentOnRelogRespawnAndDimensionChange() {
        s.run("/ryubar set 2");
        // Each change must replace the client player object, which assertNotSame checks. A bar of
        // 2 on the new object shows the bar was sent again.
        for (String change : new String[] {"relog", "respawn", "dimension", "dimension"}) {
            var oldClient = s.client();
            s.run(change);
            assertNotSame(oldClient, s.client(), change);
            assertBar(2);
        }
    }

    @Test
    void hudDrawsTheEmptyBarAndOneBoxPerBarInTheEnergyColour() {
        // The spaces around Red still have to select the red bar texture.
        s.run("/cursedfate SetTechnique CursedEnergyDischarge Dev", "/ryubar set 2", "set CursedEnergyColour  Red ");
        String hud = s.run("hud");
        assertTrue(hud.startsWith("blit cursedfateryu:textures/screens/ryubarred.png 353 124 34x76"), hud);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // exact number of #FFFF0000 fills: 2 for a bar of 2.
        assertEquals(2, hud.split("#FFFF0000", -1).length - 1, hud);
        s.run("set CursedEnergyColour teal");
        // teal gets the plain ryuoverheatbar.png texture.
        assertTrue(s.run("hud").contains("ryuoverheatbar.png"));
        s.run("set Technique Other");
        // Without the technique nothing at all is drawn.
        assertEquals("", s.run("hud"));
    }

    @Test
    void barClampsOnEveryReadAndWrite() {
        OverHeatData data = new OverHeatData();
        // Writing the field directly skips the setters, so this shows that getBars clamps on read:
        // 7 reads as 3 and -2 reads as 0.
        data.bars = 7;
        assertEquals(3, data.getBars());
        data.bars = -2;
        assertEquals(0, data.getBars());
        data.setBars(2);
        // Both calls leave the bar at 2, so a negative add does not work as a remove, and removing
        // 0 changes nothing.
        data.addBars(-1);
        data.removeBars(0);
        assertEquals(2, data.getBars());
        data.addBars(5);
        assertEquals(3, data.getBars());
        data.removeBars(9);
        assertEquals(0, data.getBars());
    }

    @Test
    void nbtRoundTripKeepsTheBarAndClampsWhatIsRead() {
        OverHeatData data = new OverHeatData();
        data.setBars(2);
        OverHeatData copy = new OverHeatData();
        copy.readNBT(data.writeNBT());
        assertEquals(2, copy.bars);

        // The tag holds out-of-range values. OverHeatResource 9 is read back as 3, and SilkUpgrade
        // 4 does not reach barUpgrade, which stays 0.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("OverHeatResource", 9);
        tag.m_128405_("SilkUpgrade", 4);
        copy.readNBT(tag);
        assertEquals(3, copy.bars);
        assertEquals(0, copy.barUpgrade);
    }

    @Test
    void packetsDecodeInTheOrderTheyEncode() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        GraniteMaxCameraPacket.encode(new GraniteMaxCameraPacket(true, 12.5f, -45f), buf);
        // reencode decodes from buf and then encodes into the same buf, so the hex dump covers
        // only the re-encoded bytes. Those bytes must equal a boolean followed by the two floats
        // in order.
        assertEquals(reencode(buf, b -> GraniteMaxCameraPacket.encode(GraniteMaxCameraPacket.decode(b), b)), bytes(true, 12.5f, -45f));

        buf = new FriendlyByteBuf(Unpooled.buffer());
        OverHeatBarSyncPacket.encode(new OverHeatBarSyncPacket(1, 2, 3), buf);
        OverHeatBarSyncPacket sync = OverHeatBarSyncPacket.decode(buf);
        // Each getter is compared against its constructor position, so two swapped fields would
        // fail.
        assertArrayEquals(new int[] {1, 2, 3}, new int[] {sync.getBars(), sync.getUpgrade(), sync.getRecharge()});

        buf = new FriendlyByteBuf(Unpooled.buffer());
        OverHeatData data = new OverHeatData();
        data.bars = 2;
        BarSyncMessage.buffer(new BarSyncMessage(data, 42), buf);
        // Decodes a message and encodes it again. Reading the copy shows the tag comes before the
        // int and still holds the bar of 2.
        BarSyncMessage message = new BarSyncMessage(buf);
        FriendlyByteBuf again = new FriendlyByteBuf(Unpooled.buffer());
        BarSyncMessage.buffer(message, again);
        assertEquals(2, again.m_130260_().m_128451_("OverHeatResource"));
        assertEquals(42, again.readInt());

        buf = new FriendlyByteBuf(Unpooled.buffer());
        CursedfateModAnimationMessage.buffer(new CursedfateModAnimationMessage(Component.m_237113_("ryupointanimation"), 7, true), buf);
        // Decodes and encodes again, then reads the copy back in order: name, then int, then
        // boolean.
        CursedfateModAnimationMessage animation = new CursedfateModAnimationMessage(buf);
        again = new FriendlyByteBuf(Unpooled.buffer());
        CursedfateModAnimationMessage.buffer(animation, again);
        assertEquals("ryupointanimation", again.m_130238_().getString());
        assertEquals(7, again.readInt());
        assertTrue(again.readBoolean());
    }

    private static String reencode(FriendlyByteBuf buf, java.util.function.Consumer<FriendlyByteBuf> decodeThenEncode) {
        decodeThenEncode.accept(buf);
        return io.netty.buffer.ByteBufUtil.hexDump(buf.unwrap());
    }

    private static String bytes(boolean locked, float yaw, float pitch) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeBoolean(locked);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        return io.netty.buffer.ByteBufUtil.hexDump(buf.unwrap());
    }
}
