/*
 * Stand-in for Minecraft's Level (1.20.1, SRG names): a flat world (grass at y = -1, stone below,
 * bedrock at y = -64, air from y = 0 up) whose changed blocks are kept in a map, plus its entities,
 * looked up by id and by box, and a block ray test.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level implements LevelAccessor, BlockGetter {
    public final RandomSource f_46441_ = new RandomSource(42);
    private final Map<BlockPos, BlockState> changed = new HashMap<>();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    public int particles;

    public abstract boolean m_5776_();

    public abstract MinecraftServer m_7654_();

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = changed.get(pos);
        if (state != null)
            return state;
        int y = pos.m_123342_();
        if (y >= 0 || y < -64)
            return Blocks.f_50016_.m_49966_();
        return (y == -64 ? Blocks.BEDROCK : y == -1 ? Blocks.GRASS_BLOCK : Blocks.STONE).m_49966_();
    }

    public FluidState m_6425_(BlockPos pos) {
        return FluidState.EMPTY;
    }

    /**
     * Flags are ignored and nothing is returned, unlike Minecraft's setBlock, which returns
     * whether the block was set and uses the flags for neighbour updates and client sync; here
     * every call just records the state.
     */
    public void m_7731_(BlockPos pos, BlockState state, int flags) {
        changed.put(pos, state);
    }

    public void m_7106_(SimpleParticleType type, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    /** The first non-air block along the ray, or a miss at its end (every block is a full cube). */
    public BlockHitResult m_45547_(ClipContext ctx) {
        // The context's block and fluid modes and its entity play no part, whereas Minecraft
        // chooses the collision or outline shape and the fluid handling by them; a hit also
        // carries no face direction here.
        Vec3 from = ctx.from, to = ctx.to;
        Vec3 d = to.m_82546_(from);
        int x = (int) Math.floor(from.f_82479_), y = (int) Math.floor(from.f_82480_), z = (int) Math.floor(from.f_82481_);
        int[] step = {(int) Math.signum(d.f_82479_), (int) Math.signum(d.f_82480_), (int) Math.signum(d.f_82481_)};
        double[] delta = new double[3], next = new double[3];
        double[] o = {from.f_82479_, from.f_82480_, from.f_82481_}, dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        int[] cell = {x, y, z};
        for (int i = 0; i < 3; i++) {
            delta[i] = step[i] == 0 ? Double.MAX_VALUE : Math.abs(1 / dir[i]);
            next[i] = step[i] == 0 ? Double.MAX_VALUE
                    : ((step[i] > 0 ? cell[i] + 1 - o[i] : o[i] - cell[i]) * delta[i]);
        }
        double t = 0;
        while (t <= 1) {
            BlockPos pos = new BlockPos(cell[0], cell[1], cell[2]);
            if (!m_8055_(pos).m_60795_())
                return new BlockHitResult(from.m_165921_(to, t), pos, false);
            int axis = next[0] < next[1] ? (next[0] < next[2] ? 0 : 2) : (next[1] < next[2] ? 1 : 2);
            t = next[axis];
            next[axis] += delta[axis];
            cell[axis] += step[axis];
        }
        return new BlockHitResult(to, BlockPos.m_274446_(to), true);
    }

    public Entity m_6815_(int id) {
        return entities.get(id);
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public List<? extends Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values())
            if (e instanceof Player p)
                list.add(p);
        return list;
    }

    public void addEntity(Entity entity) {
        entity.setLevel(this);
        entities.put(entity.m_19879_(), entity);
        entity.onAddedToWorld();
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_19879_(), entity);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> list = new ArrayList<>();
        for (Entity e : entities.values())
            if (type.isInstance(e) && e.m_20191_().intersects(box) && filter.test(type.cast(e)))
                list.add(type.cast(e));
        return list;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> list = new ArrayList<>();
        for (Entity e : entities.values())
            if (e != except && e.m_20191_().intersects(box) && filter.test(e))
                list.add(e);
        return list;
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6249_(except, box, e -> !e.m_5833_());
    }

    /** Ticks every entity once and drops the removed ones. */
    public void tick() {
        for (Entity e : getAllEntities()) {
            if (!e.m_213877_())
                e.m_8119_();
            if (e.m_213877_())
                removeEntity(e);
        }
    }
}
