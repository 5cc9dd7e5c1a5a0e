/*
 * Stand-in for Minecraft's ServerLevel (1.20.1, SRG names): the server's copy of a dimension. It
 * counts the blocks broken, particles sent and sounds played, for the console's status.
 */
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final String dimension;
    public int blocksBroken;
    public final List<String> sounds = new ArrayList<>();

    public ServerLevel(MinecraftServer server, String dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public String dimension() {
        return dimension;
    }

    @Override
    public boolean m_5776_() {
        return false;
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    /**
     * The drop flag is ignored and no break effect is played; Minecraft drops the block's items
     * when the flag is true and shows break particles and sound.
     */
    public boolean m_46961_(BlockPos pos, boolean drop) {
        if (m_8055_(pos).m_60795_())
            return false;
        m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
        blocksBroken++;
        return true;
    }

    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.name());
    }

    public void m_6263_(Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        sounds.add(sound.name());
    }

    /**
     * Returns count; Minecraft returns how many players the particles were sent to.
     */
    public int m_8767_(SimpleParticleType type, double x, double y, double z, int count, double dx, double dy, double dz,
            double speed) {
        particles += Math.max(count, 1); // count 0 sends one particle moving along dx, dy, dz
        return count;
    }

    public boolean m_7967_(Entity entity) {
        addEntity(entity);
        return true;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> list = new ArrayList<>();
        for (Entity e : getAllEntities())
            if (e instanceof ServerPlayer p)
                list.add(p);
        return list;
    }
}
